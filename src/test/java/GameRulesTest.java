/*
 * Checks single rules of the fighter, enemies, shots, pickups, records and angle helpers by
 * calling the game's classes directly, with some private methods reached through reflection. setUp
 * boots the shared game once, parks it on screen 2 and builds a new GameScene for each test, while
 * the GameScene statics that tests touch are reset by hand.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the jobs rest on, through the game's own classes. The booted game waits in its main
 * menu meanwhile, so that nothing else plays.
 */
public class GameRulesTest {
	private GameScene scene;

	@Before
	public void setUp() {
		Phone.boot();
		GameScreen.requestScreen(2);
		Phone.waitFor("play stops", () -> Phone.screen() == 2);
		this.scene = new GameScene(Phone.game());
		// Statics outlive a scene, so they are reset here; otherwise pickups would leave requests
		// set from an earlier test.
		GameScene.fighter = 0;
		GameScene.weaponLevel = 0;
		GameScene.satelliteRequest = false;
		GameScene.helperRequest = false;
	}

	@Test
	public void fighterShotsStartAtTheFighter() {
		final Enemy fighter = this.scene.player;
		// After five updates, a fighter at 100,150 has made an 8192 shot placed exactly at its
		// position.
		fighter.reset(4096, 100, 150, 1, 84, 69);
		for (int tick = 0; tick < 5; ++tick) {
			fighter.update();
		}
		final Enemy shot = Phone.find(this.scene, 8192);
		assertEquals(fighter.posX, shot.posX);
		assertEquals(fighter.posY, shot.posY);
	}

	@Test
	public void aimedShotsFollowTheFighter() {
		final Enemy fighter = this.scene.player;
		fighter.reset(4096, 20, 0, 1, 84, 69);
		final Enemy enemy = this.scene.sprites[1];
		enemy.reset(69632, 120, 0, 1, 100, 40);
		for (int tick = 1; tick < 50; ++tick) {
			enemy.update();
		}
		// The 50th tick moves the enemy to 120,60 and fires at the fighter 100 left, 10 below.
		enemy.posX = 123;
		enemy.posY = 59;
		fighter.posX = 20;
		fighter.posY = 70;
		enemy.update();
		final Enemy shot = Phone.find(this.scene, 73728);
		final int startY = shot.posY;
		// The fighter is 100 left and 10 below, about 174 degrees; sin 174 is about 107/1024, so 5
		// times it gives about 0.52, and the shot drops between 0 and 10 over ten ticks.
		for (int tick = 0; tick < 10; ++tick) {
			shot.update();
		}
		assertTrue("drop " + (shot.posY - startY), shot.posY - startY >= 0 && shot.posY - startY <= 10);
		final int angle = (Integer) Phone.get(Enemy.class, shot, "angle");
		assertEquals(0.5, 5.0 * GameCanvas.sin(angle) / 1024, 0.1);
	}

	@Test
	public void enemiesKeepTheirSpawnHeightAndChaseTheirSpawner() throws Exception {
		// spawnSprite takes y on a 240 scale, so 84 becomes 44 of posY, and one update keeps it
		// within 3.
		final Enemy jitter = this.scene.spawnSprite(69634, 128, 84, 1, 300, 50);
		jitter.update();
		assertTrue("y " + jitter.posY, Math.abs(jitter.posY - 84 * 128 / 240) <= 3);

		final Enemy spawner = this.spawn(1, 69632);
		final Method spawnBullet = Enemy.class.getDeclaredMethod("spawnBullet", int.class, int.class, int.class, int.class, int.class, int.class, int.class, int.class);
		spawnBullet.setAccessible(true);
		// This spawns a state 8199 object whose y then steps 2 toward the spawner's y: 40 to 42
		// with the spawner at 100, and back to 40 with it at 0.
		spawnBullet.invoke(spawner, 8199, 60, 40, 1, 100, 0, 5, 0);
		final Enemy chaser = Phone.find(this.scene, 8199);
		spawner.posY = 100;
		chaser.update();
		assertEquals(42, chaser.posY);
		spawner.posY = 0;
		chaser.update();
		assertEquals(40, chaser.posY);
	}

