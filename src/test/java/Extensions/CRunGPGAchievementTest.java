/*
 * Checks the extension's events and expressions against the in-memory games service. Each test
 * gets a fresh MMFRuntime activity and extension from ExampleHost.start and runs actions through
 * act. It then calls reply to drain the main looper, so the service's posted results arrive before
 * ho.firedEvents is checked. This separates events fired inside an action from those fired after
 * the service answers and from those that wait for resume.
 */
package Extensions;

import static Extensions.CRunGPGAchievement.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Actions.CActExtension;
import Runtime.MMFRuntime;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.clickteam.special.CTGoogleApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CRunGPGAchievementTest {
	private ActivityController<MMFRuntime> runtime;
	private CRunGPGAchievement ext;

	@Before
	public void start()
	{
		// start reconnects the shared client and redefines the achievements, undoing what an
		// earlier test left behind, such as a disconnect or added steps.
		runtime = Robolectric.buildActivity(MMFRuntime.class).setup();
		ext = ExampleHost.start(runtime.get());
	}

	private void act(int num, Object... params)
	{
		ext.action(num, new CActExtension(params));
	}

	/**
	 * Returns the live list, so a caller's clear() empties the same list that later events are
	 * appended to.
	 */
	private List<Integer> reply()
	{
		shadowOf(Looper.getMainLooper()).idle();
		return ext.ho.firedEvents;
	}

	private String string(int num, int... params)
	{
		return ext.ho.expression(num, params).getString();
	}

	private int integer(int num, int... params)
	{
		return ext.ho.expression(num, params).getInt();
	}

	// Closes the achievements screen with the given result, as the runtime pauses and resumes.
	private void closeScreen(int resultCode)
	{
		act(ACTDISPLAYUI);
		ShadowActivity screen = shadowOf(runtime.get());
		ShadowActivity.IntentForResult started = screen.getNextStartedActivityForResult();
		assertEquals(54001, started.requestCode);
		// Nothing may fire while paused; the event for the result waits until resume.
		runtime.pause();
		screen.receiveResult(started.intent, resultCode, null);
		assertTrue(ext.ho.firedEvents.isEmpty());
		runtime.resume();
	}

	@Test
	public void readAllCachesEachAchievementByIndex()
	{
		act(ACTREADALL);
		assertEquals(asList(CNDALLREADED), reply());
		assertEquals(3, integer(EXPGETACHQTY));
		assertEquals("coins", string(EXPGETACHID, 1));
		assertEquals("Coin collector", string(EXPGETACHNAME, 1));
		assertEquals(5, integer(EXPGETACHTOTALSTEPS, 1));
		// Index 2 is secret_room, defined hidden, so its state is 2 (STATE_HIDDEN); indices 3 and
		// -1 fall outside the three and give empty strings.
		assertEquals(2, integer(EXPGETACHSTATE, 2));
		assertEquals("", string(EXPGETACHID, 3));
		assertEquals("", string(EXPGETACHID, -1));
	}

	@Test
	public void readOneGivesTheStepsOfThatAchievementOnly()
	{
		act(ACTINCACHIEV, "coins", 2);
		// Drops the CNDASENT of the setup increment, leaving only the read's events.
		reply().clear();
		act(ACTREADACHIEV, "coins");
		assertEquals(asList(CNDAREADED), reply());
		assertEquals(2, integer(EXPGETAINT));
		assertEquals("2", string(EXPGETASTR));

		// An unknown id still fires CNDAREADED, giving -1 steps and an empty string.
		act(ACTREADACHIEV, "no_such_id");
		assertEquals(asList(CNDAREADED, CNDAREADED), reply());
		assertEquals(-1, integer(EXPGETAINT));
		assertEquals("", string(EXPGETASTR));
	}

	@Test
	public void unlockFiresUnlockedAfterTheReload()
	{
		act(ACTUNLOCK, "first_level");
		assertTrue(ext.ho.firedEvents.isEmpty());
		assertEquals(asList(CNDAUNLOCKED), reply());
	}

	@Test
	public void incrementFiresSentAtOnceAndUnlockedAtTheTotal()
	{
		act(ACTINCACHIEV, "coins", 2);
		assertEquals(asList(CNDASENT), ext.ho.firedEvents);
		assertEquals(asList(CNDASENT), reply());
		// 2 + 3 reaches coins' total of 5, so the service answers UNLOCKED and CNDAUNLOCKED
		// follows the second CNDASENT.
		act(ACTINCACHIEV, "coins", 3);
		assertEquals(asList(CNDASENT, CNDASENT, CNDAUNLOCKED), reply());
	}

	@Test
	public void closingTheScreenFiresOnResume()
	{
		closeScreen(Activity.RESULT_CANCELED);
		assertEquals(asList(CNDAUICLOSED), ext.ho.firedEvents);
		assertEquals(0, integer(EXPERROR));
	}

	@Test
	public void aLoadAfterDestroyFiresNothing()
	{
		act(ACTREADALL);
		// Destroyed before idling: the load's result still arrives but fires nothing.
		ext.destroyRunObject(false);
		assertTrue(reply().isEmpty());
	}

	@Test
	public void refusedUpdatesFireAnError()
	{
		// coins is incremental, so unlocking it fails with 3000; an unknown id gives 3001;
		// incrementing the standard first_level gives 3002. The error text must begin with the
		// service's constant name.
		Object[][] cases = { { ACTUNLOCK, "coins", "UNLOCK FAILURE" },
				{ ACTUNLOCK, "no_such_id", "UNKNOWN" },
				{ ACTINCACHIEV, "first_level", "NOT_INCREMENTAL" } };
		for (Object[] c : cases) {
			ext.ho.firedEvents.clear();
			act((Integer) c[0], c[1], 1);
			reply();
			// Only the last event is checked, so any earlier event of the same action is allowed.
			assertEquals(CNDERROR, (int) ext.ho.firedEvents.get(ext.ho.firedEvents.size() - 1));
			assertEquals(1002, integer(EXPERROR));
			assertTrue(string(EXPERRORSTR).startsWith((String) c[2]));
		}
	}

	@Test
	public void signInFailureOnTheScreenShowsTheDialogAndAnError()
	{
		closeScreen(10002);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(runtime.get().getString(MMFRuntime.inst.getStringResourceByName("signin_other_error")),
				shadowOf(dialog).getMessage().toString());
		assertEquals(asList(CNDERROR), ext.ho.firedEvents);
		assertEquals(1005, integer(EXPERROR));
		// The dialog's dismissal goes through the main looper, so idle before checking.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void reconnectRequiredOnTheScreenDisconnects()
	{
		closeScreen(10001);
		assertFalse(CTGoogleApiClient.getInstance().isConnected());
		assertEquals(asList(CNDERROR), ext.ho.firedEvents);
	}

	@Test
	public void noClientOrAnEmptyIdDoesNothing()
	{
		// While disconnected, every action from ACTREADACHIEV to ACTDISPLAYUI must do nothing;
		// once connected, an empty id must do the same for the actions up to ACTINCACHIEV.
		CTGoogleApiClient.getInstance().disconnect();
		for (int num = ACTREADACHIEV; num <= ACTDISPLAYUI; num++)
			act(num, "coins", 1);
		CTGoogleApiClient.getInstance().connect();
		for (int num = ACTREADACHIEV; num <= ACTINCACHIEV; num++)
			act(num, "", 1);
		assertTrue(reply().isEmpty());
		assertNull(shadowOf(runtime.get()).getNextStartedActivityForResult());
	}
}
