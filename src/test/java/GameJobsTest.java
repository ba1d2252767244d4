import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One test a job, through the booted game; they run in name order, the unpaid jobs first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest {
	@BeforeClass
	public static void boot() {
		Phone.boot();
	}

	@Test
	public void job01SoundPromptLeadsToTitle() {
		Phone.waitScreen(7);
		Phone.press(-5);
		Phone.waitScreen(0);
		assertEquals(100, GameCanvas.volume);
		assertEquals(0, GameCanvas.currentState.track);
		Phone.open(7);
		Phone.press(-4);
		Phone.press(-5);
		Phone.waitScreen(0);
		assertEquals(0, GameCanvas.volume);
	}
}