	@Test
	public void recordsKeepTheirLayoutAndSurviveASave() {
		// Slot 24 at offset 2116 is byte 2212, the same as slot 23 at 2120 and the last four of
		// the 2216 bytes; -5 checks that the sign survives the big-endian round trip.
		GameCanvas.writeRecord(123456789, 2116, 23);
		GameCanvas.writeRecord(-5, 2116, 24);
		GameCanvas.writeRecord(7, 68, 0);
		GameCanvas.writeFlag((byte) 1, 2097);
		assertEquals(-5, GameCanvas.readRecord(2116 + 4, 23));
		assertEquals(123456789, GameCanvas.readRecord(2116, 23));
		// Zeroing after the save, then calling init, proves that the values come back from the
		// store.
		GameCanvas.saveRecords();
		GameCanvas.writeRecord(0, 2116, 23);
		GameCanvas.writeRecord(0, 2116, 24);
		GameCanvas.writeRecord(0, 68, 0);
		GameCanvas.writeFlag((byte) 0, 2097);
		GameCanvas.init();
		assertEquals(123456789, GameCanvas.readRecord(2116, 23));
		assertEquals(-5, GameCanvas.readRecord(2116, 24));
		assertEquals(7, GameCanvas.readRecord(68, 0));
		assertEquals(1, GameCanvas.readFlag(2097));
	}

	@Test
	public void sineCosineAndAngleInAllQuadrants() {
		// Sines of 30 degrees in each quadrant, and of -30 and 390 after normalizing, are plus or
		// minus 512, half of 1024.
		final int[] degrees = {30, 150, 210, 330, -30, 390};
		final int[] sines = {512, 512, -512, -512, -512, 512};
		for (int i = 0; i < degrees.length; ++i) {
			assertEquals(sines[i], GameCanvas.sin(degrees[i]));
			assertEquals(sines[i], GameCanvas.cos(90 - degrees[i]));
		}
		assertEquals(1024, GameCanvas.cos(0));
		assertEquals(-1024, GameCanvas.cos(180));
		// Each row is y, x and the expected degree; atan2 gives -135 for -1,-1, which normalizes
		// to 225, and 10,-100 picks 6 degrees, turned to 174.
		final int[][] points = {{1, 1, 45}, {1, -1, 135}, {-1, -1, 225}, {-1, 1, 315}, {0, -5, 180}, {5, 0, 90}, {-100, 173, 330}, {10, -100, 174}};
		for (final int[] point : points) {
			assertEquals(point[2], GameCanvas.normalizeAngle(GameCanvas.atan2(point[0], point[1])));
		}
		// -361 % 360 is -1; adding 360 gives 359.
		assertEquals(359, GameCanvas.normalizeAngle(-361));
	}

	@Test
	public void hitsCountOnlyOutsideTheHitFlash() {
		// A 73728 shot takes 28 and sets hitFlag; while it is set, an enemy's touch costs nothing,
		// and once it is cleared the touch costs 28 and destroys that enemy.
		final Enemy fighter = this.spawn(0, 4096);
		GameScene.life = 84;
		fighter.resolveHit(this.spawn(1, 73728));
		assertEquals(56, GameScene.life);
		assertTrue(fighter.hitFlag);
		fighter.resolveHit(this.spawn(2, 69632));
		assertEquals(56, GameScene.life);
		fighter.hitFlag = false;
		final Enemy enemy = this.spawn(3, 69632);
		fighter.resolveHit(enemy);
		assertEquals(28, GameScene.life);
		assertTrue(enemy.destroyed);
	}

