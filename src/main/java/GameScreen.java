/*
 * Runs the front-end screens of a 128x160 game: title, start menus, help pages, sound and volume
 * settings, pause, story scrolls, fighter selection, stage-clear and continue prompts. Each screen
 * has an integer id in currentScreen. paint both draws that screen and reads GameCanvas.keyCode
 * for it, so input is handled once per painted frame. A screen never switches at once: it writes
 * nextScreen, and applyPendingScreen later commits the change, remembers the old id in lastScreen,
 * clears key state and runs any entry action, such as starting a tune. initCore must run before
 * initAssets, and both must run before paint, because paint uses the sprite sheets they load and
 * the GameScene they build.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
	/**
	 * Id of the screen that paint draws. It is -1 until the first request is applied, and paint's
	 * default branch draws nothing for -1.
	 */
	private static int currentScreen;
	/**
	 * Pending screen id. -1 means no switch is waiting. Only the last value written before
	 * applyPendingScreen takes effect.
	 */
	private static int nextScreen;
	/**
	 * Id of the screen shown before the current one. Back and resume keys on the help, volume,
	 * pause and trial-info screens jump here.
	 */
	private static int lastScreen;
	/**
	 * Frame counter in the range 0-7 for the title prompt. It is zeroed on every screen switch.
	 */
	private static int blinkCounter;
	static int transitionTimer;
	/**
	 * Cursor row shared by the start menus, stage menu, sound prompt and fighter selection.
	 * applyPendingScreen zeroes it on entry to those screens.
	 */
	private int selectedIndex;
	static int stageScore;
	static int dashTargetX;
	static int dashTargetY;
	static int[] bestScores;
	private GameScene gameScene;
	public ScreenManager screenManager;
	/**
	 * Top y of the title-screen overlay image. It starts above the screen and moves down 8 px per
	 * frame.
	 */
	private int curtainY;
	/**
	 * x of the title image. It slides left 10 px per frame from the right edge.
	 */
	private int titleX;
	/**
	 * bgOffsetX and bgOffsetY are wrapping scroll offsets in 0..-128. bgOffsetX positions the two
	 * side-by-side copies of the ground strip.
	 */
	private int bgOffsetX;
	private int bgOffsetY;
	/**
	 * Left x and top y of the bush, hill and tree layers. scrollBackground moves each layer at its
	 * own speed.
	 */
	private int bushX;
	private int hillX;
	private int treeX;
	private int bushY;
	private int hillY;
	private int treeY;
	private int animFrame;
	/**
	 * x of the fly-by animation on screen 36. It moves from 128 down past -50.
	 */
	static int scrollX;
	private String storyText;
	/**
	 * Supplies the help text line by line. pageIndex is the shown page, lineCount is the total
	 * lines, and pageCount is lineCount / 10 rounded up.
	 */
	private TextPager textPager;
	private int pageIndex;
	private int pageCount;
	private int lineCount;
	/**
	 * The label strings are cut into 6-character slots. The menus pick a slot with a packed nibble
	 * table instead of reading the labels in order.
	 */
	private StringBuffer startMenuLabels;
	private StringBuffer trialMenuLabels;
	private String introText;
	/**
	 * Shared scroll y for the intro and credits text. It starts at 160, just below the screen, and
	 * falls 2 px per frame.
	 */
	static int textY;
	private int introTick;
	/**
	 * When false, the intro screen scrolls its text. When true, the same screen shows fighter
	 * selection instead.
	 */
	static boolean introDone;
	private int spinFrame;
	private String[] menuItems;
	/**
	 * One MenuState per tune index 0-5, built in initAssets. applyPendingScreen passes them to
	 * GameCanvas.enterState on entry to the title, stage and intro screens.
	 */
	private static MenuState titleTune;
	private static MenuState stage1Tune;
	private static MenuState stage2Tune;
	private static MenuState stage3Tune;
	private static MenuState stage4Tune;
	private static MenuState storyTune;
	/**
	 * Sprite sheets loaded in initCore and initAssets and shared with GameScene. paint uses them
	 * without null checks.
	 */
	private SpriteSheet panelSprites;
	private SpriteSheet bgSprites;
	private SpriteSheet uiSprites;

	/**
	 * Sets the starting positions of the title and background animations and the fixed text. It
	 * selects no screen; a later requestScreen and applyPendingScreen are needed before anything
	 * is drawn.
	 */
	public GameScreen(final GameCanvas canvas) {
		this.curtainY = -103;
		this.titleX = 128;
		this.bgOffsetX = 0;
		this.bgOffsetY = 0;
		this.bushX = 16;
		this.hillX = 21;
		this.treeX = 64;
		this.bushY = 8;
		this.hillY = 53;
		this.treeY = 20;
		this.storyText = "\u7ecf\u8fc7\u8270\u82e6\u5353\u7edd\u7684\u594b\u6597\uff0c\u609f\u7a7a\u3001\u732a\u5b9d\u3001\u6c99\u6c99\u4e09\u4eba\u7ec8\u4e8e\u4ece\u9b54\u738b\u7684\u9505\u91cc\u5c06\u5510\u50e7\u6551\u51fa\uff0c\u5e08\u5f92\u56db\u4eba\u7ee7\u7eed\u5411\u7740\u7ef4\u62a4\u4e16\u754c\u548c\u5e73\u7684\u76ee\u6807\u524d\u8fdb ...";
		this.startMenuLabels = new StringBuffer(" \u5f00\u59cb\u6e38\u620f  \u6e38\u620f\u5e2e\u52a9  \u6e38\u620f\u8bbe\u7f6e  \u9000\u51fa\u6e38\u620f  \u77ed\u4fe1\u4ee3\u6536 \u5929\u5730\u6e38 \u4e13\u533aQQScor UCWeb");
		this.trialMenuLabels = new StringBuffer(" \u8bd5\u73a9\u4e00\u6b21  \u5b8c\u6574\u7248   \u6e38\u620f\u5e2e\u52a9  \u6e38\u620f\u8bbe\u7f6e  \u9000\u51fa\u6e38\u620f  \u77ed\u4fe1\u4ee3\u6536 \u5929\u5730\u6e38 \u4e13\u533aQQScor UCWeb");
		this.introText = "\u5728\u4e00\u4e2a\u98ce\u548c\u65e5\u4e3d\uff0c\u8349\u957f\u83ba\u98de\u7684\u4e0a\u5348,\u5510\u50e7\u5e08\u5f92\u56db\u4eba\u6765\u5230\u5c0f\u96f7\u97f3\u5bfa\u9644\u8fd1\u6e38\u73a9,\u7a81\u7136\u95f4\u5929\u660f\u5730\u6697,\u968f\u7740\u4e00\u58f0\u60e8\u53eb,\u5510\u50e7\u518d\u6b21\u9047\u88ad.\u9664\u5996\u5c0f\u5206\u961f\u5c31\u6b64\u6210\u7acb,\u5411\u7740\u5996\u602a\u7684\u8001\u5de2\u98de\u53bb...";
		this.introTick = 0;
		this.menuItems = new String[5];
		this.menuItems[0] = " \u65e0\u654c\u4e89\u9738";
		this.menuItems[1] = " \u7ee7\u7eed\u6e38\u620f";
		this.menuItems[2] = "  \u6e38\u620f\u5e2e\u52a9 ";
		this.menuItems[3] = "\u6e38\u620f\u8bbe\u7f6e";
		this.menuItems[4] = "\u9000\u51fa\u6e38\u620f";
		GameScreen.currentScreen = -1;
	}

	/**
	 * Must run before initAssets and before any paint, because that code reads screenManager,
	 * gameScene and panelSprites.
	 */
	public final void initCore() throws IOException {
		GameCanvas.init();
		this.screenManager = new ScreenManager(this);
		this.gameScene = new GameScene(this);
		// The 'r' sheet's data is handed to the screen manager, the canvas, the enemy table and
		// the text pager before its images are loaded at the end.
		final SpriteSheet sheet = new SpriteSheet('r', 0, 0);
		this.screenManager.attachSprites(sheet);
		GameCanvas.loadData(sheet.getData());
		Enemy.load(sheet.getData());
		this.textPager = new TextPager(sheet.getData());
		// Pages hold 10 lines, so the count rounds up. For example, 23 lines gives 23 / 10 = 2,
		// and the remainder 3 adds a third page.
		this.pageCount = (this.lineCount = this.textPager.lineCount) / 10;
		if (this.lineCount % 10 != 0) {
			++this.pageCount;
		}
		sheet.load();
		(this.panelSprites = new SpriteSheet('p', 28, 28)).load();
		// GameScene draws with the same sheet objects, so both classes always see the same images.
		this.gameScene.panelSprites = this.panelSprites;
	}

	public final void initAssets() throws IOException {
		GameScreen.titleTune = new MenuState(0);
		GameScreen.stage1Tune = new MenuState(1);
		GameScreen.stage2Tune = new MenuState(2);
		GameScreen.stage3Tune = new MenuState(3);
		GameScreen.stage4Tune = new MenuState(4);
		GameScreen.storyTune = new MenuState(5);
		(this.bgSprites = new SpriteSheet('b', 26, 28)).load();
		this.gameScene.bgSprites = this.bgSprites;
		(this.uiSprites = new SpriteSheet('s', 22, 28)).load();
		this.gameScene.uiSprites = this.uiSprites;
	}

	/**
	 * Commits the switch that requestScreen or paint left in nextScreen. Call it between frames so
	 * that paint always sees a stable currentScreen.
	 */
	public final void applyPendingScreen() {
		// Any negative value means nothing is pending. This keeps lastScreen and the timers intact
		// on frames without a switch.
		if (GameScreen.nextScreen < 0) {
			return;
		}
		GameScreen.lastScreen = GameScreen.currentScreen;
		GameScreen.currentScreen = GameScreen.nextScreen;
		GameScreen.nextScreen = -1;
		GameScreen.blinkCounter = 0;
		GameScreen.transitionTimer = 0;
		// Key state is cleared so that the new screen does not act on the same key press that
		// caused the switch.
		GameCanvas.resetKeys();
		switch (GameScreen.currentScreen) {
			case 0: {
				GameCanvas.enterState(GameScreen.titleTune);
				return;
			}
			case 2: {
				this.selectedIndex = 0;
				return;
			}
			case 4: {
				this.pageIndex = 0;
				return;
			}
			case 23: {
				GameCanvas.enterState(GameScreen.storyTune);
				// falls through: the intro also starts with the first entry selected
			}
			case 7: {
				this.selectedIndex = 0;
				return;
			}
			// Picks the stage tune from GameScene.scene 0-3. Any other scene value enters the
			// stage with no tune change.
			case 16: {
				GameCanvas.resetKeys();
				switch (GameScene.scene) {
					case 0: {
						GameCanvas.enterState(GameScreen.stage1Tune);
						return;
					}
					case 1: {
						GameCanvas.enterState(GameScreen.stage2Tune);
						return;
					}
					case 2: {
						GameCanvas.enterState(GameScreen.stage3Tune);
						return;
					}
					case 3: {
						GameCanvas.enterState(GameScreen.stage4Tune);
						return;
					}
				}
				return;
			}
			case 20:
			case 25: {
				this.selectedIndex = 0;
				return;
			}
			case 36: {
				GameCanvas.enterState(GameScreen.titleTune);
				return;
			}
			default: {
				return;
			}
		}
	}

	/**
	 * Only records the request. It takes effect at the next applyPendingScreen, and a later call
	 * in the same frame overrides it.
	 */
	public static void requestScreen(final int screen) {
		GameScreen.nextScreen = screen;
	}

	/**
	 * Anchor 20 is TOP|LEFT, so the label sits 6 px from the left edge on the bottom row at y 146.
	 */
	public static void drawLeftSoftKey(final String text, final int color) {
		GameCanvas.canvasGraphics.setColor(color);
		GameCanvas.canvasGraphics.drawString(text, 6, 146, 20);
	}

	/**
	 * Anchor 24 is TOP|RIGHT, so the label ends at x 122, 6 px from the right edge of the 128-px
	 * screen.
	 */
	public static void drawRightSoftKey(final String text, final int color) {
		GameCanvas.canvasGraphics.setColor(color);
		GameCanvas.canvasGraphics.drawString(text, 122, 146, 24);
	}

	/**
	 * An open dialog (activeDialog > 0) takes over the whole frame, and the current screen neither
	 * draws nor reads keys. Otherwise each branch draws its screen and handles keyCode in the same
	 * call, and a branch that changes screen only sets nextScreen.
	 */
	public final void paint(final Graphics graphics) {
		if (ScreenManager.activeDialog > 0) {
			this.screenManager.paint(graphics);
			return;
		}
		switch (GameScreen.currentScreen) {
			case 19: {
				this.paintContinuePrompt(graphics);
				return;
			}
			case 23: {
				this.paintIntro(graphics);
				return;
			}
			case 37: {
				this.paintCredits(graphics);
				return;
			}
			case 16: {
				// The stage screen runs one step of input, logic and drawing per paint call, so
				// game speed follows the paint rate.
				this.gameScene.onKeyPressed();
				this.gameScene.update();
				this.gameScene.paint(graphics);
				return;
			}
			case 22: {
				// Stage-clear screen 22 draws the background for scene 0, 1 or 2 and scrolls it.
				// Scene 3 gets only the black fill.
				GameCanvas.canvasGraphics.setColor(0);
				GameCanvas.canvasGraphics.fillRect(0, 0, 128, 160);
				switch (GameScene.scene) {
					case 0: {
						graphics.drawImage(this.bgSprites.getImage(11), 0, 0, 20);
						graphics.drawImage(this.bgSprites.getImage(11), this.bgSprites.getImage(11).getWidth(), 0, 20);
						graphics.drawImage(this.bgSprites.getImage(6), this.hillX, this.hillY, 20);
						graphics.drawImage(this.bgSprites.getImage(7), this.treeX, this.treeY, 20);
						graphics.drawImage(this.bgSprites.getImage(8), this.bushX, this.bushY, 20);
						// Second copies of the hills, trees and bushes are offset by 150 to 200
						// pixels, so one copy is still on screen while the other wraps around.
						graphics.drawImage(this.bgSprites.getImage(6), this.hillX + 180, this.hillY, 20);
						graphics.drawImage(this.bgSprites.getImage(7), this.treeX + 200, this.treeY, 20);
						graphics.drawImage(this.bgSprites.getImage(8), this.bushX + 150, this.bushY, 20);
						break;
					}
					case 1: {
						ImageUtil.drawTransformed(this.bgSprites.getImage(15), 2, 0, 0, 85, 0, 20);
						break;
					}
					case 2: {
						ImageUtil.drawTransformed(this.bgSprites.getImage(21), 2, 0, 0, 85, 0, 20);
						graphics.drawImage(this.bgSprites.getImage(16), this.hillX, this.hillY, 20);
						graphics.drawImage(this.bgSprites.getImage(17), this.treeX, this.treeY, 20);
						graphics.drawImage(this.bgSprites.getImage(18), this.bushX, this.bushY, 20);
						graphics.drawImage(this.bgSprites.getImage(16), this.hillX + 180, this.hillY, 20);
						graphics.drawImage(this.bgSprites.getImage(17), this.treeX + 200, this.treeY, 20);
						graphics.drawImage(this.bgSprites.getImage(18), this.bushX + 150, this.bushY, 20);
						ImageUtil.drawTransformed(this.bgSprites.getImage(20), 2, this.bgOffsetX, 160 - this.bgSprites.getImage(20).getHeight(), 85, 0, 20);
						ImageUtil.drawTransformed(this.bgSprites.getImage(20), 2, this.bgOffsetX + 128, 160 - this.bgSprites.getImage(20).getHeight(), 85, 0, 20);
						break;
					}
				}
				this.scrollBackground();
				// With record 132 slot 1 set, the -7 key moves to the next scene and stage.
				// Without it, the same key returns to the main menu, screen 2.
				if (GameCanvas.keyCode == -7) {
					if (GameCanvas.readRecord(132, 1) != 0) {
						GameScreen.nextScreen = 16;
						this.gameScene.advanceScene();
					} else {
						GameCanvas.resetKeys();
						GameScreen.nextScreen = 2;
					}
				}
				if (GameCanvas.readRecord(132, 1) != 0) {
					graphics.drawImage(this.uiSprites.getImage(17), 64, 55, 17);
					graphics.drawImage(this.uiSprites.getImage(16), 64, 80, 17);
					drawRightSoftKey("\u4e0b\u4e00\u5173", 16777215);
					return;
				}
				drawRightSoftKey("\u8fd4\u56de", 16777215);
				return;
			}
			case 20: {
				GameCanvas.clearScreen(0);
				GameCanvas.canvasGraphics.drawImage(this.bgSprites.getImage(22), 0, 0, 20);
				// The cursor's y of 15 + 20 * selectedIndex matches the text row of the selected
				// item, so it moves 20 px per item.
				GameCanvas.canvasGraphics.drawImage(this.panelSprites.getImage(18), 5, 15 + 20 * this.selectedIndex, 20);
				for (int item = 0; item < this.menuItems.length; ++item) {
					// Anchor 17 is TOP|HCENTER. The selected row is drawn red (0xFF0000) and the
					// other rows white.
					drawOutlinedText(graphics, this.menuItems[item], 64, 15 + item * 20, 17, 0, (this.selectedIndex == item) ? 16711680 : 16777215);
				}
				switch (GameCanvas.keyCode) {
					case 56:
					case -2: {
						// Codes 56 (digit 8) and -2 move down. Codes 50 (digit 2) and -1, further
						// below, move up.
						this.selectedIndex = GameCanvas.nextIndex(this.selectedIndex, this.menuItems.length, true);
						return;
					}
					case 53:
					case -6:
					case -5: {
						switch (this.selectedIndex) {
							case 1: {
								GameScreen.nextScreen = 16;
								// heldKey is set to the no-key value so that a key held on
								// entering the stage is not read as held.
								GameCanvas.heldKey = 268435455;
								return;
							}
							case 2: {
								GameScreen.nextScreen = 4;
								return;
							}
							case 3: {
								GameScreen.nextScreen = 8;
								return;
							}
							case 0: {
								// An action is requested only when record 132 slot 1 is non-zero
								// and both record slots tied to the current fighter are
								// zero. Otherwise confirming does nothing.
								if (GameCanvas.readRecord(132, 1) != 0) {
									if (GameScene.fighter == 0) {
										if (GameCanvas.readRecord(132, 5) == 0 && GameCanvas.readRecord(132, 8) == 0) {
											this.screenManager.request(5, false, false);
										}
									} else if (GameScene.fighter == 1) {
										if (GameCanvas.readRecord(132, 6) == 0 && GameCanvas.readRecord(132, 9) == 0) {
											this.screenManager.request(6, false, false);
										}
									} else if (GameScene.fighter == 2 && GameCanvas.readRecord(132, 7) == 0 && GameCanvas.readRecord(132, 10) == 0) {
										this.screenManager.request(7, false, false);
									}
								}
								return;
							}
							case 4: {
								GameScreen.nextScreen = 2;
								GameCanvas.resetKeys();
								return;
							}
							default: {
								return;
							}
						}
					}
					case 50:
					case -1: {
						this.selectedIndex = GameCanvas.previousIndex(this.selectedIndex, this.menuItems.length, true);
						return;
					}
					case -7: {
						return;
					}
					default: {
						return;
					}
				}
			}
			// These screen ids are drawn by nothing in this method.
			case 3:
			case 5:
			case 9:
			case 17:
			case 18:
			case 21: {
				return;
			}
			// Pause overlay: -7 quits to the main menu, and confirm resumes lastScreen. lastScreen
			// is the paused screen, because entering 34 saved it.
			case 34: {
				switch (GameCanvas.keyCode) {
					case -7: {
						GameScreen.nextScreen = 2;
						break;
					}
					case -5:
					case -6:
					case 53: {
						GameScreen.nextScreen = GameScreen.lastScreen;
						break;
					}
				}
				graphics.setColor(16777185);
				graphics.fillRect(0, 67, 128, 15);
				graphics.fillRect(0, 144, 128, 15);
				graphics.setColor(0);
				graphics.drawString("\u6682        \u505c", 64, 68, 17);
				drawLeftSoftKey("\u7ee7\u7eed", 0);
				drawRightSoftKey("\u9000\u51fa", 0);
				return;
			}
			// Waits on a logo for a confirm key, then goes to the stage menu, screen 20.
			case 35: {
				GameCanvas.clearScreen(0);
				switch (GameCanvas.keyCode) {
					case 53:
					case -5:
					case -6: {
						GameScreen.nextScreen = 20;
						break;
					}
				}
				this.drawLogo();
				drawLeftSoftKey("\u786e\u5b9a", 16775627);
				return;
			}
			// Fly-by screen 36: scrolls the scene 2 background while an animated sprite crosses
			// from the right. Then it moves on to the intro, screen 23.
			case 36: {
				GameCanvas.clearScreen(0);
				ImageUtil.drawTransformed(this.bgSprites.getImage(21), 2, 0, 0, 85, 0, 20);
				GameCanvas.canvasGraphics.drawImage(this.bgSprites.getImage(16), this.hillX, this.hillY, 20);
				GameCanvas.canvasGraphics.drawImage(this.bgSprites.getImage(17), this.treeX, this.treeY, 20);
				GameCanvas.canvasGraphics.drawImage(this.bgSprites.getImage(18), this.bushX, this.bushY, 20);
				GameCanvas.canvasGraphics.drawImage(this.bgSprites.getImage(16), this.hillX + 180, this.hillY, 20);
				GameCanvas.canvasGraphics.drawImage(this.bgSprites.getImage(17), this.treeX + 200, this.treeY, 20);
				GameCanvas.canvasGraphics.drawImage(this.bgSprites.getImage(18), this.bushX + 150, this.bushY, 20);
				ImageUtil.drawTransformed(this.bgSprites.getImage(20), 2, this.bgOffsetX, 160 - this.bgSprites.getImage(20).getHeight(), 85, 0, 20);
				ImageUtil.drawTransformed(this.bgSprites.getImage(20), 2, this.bgOffsetX + 128, 160 - this.bgSprites.getImage(20).getHeight(), 85, 0, 20);
				// The five extra copies get new random offsets every frame. They are placed from
				// scrollX and their index, so copy 0 always sits at scrollX, 0.
				for (int flyer = 0; flyer < 5; ++flyer) {
					GameCanvas.drawRegion(this.uiSprites.getImage(-1), GameScreen.scrollX + flyer * GameCanvas.random(0, 20), flyer * GameCanvas.random(0, 60), this.animFrame * 50, 0, 50, 29);
				}
				GameCanvas.canvasGraphics.drawImage(this.uiSprites.getImage(-1), GameScreen.scrollX, 53, 20);
				// animFrame cycles 0, 1, 2 and picks a 50-px-wide cell of the sprite strip at x 0,
				// 50 or 100.
				if (this.animFrame < 2) {
					++this.animFrame;
				} else {
					this.animFrame = 0;
				}
				// From 128, four-pixel steps reach -52 after 45 frames. The next frame requests
				// screen 23.
				if (GameScreen.scrollX > -50) {
					GameScreen.scrollX -= 4;
				} else {
					GameScreen.nextScreen = 23;
				}
				this.scrollBackground();
				return;
			}
			// Any key leaves this screen. If record 132 slot 4 or slot 3 is zero, it goes to the
			// intro with introDone set, which opens fighter selection at scene 0. Otherwise it
			// goes to the main menu.
			case 33: {
				GameCanvas.canvasGraphics.setColor(0);
				GameCanvas.canvasGraphics.fillRect(0, 0, 128, 160);
				graphics.fillRect(0, 0, 128, 160);
				GameCanvas.canvasGraphics.drawImage(this.bgSprites.getImage(22), 0, 0, 20);
				graphics.drawImage(this.uiSprites.getImage(9), 64, 55, 17);
				// 268435455 means that no key is pressed
				if (GameCanvas.keyCode != 268435455) {
					GameCanvas.resetKeys();
					if (GameCanvas.readRecord(132, 4) == 0 || GameCanvas.readRecord(132, 3) == 0) {
						GameScreen.nextScreen = 23;
						GameScene.scene = 0;
						GameScreen.introDone = true;
					} else {
						GameScreen.nextScreen = 2;
					}
				}
				drawRightSoftKey("\u8df3\u8fc7", 16775627);
				return;
			}
			// Screen 32 shows a fixed five-line notice. Confirm stores flag 2097 and goes to the
			// intro, and -7 returns to the previous screen.
			case 32: {
				GameCanvas.canvasGraphics.setColor(0);
				GameCanvas.canvasGraphics.fillRect(0, 0, 128, 160);
				drawLeftSoftKey("\u786e\u5b9a", 16777215);
				drawRightSoftKey("\u8fd4\u56de", 16777215);
				graphics.drawString("\u672c\u6e38\u620f\u63d0\u4f9b\u4e00 ", 64, 2, 17);
				graphics.drawString("\u5c40\u7b80\u5355\u8bd5\u73a9, ", 64, 15, 17);
				graphics.drawString("\u5b8c\u6574\u7248\u4f1a\u6709\u66f4  ", 64, 28, 17);
				graphics.drawString("\u591a\u6218\u673a\u548c\u5185\u5bb9 ", 64, 41, 17);
				graphics.drawString("\u7b49\u4f60\u6765\u6311\u6218\u54e6!", 64, 54, 17);
				switch (GameCanvas.keyCode) {
					case 53:
					case -5:
					case -6: {
						// The title screen and onPurchaseCancelled route to menu 25 only while
						// flag 2097 is zero. Once it is 1 and saved, they route to menu 2.
						GameCanvas.writeFlag((byte) 1, 2097);
						GameCanvas.saveRecords();
						GameScreen.nextScreen = 23;
						break;
					}
					case -7: {
						GameScreen.nextScreen = GameScreen.lastScreen;
						break;
					}
				}
				return;
			}
			// Six-row menu. Each row shows the label slot chosen by its nibble in labelOrder, and
			// confirm acts on that slot number, not on the row number.
			case 25: {
				GameCanvas.clearScreen(0);
				GameCanvas.canvasGraphics.drawImage(this.bgSprites.getImage(22), 0, 0, 20);
				int rowY = 0;
				int choice = -1;
				// each 4-bit group picks which 6-character label is shown in that row
				final int labelOrder = 4600336;
				final int itemCount = 6;
				switch (GameCanvas.keyCode) {
					case 56:
					case -2: {
						this.selectedIndex = GameCanvas.nextIndex(this.selectedIndex, itemCount, true);
						break;
					}
					case 53:
					case -6:
					case -5: {
						// 4600336 is 0x463210, so rows 0-5 map to slots 0, 1, 2, 3, 6, 4. For
						// example, confirming on row 4 gives (4600336 >> 16) & 0xF = 6.
						choice = (labelOrder >> (this.selectedIndex << 2) & 0xF);
						break;
					}
					case -1:
					case 50: {
						this.selectedIndex = GameCanvas.previousIndex(this.selectedIndex, itemCount, true);
						break;
					}
					case -7: {
						// -2 matches no case in the switch below, so the -7 key on this screen
						// changes nothing.
						choice = -2;
						break;
					}
				}
				final String labels = this.trialMenuLabels.toString();
				for (int row = 0; row < itemCount; ++row, rowY += 20) {
					if (this.selectedIndex == row) {
						graphics.setColor(16777215);
						graphics.drawString(">", 5, rowY + 10, 17);
					}
					// Slot n is the 6 characters at n*6 up to n*6+6. For example, slot 6 is
					// characters 36-41, so the label string must be at least 6 * (largest slot +
					// 1) long.
					drawOutlinedText(graphics, labels.substring((labelOrder >> (row << 2) & 0xF) * 6, (labelOrder >> (row << 2) & 0xF) * 6 + 6), 64, rowY + 10, 17, 0, (this.selectedIndex == row) ? 16711680 : 16777215);
				}
				switch (choice) {
					case 0: {
						GameScreen.nextScreen = 32;
						break;
					}
					case 1: {
						// Record 132 slot 1 acts as the unlock check. Without it, request(1) opens
						// a dialog, and its result reaches onPurchaseConfirmed or
						// onPurchaseCancelled with item 1.
						if (GameCanvas.readRecord(132, 1) != 0) {
							GameScene.scene = 0;
							GameScene.fighter = 0;
							GameScreen.nextScreen = 23;
						} else {
							this.screenManager.request(1, false, false);
						}
						break;
					}
					case 2: {
						GameScreen.nextScreen = 4;
						break;
					}
					case 3: {
						GameScreen.nextScreen = 8;
						break;
					}
					case 4: {
						// Slots 4, 6 and 8 all open dialog 17413 with Controller.state cleared.
						// They differ only in the command value passed through screenManager.
						Controller.state = 0;
						this.screenManager.command = 262;
						ScreenManager.setDialog(17413);
						break;
					}
					case 6: {
						Controller.state = 0;
						this.screenManager.command = 6;
						ScreenManager.setDialog(17413);
						break;
					}
					case 8: {
						Controller.state = 0;
						this.screenManager.command = 255;
						ScreenManager.setDialog(17413);
						break;
					}
				}
				return;
			}
			// Five-row main menu. 217616 is 0x35210, so rows 0-4 map to slots 0, 1, 2, 5, 3.
			case 2: {
				GameCanvas.clearScreen(0);
				GameCanvas.canvasGraphics.drawImage(this.bgSprites.getImage(22), 0, 0, 20);
				int rowY = 0;
				int choice = -1;
				// each 4-bit group picks which 6-character label is shown in that row
				final int labelOrder = 217616;
				final int itemCount = 5;
				switch (GameCanvas.keyCode) {
					case 56:
					case -2: {
						this.selectedIndex = GameCanvas.nextIndex(this.selectedIndex, itemCount, true);
						break;
					}
					case 53:
					case -6:
					case -5: {
						// For example, row 3 gives (217616 >> 12) & 0xF = 5, which runs case 5
						// below. Row 4 gives 3.
						choice = (labelOrder >> (this.selectedIndex << 2) & 0xF);
						break;
					}
					case -1:
					case 50: {
						this.selectedIndex = GameCanvas.previousIndex(this.selectedIndex, itemCount, true);
						break;
					}
					case -7: {
						choice = -2;
						break;
					}
				}
				final String labels = this.startMenuLabels.toString();
				for (int row = 0; row < itemCount; ++row, rowY += 20) {
					if (this.selectedIndex == row) {
						graphics.setColor(16777215);
						graphics.drawString(">", 5, rowY + 10, 17);
					}
					drawOutlinedText(graphics, labels.substring((labelOrder >> (row << 2) & 0xF) * 6, (labelOrder >> (row << 2) & 0xF) * 6 + 6), 64, rowY + 10, 17, 0, (this.selectedIndex == row) ? 16711680 : 16777215);
				}
				switch (choice) {
					case 0: {
						if (GameCanvas.readRecord(132, 1) != 0) {
							GameScene.scene = 0;
							GameScene.fighter = 0;
							GameScreen.nextScreen = 23;
						} else {
							this.screenManager.request(1, false, false);
						}
						break;
					}
					case 1: {
						GameScreen.nextScreen = 4;
						break;
					}
					case 2: {
						GameScreen.nextScreen = 8;
						break;
					}
					case 3: {
						Controller.state = 0;
						this.screenManager.command = 262;
						ScreenManager.setDialog(17413);
						break;
					}
					case 5: {
						Controller.state = 0;
						this.screenManager.command = 6;
						ScreenManager.setDialog(17413);
						break;
					}
					case 7: {
						Controller.state = 0;
						this.screenManager.command = 255;
						ScreenManager.setDialog(17413);
						break;
					}
				}
				return;
			}
			// Help pager: left and right keys (52, 54, -3, -4) turn pages, and -7 returns to
			// lastScreen.
			case 4: {
				switch (GameCanvas.keyCode) {
					case 52:
					case 54:
					case -3:
					case -4: {
						if (GameCanvas.keyCode == 54 || GameCanvas.keyCode == -4) {
							// Paging passes false here, unlike the looping menus, which pass true.
							this.pageIndex = GameCanvas.nextIndex(this.pageIndex, this.pageCount, false);
							break;
						}
						this.pageIndex = GameCanvas.previousIndex(this.pageIndex, this.pageCount, false);
						break;
					}
					case -7: {
						GameScreen.nextScreen = GameScreen.lastScreen;
						break;
					}
				}
				graphics.setColor(16777185);
				graphics.fillRect(0, 0, 128, 160);
				graphics.setColor(14803455);
				graphics.drawRect(1, 1, 125, 143);
				GameCanvas.clearScreen(13263683);
				graphics.setColor(6160384);
				graphics.drawRect(0, 0, 128, 160);
				graphics.drawRect(2, 2, 124, 156);
				ImageUtil.fillArea(this.uiSprites.getImage(1), 11, 11, 106, 138);
				// Each arrow is drawn only when a page exists on that side. On a single-page text
				// neither arrow appears.
				if (this.pageIndex > 0) {
					graphics.drawLine(6, 80, 6, 74);
					graphics.drawLine(5, 80, 2, 77);
					graphics.drawLine(2, 77, 5, 74);
				}
				if (this.pageIndex < this.pageCount - 1) {
					graphics.drawLine(121, 80, 121, 74);
					graphics.drawLine(122, 80, 125, 77);
					graphics.drawLine(125, 77, 122, 74);
				}
				int lineY = 7;
				// Shows up to 10 lines from pageIndex*10 and stops at lineCount, so the last page
				// can be short.
				for (int row = 0, line = this.pageIndex * 10; row < 10 && line < this.lineCount; ++row, ++line, lineY += 13) {
					graphics.drawString(this.textPager.getLine(line), 10, lineY, 20);
				}
				// Footer such as "- 2/3 -" for the second of three pages.
				graphics.drawString(new StringBuffer().append("- ").append(this.pageIndex + 1).append("/").append(this.pageCount).append(" -").toString(), 64, 147, 17);
				drawRightSoftKey("\u8fd4\u56de", 0);
				return;
			}
			// Sound prompt: two choices, marked by an image at x 56 or 76. Choosing one sets
			// volume to 100 or 0 and then goes to the title screen.
			case 7: {
				GameCanvas.clearScreen(0);
				drawFrame(graphics, this.uiSprites, 21, 53, 86, 80);
				drawOutlinedText(graphics, "\u5f00\u542f\u58f0\u97f3", 64, 67, 17, 9458203, 16775627);
				drawOutlinedText(graphics, "\u662f", 36, 117, 17, 9458203, 16775627);
				drawOutlinedText(graphics, "\u5426", 92, 117, 17, 9458203, 16775627);
				GameCanvas.canvasGraphics.drawImage(this.uiSprites.getImage(13), 56, 117, 17);
				GameCanvas.canvasGraphics.drawImage(this.uiSprites.getImage(13), 76, 117, 17);
				GameCanvas.canvasGraphics.drawImage(this.uiSprites.getImage(12), 56 + this.selectedIndex * 20, 120, 17);
				drawLeftSoftKey("\u786e\u5b9a", 16775627);
				switch (GameCanvas.keyCode) {
					case 54:
					case -4: {
						this.selectedIndex = GameCanvas.nextIndex(this.selectedIndex, 2, true);
						break;
					}
					case 53:
					case -6:
					case -5: {
						switch (this.selectedIndex) {
							case 0: {
								GameCanvas.volume = 100;
								GameScreen.nextScreen = 0;
								break;
							}
							case 1: {
								GameCanvas.volume = 0;
								GameScreen.nextScreen = 0;
								break;
							}
						}
						break;
					}
					case 52:
					case -3: {
						this.selectedIndex = GameCanvas.previousIndex(this.selectedIndex, 2, true);
						break;
					}
				}
				return;
			}
			// Volume screen: left and right change volume in steps of 20. Confirm and -7 both
			// return to lastScreen without any other action.
			case 8: {
				GameCanvas.clearScreen(0);
				graphics.setColor(16041472);
				graphics.fillRect(11, 15, 107, 131);
				for (int border = 4; border <= 6; ++border) {
					graphics.setColor(16775627);
					graphics.drawRect(16 - border, 20 - border, 96 + (border << 1), 120 + (border << 1));
				}
				ImageUtil.fillArea(this.uiSprites.getImage(3), 20, 24, 88, 112);
				drawFrame(graphics, this.uiSprites, 21, 53, 86, 80);
				drawOutlinedText(graphics, "\u58f0\u97f3\u8bbe\u7f6e", 64, 67, 17, 9458203, 16775627);
				// The bar width is volume / 20 * 5 px. For example, volume 60 draws 15 px, and 100
				// draws the full 25 px.
				GameCanvas.drawRegion(this.panelSprites.getImage(24), 51, 93, 0, 0, GameCanvas.volume / 20 * 5, 12);
				drawOutlinedText(graphics, "\u5c0f", 36, 127, 17, 9458203, 16775627);
				drawOutlinedText(graphics, "\u5927", 92, 127, 17, 9458203, 16775627);
				if (GameCanvas.volume == 0) {
					graphics.drawImage(this.panelSprites.getImage(25), 64, 93, 17);
				}
				drawLeftSoftKey("\u786e\u5b9a", 16775627);
				drawRightSoftKey("\u8fd4\u56de", 16777215);
				switch (GameCanvas.keyCode) {
					case 53:
					case -5:
					case -6: {
						GameScreen.nextScreen = GameScreen.lastScreen;
						return;
					}
					case 54:
					case -4: {
						// The volume stays within 0..100. For example, 100 + 20 = 120 is clamped
						// back to 100.
						if ((GameCanvas.volume += 20) > 100) {
							GameCanvas.volume = 100;
							return;
						}
						return;
					}
					case 52:
					case -3: {
						if ((GameCanvas.volume -= 20) < 0) {
							GameCanvas.volume = 0;
							return;
						}
						return;
					}
					case -7: {
						GameScreen.nextScreen = GameScreen.lastScreen;
						return;
					}
					default: {
						return;
					}
				}
			}
			// Title screen: the title image slides in and the overlay drops. Only after the
			// overlay reaches y >= 0 does the prompt blink and a key press count.
			case 0: {
				GameCanvas.clearScreen(0);
				GameCanvas.canvasGraphics.drawImage(this.bgSprites.getImage(24), 0, 0, 20);
				GameCanvas.canvasGraphics.drawImage(this.bgSprites.getImage(4), this.titleX, 160 - this.bgSprites.getImage(4).getHeight(), 17);
				// From 128 in 10-px steps, titleX stops at 58, the first value not above 64.
				if (this.titleX > 64) {
					this.titleX -= 10;
				}
				GameCanvas.canvasGraphics.drawImage(this.bgSprites.getImage(5), 64, this.curtainY, 17);
				if (this.curtainY >= 0) {
					if (GameScreen.blinkCounter < 4) {
						drawOutlinedText(GameCanvas.canvasGraphics, "\u6309 \u4efb \u610f \u952e \u5f00 \u59cb ", 64, 130, 17, 0, 16777215);
					}
					if (GameCanvas.keyCode != 268435455) {
						GameCanvas.resetKeys();
						// First run (flag 2097 and record 132 slot 1 both zero) goes to the
						// six-row menu 25. Otherwise it goes to the main menu, screen 2.
						if (GameCanvas.readFlag(2097) == 0 && GameCanvas.readRecord(132, 1) == 0) {
							GameScreen.nextScreen = 25;
						} else {
							GameScreen.nextScreen = 2;
						}
					}
					// The counter wraps at 8, and the prompt shows while it is below 4, so it is
					// on for 4 frames and off for 4.
					GameScreen.blinkCounter = (++GameScreen.blinkCounter & 0x7);
					return;
				}
				// From -103 in 8-px steps, the overlay reaches y 1 after 13 frames and stops.
				this.curtainY += 8;
				return;
			}
			default: {
				return;
			}
		}
	}

	/**
	 * Moves each background layer left at its own speed per call: tree 3 px, hill 2 px, bush 1 px.
	 * A layer at or past -128 jumps back to 128.
	 */
	private void scrollBackground() {
		if (this.bgOffsetX > -128) {
			this.bgOffsetX -= 3;
		} else {
			// bgOffsetX goes 0, -3, ... -129 and then back to 0. Its second strip copy drawn at
			// +128 covers the gap as it scrolls.
			this.bgOffsetX = 0;
		}
		if (this.bgOffsetY > -128) {
			--this.bgOffsetY;
		} else {
			this.bgOffsetY = 0;
		}
		if (this.hillX > -128) {
			this.hillX -= 2;
		} else {
			// A layer that has left on the left comes back from the right edge.
			this.hillX = 128;
		}
		if (this.treeX > -128) {
			this.treeX -= 3;
		} else {
			this.treeX = 128;
		}
		if (this.bushX > -128) {
			--this.bushX;
		} else {
			this.bushX = 128;
		}
	}

	/**
	 * Credits scroll: eight 7-character lines of storyText rise over the logo. The screen ends at
	 * the scroll limit or on any key, and both paths go to screen 33.
	 */
	private void paintCredits(final Graphics graphics) {
		GameCanvas.canvasGraphics.setColor(0);
		graphics.fillRect(0, 0, 128, 160);
		GameCanvas.canvasGraphics.drawImage(this.bgSprites.getImage(22), 0, 0, 20);
		this.drawLogo();
		for (int line = 0; line < 8; ++line) {
			// storyText must hold at least 8 * 7 = 56 characters, or substring throws.
			drawOutlinedText(GameCanvas.canvasGraphics, this.storyText.substring(line * 7, line * 7 + 7), 64, GameScreen.textY + line * 13, 17, 0, 16777215);
		}
		// From textY 160, two-pixel steps reach -200 after 180 frames.
		if (GameScreen.textY > -200) {
			GameScreen.textY -= 2;
		} else {
			GameCanvas.resetKeys();
			GameScreen.nextScreen = 33;
		}
		GameCanvas.canvasGraphics.drawImage(this.panelSprites.getImage(23), 101, 147, 20);
		if (GameCanvas.keyCode != 268435455) {
			GameCanvas.resetKeys();
			GameScreen.nextScreen = 33;
		}
	}

	/**
	 * Continue prompt: the revive label and action exist only when record 132 slot 1 is set. -7
	 * abandons the run and returns to the main menu.
	 */
	private void paintContinuePrompt(final Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 128, 160);
		GameCanvas.canvasGraphics.drawImage(this.bgSprites.getImage(22), 0, 0, 20);
		graphics.drawImage(this.uiSprites.getImage(10), 64, 55, 17);
		if (GameCanvas.readRecord(132, 1) != 0) {
			drawLeftSoftKey("\u590d\u6d3b", 16777215);
		}
		drawRightSoftKey("\u9000\u51fa", 16777215);
		switch (GameCanvas.keyCode) {
			case 53:
			case -5:
			case -6: {
				// The request id follows the fighter: fighters 0, 1 and 2 use record slots 5/8,
				// 6/9 and 7/10 and request 8, 9 and 10. onPurchaseConfirmed then refills life and
				// respawns the matching sprite for the same ids.
				if (GameCanvas.readRecord(132, 1) != 0) {
					if (GameScene.fighter == 0) {
						if (GameCanvas.readRecord(132, 5) == 0 && GameCanvas.readRecord(132, 8) == 0) {
							this.screenManager.request(8, false, false);
						}
					} else if (GameScene.fighter == 1) {
						if (GameCanvas.readRecord(132, 6) == 0 && GameCanvas.readRecord(132, 9) == 0) {
							this.screenManager.request(9, false, false);
						}
					} else if (GameScene.fighter == 2 && GameCanvas.readRecord(132, 7) == 0 && GameCanvas.readRecord(132, 10) == 0) {
						this.screenManager.request(10, false, false);
					}
				}
				break;
			}
			case -7: {
				// Every one of the 200 sprite slots is switched off, so gameScene.sprites must
				// hold at least 200 entries.
				for (int slot = 0; slot < 200; ++slot) {
					this.gameScene.sprites[slot].active = false;
				}
				GameScene.scene = 0;
				GameCanvas.resetKeys();
				GameScreen.nextScreen = 2;
				break;
			}
		}
	}

	/**
	 * Until introDone is set, scrolls introText. After that, the same screen shows a three-way
	 * fighter choice, and confirming it sets GameScene.fighter, resets the scene and starts stage
	 * screen 16.
	 */
	private void paintIntro(final Graphics graphics) {
		if (!GameScreen.introDone) {
			// Either the scroll limit or the -7 key switches to the selection phase on the next
			// frame. This frame still draws the text.
			if (GameScreen.textY <= -200 || GameCanvas.keyCode == -7) {
				GameScreen.introDone = true;
			}
			GameCanvas.clearScreen(0);
			GameCanvas.canvasGraphics.drawImage(this.bgSprites.getImage(22), 0, 0, 20);
			this.drawLogo();
			for (int line = 0; line < 11; ++line) {
				// introText must hold at least 11 * 7 = 77 characters for these substrings.
				drawOutlinedText(GameCanvas.canvasGraphics, this.introText.substring(line * 7, line * 7 + 7), 64, GameScreen.textY + line * 13, 17, 0, 16777215);
			}
			if (GameScreen.textY > -200) {
				GameScreen.textY -= 2;
			}
			GameCanvas.canvasGraphics.drawImage(this.panelSprites.getImage(23), 101, 147, 20);
		} else {
			GameCanvas.clearScreen(0);
			GameCanvas.canvasGraphics.drawImage(this.bgSprites.getImage(22), 0, 0, 20);
			switch (GameCanvas.keyCode) {
				case 53:
				case -5:
				case -6: {
					// Fighter 0 is always available. Fighters 1 and 2 need record 132 slot 1, then
					// slot 4 or slot 3 respectively. A missing slot opens request 4 or 3 instead
					// of starting.
					switch (this.selectedIndex) {
						case 1: {
							if (GameCanvas.readRecord(132, 1) != 0) {
								if (GameCanvas.readRecord(132, 4) == 0) {
									this.screenManager.request(4, false, false);
								} else if (GameCanvas.readRecord(132, 1) != 0) {
									GameScene.fighter = 1;
									this.gameScene.reset();
									GameScreen.nextScreen = 16;
									GameCanvas.heldKey = 268435455;
								}
							}
							GameScreen.textY = 160;
							break;
						}
						case 2: {
							if (GameCanvas.readRecord(132, 1) != 0) {
								if (GameCanvas.readRecord(132, 3) == 0) {
									this.screenManager.request(3, false, false);
								} else if (GameCanvas.readRecord(132, 1) != 0) {
									GameScene.fighter = 2;
									this.gameScene.reset();
									GameScreen.nextScreen = 16;
									GameCanvas.heldKey = 268435455;
								}
							}
							break;
						}
						case 0: {
							GameScene.fighter = 0;
							this.gameScene.reset();
							GameScreen.nextScreen = 16;
							GameCanvas.heldKey = 268435455;
							break;
						}
					}
					break;
				}
				case 54:
				case -4: {
					this.selectedIndex = GameCanvas.nextIndex(this.selectedIndex, 3, true);
					break;
				}
				case 52:
				case -3: {
					this.selectedIndex = GameCanvas.previousIndex(this.selectedIndex, 3, true);
					break;
				}
			}
			++this.introTick;
			for (int copy = 0; copy < 3; ++copy) {
				graphics.drawImage(this.panelSprites.getImage(19), 64, 80, 17);
			}
			drawLeftSoftKey("\u786e\u5b9a", 16775627);
			// The selection cursor is drawn only on every fifth frame, so it flickers.
			if (this.introTick % 5 == 0) {
				// The cursor cell is 35 px wide. For example, selectedIndex 2 puts it at x 11 + 70
				// - 1 = 80, showing strip column spinFrame * 35.
				GameCanvas.drawRegion(this.uiSprites.getImage(14), 11 + this.selectedIndex * 35 - 1, 79, this.spinFrame * 35, 0, 35, 33);
			}
			// spinFrame alternates 0 and 1, choosing between two cursor cells.
			if (this.spinFrame < 1) {
				++this.spinFrame;
			} else {
				this.spinFrame = 0;
			}
			switch (this.selectedIndex) {
				case 0: {
					for (int icon = 0; icon < 3; ++icon) {
						GameCanvas.drawRegion(this.uiSprites.getImage(-1), 142 + icon * 20, 112, 0, 0, 13, 14);
						GameCanvas.drawRegion(this.uiSprites.getImage(-1), 142 + icon * 20, 142, icon * 13, 0, 13, 14);
					}
					break;
				}
				case 1: {
					for (int icon = 0; icon < 2; ++icon) {
						GameCanvas.drawRegion(this.uiSprites.getImage(-1), 142 + icon * 20, 112, 0, 0, 13, 14);
						GameCanvas.drawRegion(this.uiSprites.getImage(-1), 142 + icon * 20, 142, 0, 0, 13, 14);
						GameCanvas.drawRegion(this.uiSprites.getImage(-1), 182, 112, 13, 0, 13, 14);
						GameCanvas.drawRegion(this.uiSprites.getImage(-1), 182, 142, 13, 0, 13, 14);
					}
					break;
				}
				case 2: {
					for (int icon = 0; icon < 2; ++icon) {
						GameCanvas.drawRegion(this.uiSprites.getImage(-1), 142 + icon * 20, 112, 0, 0, 13, 14);
					}
					for (int icon = 0; icon < 3; ++icon) {
						GameCanvas.drawRegion(this.uiSprites.getImage(-1), 142 + icon * 20, 142, 0, 0, 13, 14);
					}
					break;
				}
			}
		}
	}

	/**
	 * Fills the box at (21, 53) and draws four nested border rings outward from it. The rings use
	 * three colors: ring 1 and ring 3 each get their own, and rings 2 and 4 share the third. The
	 * inside is then tiled with image 2.
	 */
	private static void drawFrame(final Graphics graphics, final SpriteSheet spriteSheet, final int x, final int y, final int width, final int height) {
		graphics.setColor(15243861);
		graphics.fillRect(21, 53, 87, 81);
		for (int border = 1; border <= 4; ++border) {
			graphics.setColor((border == 1) ? 8799744 : ((border == 3) ? 11102254 : 16172121));
			graphics.drawRect(21 - border, 53 - border, 86 + (border << 1), 80 + (border << 1));
		}
		ImageUtil.fillArea(spriteSheet.getImage(2), 28, 60, 72, 66);
	}

	private void drawLogo() {
		ImageUtil.fillArea(this.uiSprites.getImage(0), 41, 25, 46, 110);
	}

	/**
	 * Draws the text four times in outlineColor, offset 1 px left, right, up and down, then once
	 * in textColor on top. This gives a 1-px outline. Anchor 17 (TOP|HCENTER) is used for every
	 * pass.
	 */
	private static void drawOutlinedText(final Graphics graphics, final String text, final int x, final int y, final int anchor, final int outlineColor, final int textColor) {
		graphics.setColor(outlineColor);
		graphics.drawString(text, x - 1, y, 17);
		graphics.drawString(text, x + 1, y, 17);
		graphics.drawString(text, x, y - 1, 17);
		graphics.drawString(text, x, y + 1, 17);
		graphics.setColor(textColor);
		graphics.drawString(text, x, y, 17);
	}

	/**
	 * Pads the value with leading zeros to at least 6 digits and draws each digit from a vertical
	 * strip image. It clips to one 7-px cell per digit at x 65, y 20, restores the full-screen
	 * clip, and returns 65.
	 */
	public static int drawNumber(final Graphics graphics, final Image image, final int x, final int y, final int value, final int digitWidth, final boolean zeroPad, final int minDigits, final int anchor, final int color) {
		String string = Long.toString(value);
		int length = string.length();
		if (6 > length) {
			// For example, value 42 becomes "42" plus four leading zeros, "000042", with a clip
			// width of 6 * 7 = 42 px.
			string = new StringBuffer().append("0000000000000000".substring(0, 6 - length)).append(string).toString();
			length = 6;
		}
		int digitX = 65;
		graphics.setClip(65, 20, length * 7, 10);
		// the digit strip holds 0-9 stacked vertically, 10 pixels apart
		for (int digit = 0; digit < length; ++digit) {
			// The strip is shifted up 10 px per digit value. For digit 4 it is drawn at y 20 - 40
			// = -20, so row 4 falls inside the clip at y 20.
			graphics.drawImage(image, digitX, 20 - (string.charAt(digit) - '0') * 10, 20);
			digitX += 7;
		}
		graphics.setClip(0, 0, 128, 160);
		return 65;
	}

	/**
	 * Adds 1 to the counter in record 4 slot 0 and to record 132 slot item. This sets the unlock
	 * checks that read those slots, for example slot 1 for the menus. It then routes to the screen
	 * that follows the item and saves all records.
	 */
	public final void onPurchaseConfirmed(final int item) {
		GameCanvas.writeRecord(GameCanvas.readRecord(4, 0) + 1, 4, 0);
		GameCanvas.writeRecord(GameCanvas.readRecord(132, item) + 1, 132, item);
		switch (item) {
			case 1: {
				GameScene.scene = 0;
				GameScene.fighter = 0;
				GameScreen.nextScreen = 23;
				break;
			}
			case 2: {
				// Item 2 sets bombs to 3 and returns straight to the stage.
				GameScene.bombs = 3;
				GameScreen.nextScreen = 16;
				break;
			}
			// Items 4 and 3 come from fighter selection. They only set the fighter, and no screen
			// change is requested here.
			case 4: {
				GameScene.fighter = 1;
				break;
			}
			case 3: {
				GameScene.fighter = 2;
				break;
			}
			// Items 5-7 come from stage menu 20 and return to it.
			case 5: {
				GameScreen.nextScreen = 20;
				break;
			}
			case 6: {
				GameScreen.nextScreen = 20;
				break;
			}
			case 7: {
				GameScreen.nextScreen = 20;
				break;
			}
			// Items 8-10 come from the continue prompt. Each one restores life to 84, respawns the
			// fighter's sprite and resumes the stage.
			case 8: {
				GameScreen.nextScreen = 16;
				GameScene.life = 84;
				this.gameScene.spawnSprite(4096, 64, 120, 1, 100, 69);
				break;
			}
			case 9: {
				GameScreen.nextScreen = 16;
				GameScene.life = 84;
				this.gameScene.spawnSprite(4097, 64, 130, 1, 100, 81);
				break;
			}
			case 10: {
				GameScreen.nextScreen = 16;
				GameScene.life = 84;
				this.gameScene.spawnSprite(4098, 64, 157, 1, 100, 87);
				break;
			}
		}
		GameCanvas.saveRecords();
	}

	/**
	 * Adds 1 to record 68 slot 0 and closes the dialog. It then sends each item back to the screen
	 * it was requested from, or to the main menu, and saves all records.
	 */
	public final void onPurchaseCancelled(final int item) {
		GameCanvas.writeRecord(GameCanvas.readRecord(68, 0) + 1, 68, 0);
		ScreenManager.setDialog(0);
		switch (item) {
			case 1: {
				// Item 1 follows the same first-run routing as the title screen, so it returns to
				// whichever start menu was showing.
				if (GameCanvas.readFlag(2097) == 0 && GameCanvas.readRecord(132, 1) == 0) {
					GameScreen.nextScreen = 25;
					break;
				}
				GameScreen.nextScreen = 2;
				break;
			}
			case 2: {
				GameScreen.nextScreen = 16;
				break;
			}
			case 3: {
				GameScreen.nextScreen = 23;
				break;
			}
			case 4: {
				GameScreen.nextScreen = 23;
				break;
			}
			case 5: {
				GameScreen.nextScreen = 20;
				break;
			}
			case 6: {
				GameScreen.nextScreen = 20;
				break;
			}
			case 7: {
				GameScreen.nextScreen = 20;
				break;
			}
			case 8: {
				GameScreen.nextScreen = 2;
				break;
			}
			case 9: {
				GameScreen.nextScreen = 2;
				break;
			}
			case 10: {
				GameScreen.nextScreen = 2;
				break;
			}
		}
		GameCanvas.saveRecords();
	}

	static {
		// No switch is pending at load. scrollX starts at the right edge, and textY starts just
		// below the 160-px screen.
		GameScreen.nextScreen = -1;
		GameScreen.lastScreen = -1;
		GameScreen.bestScores = new int[30];
		GameScreen.scrollX = 128;
		GameScreen.textY = 160;
	}
}
