/*
 * Drives the booted game through each job with Phone's key presses and screen waits, checking
 * screen numbers, dialogs and GameScene and GameCanvas statics. The tests share one game and its
 * statics, so each relies on the name order: testAnswersPaid stays unset until job07 sets it, and
 * job15 ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * One test a job, through the booted game. They run in name order: the unpaid jobs first, the
 * exit last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest {
	@BeforeClass
	public static void boot() {
		Phone.boot();
	}

	@Test
	public void job01SoundPromptLeadsToTitle() {
		// The canvas asks for screen 7 when built; -5 there gives screen 0, volume 100 and tune 0
		// as the current state.
		Phone.waitScreen(7);
		Phone.press(-5);
		Phone.waitScreen(0);
		assertEquals(100, GameCanvas.volume);
		assertEquals(0, GameCanvas.currentState.track);
		Phone.open(7);
		// With -4 before -5, the same prompt leaves the volume at 0.
		Phone.press(-4);
		Phone.press(-5);
		Phone.waitScreen(0);
		assertEquals(0, GameCanvas.volume);
	}

	@Test
	public void job02TitleOpensTrialOrMainMenu() {
		// Flag byte 2097 picks the next screen: 0 leads to 25 and 1 leads to 2.
		for (int flag = 0; flag < 2; ++flag) {
			GameCanvas.writeFlag((byte) flag, 2097);
			Phone.open(0);
			// Key 50 is pressed only once curtainY has reached 0 or more.
			Phone.waitFor("the curtain drops", () -> (Integer) Phone.get(GameScreen.class, Phone.game(), "curtainY") >= 0);
			Phone.press(50);
			Phone.waitScreen(flag == 0 ? 25 : 2);
		}
	}

	@Test
	public void job03TrialNoticeSavesFlagAndOpensIntro() {
		GameCanvas.writeFlag((byte) 0, 2097);
		// The store now holds flag 0, so after init a 1 can only have come from a save made on the
		// way to screen 23.
		GameCanvas.saveRecords();
		Phone.open(25);
		Phone.press(-5);
		Phone.waitScreen(32);
		Phone.press(-7);
		Phone.waitScreen(25);
		Phone.press(-5);
		Phone.waitScreen(32);
		Phone.press(-6);
		Phone.waitScreen(23);
		GameCanvas.writeFlag((byte) 0, 2097);
		GameCanvas.init();
		assertEquals(1, GameCanvas.readFlag(2097));
	}

	@Test
	public void job04IntroScrollsThenFirstFighterStartsPlay() {
		// Screen 23 was already shown in job03, so both statics are put back to a fresh intro.
		GameScreen.introDone = false;
		GameScreen.textY = 160;
		Phone.open(23);
		Phone.waitFor("the text scrolls", () -> GameScreen.textY < 150);
		Phone.press(-7);
		assertTrue(GameScreen.introDone);
		Phone.press(-4);
		Phone.press(-5);
		Phone.press(-4);
		Phone.press(-5);
		// Two -4/-5 pairs leave screen 23 open; only the third pair starts play with scene 0 and
		// fighter 0.
		assertEquals(23, Phone.screen());
		Phone.press(-4);
		Phone.press(-5);
		Phone.waitScreen(16);
		assertEquals(0, GameScene.scene);
		assertEquals(0, GameScene.fighter);
	}

	@Test
	public void job05PlayMovesFiresSpawnsAndTakesHits() {
		final GameScene scene = Phone.startPlay();
		final Enemy fighter = scene.player;
		// State 8192 is the shot that the fighter's own updates spawn, as GameRulesTest checks.
		Phone.waitFor("a volley", () -> Phone.find(scene, 8192) != null);
		final int x = fighter.posX;
		Phone.hold(-4);
		Phone.waitFor("the fighter moves right", () -> fighter.posX >= x + 16);
		Phone.release(-4);
		final int y = fighter.posY;
		Phone.hold(-2);
		Phone.waitFor("the fighter moves down", () -> fighter.posY >= y + 16);
		Phone.release(-2);

		// Key 53 spawns nothing in five frames with specialBar at 0, and spawns state 8196 once it
		// is 60.
		GameScene.specialBar = 0;
		Phone.press(53);
		Phone.frames(5);
		assertNull(Phone.find(scene, 8196));
		GameScene.specialBar = 60;
		Phone.press(53);
		Phone.waitFor("the special attack", () -> Phone.find(scene, 8196) != null);

		// Key 48 leaves 2 bombs and puts a state 8197 object in play.
		Phone.press(48);
		assertEquals(2, GameScene.bombs);
		assertNotNull(Phone.find(scene, 8197));

		Phone.waitFor("the first enemy", () -> Phone.find(scene, 69632) != null);
		// The first 69632 enemy may not come before frame 30.
		assertTrue(Phone.frame() >= 30);

		Phone.spawnNearFighter(scene, 73728, 8, 30);
		// A 73728 shot 8 right of the fighter takes 28 life, from 84 to 56.
		Phone.waitFor("the hit", () -> GameScene.life < 84);
		assertEquals(56, GameScene.life);
	}

	@Test
	public void job06TrialEndsInCancelledPurchase() {
		// Record 68 slot 0 grows by one per loop, while record 132 slot 1 stays 0.
		final int cancelled = GameCanvas.readRecord(68, 0);
		for (final int key : new int[] {-7, -5}) {
			final GameScene scene = Phone.startPlay();
			// With testAnswersPaid still unset, the hit at 28 life opens dialog 1; job12 takes the
			// same hit after job07 and gets screen 19.
			GameScene.life = 28;
			Phone.spawnNearFighter(scene, 73728, 8, 30);
			Phone.waitFor("the purchase dialog", () -> ScreenManager.activeDialog == 1);
			Phone.press(key);
			Phone.waitScreen(2);
			assertEquals(0, ScreenManager.activeDialog);
		}
		assertEquals(cancelled + 2, GameCanvas.readRecord(68, 0));
		assertEquals(0, GameCanvas.readRecord(132, 1));
	}

	@Test
	public void job07PurchaseBoughtOpensIntroAndRefillsBombs() {
		// testAnswersPaid stays true for every later job.
		ScreenManager.testAnswersPaid = true;
		final int confirmed = GameCanvas.readRecord(4, 0);
		Phone.open(2);
		Phone.press(-5);
		Phone.waitFor("the purchase dialog", () -> ScreenManager.activeDialog == 1);
		Phone.press(-5);
		Phone.waitScreen(23);
		// Record 4 slot 0 grows by one and record 132 slot 1 turns 1.
		assertEquals(confirmed + 1, GameCanvas.readRecord(4, 0));
		assertEquals(1, GameCanvas.readRecord(132, 1));

		Phone.startPlay();
		// With no bombs, key 48 opens dialog 1, and -5 there refills to 3 and goes back to play.
		GameScene.bombs = 0;
		Phone.press(48);
		Phone.waitFor("the purchase dialog", () -> ScreenManager.activeDialog == 1);
		Phone.press(-5);
		Phone.waitScreen(16);
		assertEquals(3, GameScene.bombs);
	}

	@Test
	public void job08InGameMenuContinuesHelpsSetsAndQuits() {
		final GameScene scene = Phone.startPlay();
		Phone.frames(3);
		// -6 pauses into screen 20; -2 then -5 resumes, and a frame count above the paused one
		// shows play ran on.
		Phone.press(-6);
		Phone.waitScreen(20);
		final int frame = Phone.frame();
		Phone.press(-2);
		Phone.press(-5);
		Phone.waitScreen(16);
		Phone.frames(1);
		assertTrue(Phone.frame() > frame);
		assertTrue(scene.player.active);
		// Each pair is how many -2 presses come before -5, then the screen it opens: 2 gives 4, 3
		// gives 8; -7 from either comes back to 20.
		for (final int[] entry : new int[][] {{2, 4}, {3, 8}}) {
			Phone.press(-6);
			Phone.waitScreen(20);
			for (int down = 0; down < entry[0]; ++down) {
				Phone.press(-2);
			}
			Phone.press(-5);
			Phone.waitScreen(entry[1]);
			Phone.press(-7);
			Phone.waitScreen(20);
			Phone.open(16);
		}
		Phone.press(-6);
		Phone.waitScreen(20);
		// -1 then -5 quits to screen 2.
		Phone.press(-1);
		Phone.press(-5);
		Phone.waitScreen(2);
	}

	@Test
	public void job09HelpPagesWithoutWrapping() {
		Phone.open(2);
		Phone.press(-2);
		Phone.press(-5);
		Phone.waitScreen(4);
		final TextPager pager = (TextPager) Phone.get(GameScreen.class, Phone.game(), "textPager");
		for (int line = 0; line < pager.lineCount; ++line) {
			// Every help line must fit within 106 pixels of the default font.
			assertTrue(pager.getLine(line), Font.getDefaultFont().stringWidth(pager.getLine(line)) <= 106);
		}
		// Ten lines a page: 25 lines give pages 0 to 2, so lastPage is 2.
		final int lastPage = (pager.lineCount - 1) / 10;
		// One press past each end checks that the page index stops there instead of wrapping.
		for (int page = 1; page <= lastPage + 1; ++page) {
			Phone.press(-4);
			assertEquals(Math.min(page, lastPage), Phone.get(GameScreen.class, Phone.game(), "pageIndex"));
		}
		for (int page = lastPage - 1; page >= -1; --page) {
			Phone.press(-3);
			assertEquals(Math.max(page, 0), Phone.get(GameScreen.class, Phone.game(), "pageIndex"));
		}
		Phone.press(-7);
		Phone.waitScreen(2);
	}

	@Test
	public void job10SoundSettingsStepVolumeWithinBounds() {
		for (final int leave : new int[] {-5, -7}) {
			Phone.open(2);
			Phone.press(-2);
			Phone.press(-2);
			Phone.press(-5);
			Phone.waitScreen(8);
			// From 60, each -4 adds 20 up to 100 and each -3 takes 20 down to 0, clamped at both
			// ends.
			GameCanvas.volume = 60;
			final int[] keys = {-4, -4, -4, -3, -3, -3, -3, -3, -3, -3};
			final int[] volumes = {80, 100, 100, 80, 60, 40, 20, 0, 0, 0};
			for (int i = 0; i < keys.length; ++i) {
				Phone.press(keys[i]);
				assertEquals(volumes[i], GameCanvas.volume);
			}
			// Both -5 and -7 leave to screen 2.
			Phone.press(leave);
			Phone.waitScreen(2);
		}
	}

	@Test
	public void job11StageClearSavesScoreAndStartsNextScene() {
		final GameScene scene = Phone.startPlay();
		// State 69635 spawned 40 right on frame 0 leads to screen 22, and the stageScore lands in
		// record 2116 slot 0.
		GameScreen.stageScore = 500;
		Phone.spawnNearFighter(scene, 69635, 40, 0);
		Phone.waitScreen(22);
		assertEquals(500, GameCanvas.readRecord(2116, 0));
		// -7 there starts scene 1.
		Phone.press(-7);
		Phone.waitScreen(16);
		assertEquals(1, GameScene.scene);
	}

	@Test
	public void job12ContinuePromptAfterDeathQuitsToMenu() {
		final GameScene scene = Phone.startPlay();
		// Now paid, the same 28-life hit as in job06 leads to screen 19, and -7 goes to screen 2
		// with scene back at 0.
		GameScene.life = 28;
		Phone.spawnNearFighter(scene, 73728, 8, 30);
		Phone.waitScreen(19);
		Phone.press(-7);
		Phone.waitScreen(2);
		assertEquals(0, GameScene.scene);
	}

	@Test
	public void job13EndScreenTakesAKey() {
		Phone.open(33);
		Phone.press(-7);
		Phone.waitScreen(23);
	}

	@Test
	public void job14HidingPausesAndContinueReturns() {
		Phone.startPlay();
		// Showing another Displayable makes the canvas get hideNotify, which asks for screen 34;
		// it stays 34 when the canvas returns, until -5.
		Display.getDisplay(Phone.midlet()).setCurrent(new Form("call"));
		Phone.waitFor("the pause screen", () -> Phone.screen() == 34);
		Display.getDisplay(Phone.midlet()).setCurrent(Phone.canvas);
		Phone.waitScreen(34);
		Phone.press(-5);
		Phone.waitScreen(16);
	}

	@Test
	public void job15PortalClosesAndExitEndsMidlet() {
		Phone.open(2);
		// The fourth menu entry opens dialog 17413, which -5 closes in place; one entry lower
		// opens the same dialog, and -5 there ends the MIDlet.
		for (int down = 0; down < 3; ++down) {
			Phone.press(-2);
		}
		Phone.press(-5);
		Phone.waitFor("the portal dialog", () -> ScreenManager.activeDialog == 17413);
		Phone.press(-5);
		Phone.waitFor("the dialog closes", () -> ScreenManager.activeDialog == 0);
		assertEquals(2, Phone.screen());
		Phone.press(-2);
		Phone.press(-5);
		Phone.waitFor("the exit dialog", () -> ScreenManager.activeDialog == 17413);
		Phone.press(-5);
		// Last in name order, since the MIDlet is gone afterwards.
		Phone.waitFor("the MIDlet ends", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet());
	}
}