	@Test
	public void lasersSpareOnlyTheRingCarrier() {
		// Both laser states destroy a 73728 shot yet leave a 73731 object standing.
		final int[] lasers = {8197, 8198};
		for (final int laser : lasers) {
			final Enemy carrier = this.spawn(1, 73731);
			final Enemy shot = this.spawn(2, 73728);
			this.spawn(0, laser).resolveHit(carrier);
			this.scene.sprites[0].resolveHit(shot);
			assertFalse(carrier.destroyed);
			assertTrue(shot.destroyed);
		}
	}

	@Test
	public void pickupsLatchAndHealUpToTheCap() {
		final Enemy fighter = this.spawn(0, 4096);
		// With the latches at 0, pickups 131074 and 131076 set their requests; touching them again
		// leaves the requests unset.
		GameScene.satelliteLatch = 0;
		GameScene.helperLatch = 0;
		fighter.resolveHit(this.spawn(1, 131074));
		fighter.resolveHit(this.spawn(2, 131076));
		assertTrue(GameScene.satelliteRequest && GameScene.helperRequest);
		GameScene.satelliteRequest = false;
		GameScene.helperRequest = false;
		fighter.resolveHit(this.spawn(3, 131074));
		fighter.resolveHit(this.spawn(4, 131076));
		assertFalse(GameScene.satelliteRequest || GameScene.helperRequest);

		// Pickup 131075 heals 56 up to the 84 cap, leaves 84 as it is and gives nothing at 0.
		final int[] before = {56, 84, 0};
		final int[] after = {84, 84, 0};
		for (int i = 0; i < before.length; ++i) {
			GameScene.life = before[i];
			fighter.resolveHit(this.spawn(5 + i, 131075));
			assertEquals(after[i], GameScene.life);
		}
		// pickupFlash is static, so it is cleared for later tests.
		GameScene.pickupFlash = false;
	}

	@Test
	public void scoresKeepTheBestPerSlotAndCapTheTotal() throws Exception {
		final Enemy boss = this.spawn(1, 69640);
		final Method saveScore = Enemy.class.getDeclaredMethod("saveScore");
		final Method saveBest = Enemy.class.getDeclaredMethod("saveBest", int.class);
		saveScore.setAccessible(true);
		saveBest.setAccessible(true);
		// With fighter 1 and scene 2 the score goes to slot 9; slot 13 stays 21000 although slots
		// 7 to 9 add up to 24300, and a lower second score leaves both best values.
		GameScene.fighter = 1;
		GameScene.scene = 2;
		GameCanvas.writeRecord(15000, 2116, 7);
		GameCanvas.writeRecord(9000, 2116, 8);
		final int[] scores = {300, 100};
		for (final int score : scores) {
			GameScreen.stageScore = score;
			saveScore.invoke(boss);
			assertEquals(300, GameCanvas.readRecord(2116, 9));
			assertEquals(21000, GameCanvas.readRecord(2116, 13));
			GameScene.score = score * 2;
			saveBest.invoke(boss, 2);
			assertEquals(600, GameCanvas.readRecord(2116, 23));
		}
		GameScene.fighter = 0;
		GameScene.scene = 0;
	}

	@Test
	public void indexesWrapOrStopAtBothEnds() {
		// A count of 5 means the last index is 4; wrap goes to 0 or 4, while no wrap stays put.
		assertEquals(3, GameCanvas.nextIndex(2, 5, false));
		assertEquals(0, GameCanvas.nextIndex(4, 5, true));
		assertEquals(4, GameCanvas.nextIndex(4, 5, false));
		assertEquals(1, GameCanvas.previousIndex(2, 5, false));
		assertEquals(4, GameCanvas.previousIndex(0, 5, true));
		assertEquals(0, GameCanvas.previousIndex(0, 5, false));
	}

	/**
	 * Reuses a scene slot at 64,120, so every object placed this way shares one spot for
	 * resolveHit.
	 */
	private Enemy spawn(final int slot, final int state) {
		final Enemy enemy = this.scene.sprites[slot];
		enemy.reset(state, 64, 120, 1, 84, 0);
		return enemy;
	}
}
