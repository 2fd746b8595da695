/*
 * Runs the achievement extension the way the engine would and prints what happens, without
 * asserting. start fills the in-memory games service with three achievements, signs in, and
 * creates the extension inside an MMFRuntime activity. run then fires each action through act,
 * which drains the main looper where the service posts its results. printEvents reports only the
 * codes added to ho.firedEvents since its last call, so each event is printed once and in order.
 */
package Extensions;

import static org.robolectric.Shadows.shadowOf;

import Actions.CActExtension;
import Runtime.MMFRuntime;
import RunLoop.CCreateObjectInfo;
import RunLoop.CExtensionObject;
import RunLoop.CRunHeader;
import Services.CBinaryFile;

import android.app.Activity;
import android.os.Looper;

import com.clickteam.special.CTGoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Does the runtime's part: starts the extension in the runtime's activity and runs each of its
 * actions, printing the events that fire and the expressions' values. It asserts nothing.
 * Run: mvn -B test -Dtest=ExampleHost
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
	/**
	 * Indexed by event code: printEvents looks up EVENTS[code], so entry n must name condition n.
	 */
	static final String[] EVENTS = { "Achievement read", "Increment sent", "Achievement unlocked",
			"All achievements read", "Achievements screen closed", "Error" };
	/**
	 * Entry k labels expression EXPGETACHID + k; an empty label makes run skip that expression
	 * number.
	 */
	static final String[] INDEXED = { "id", "name", "description", "unlocked icon", "current steps",
			"revealed icon", "", "", "state", "type", "formatted current steps", "formatted total steps",
			"total steps", "last updated", "XP" };

	private CRunGPGAchievement ext;
	/**
	 * Count of firedEvents already printed; it is never reset, so it relies on the list only being
	 * appended to.
	 */
	private int shown;

	/**
	 * Defines the game's achievements, signs in and creates the extension as the runtime does,
	 * running it in the given activity.
	 */
	static CRunGPGAchievement start(MMFRuntime runtime)
	{
		// Games.Achievements is static, and define replaces an existing id in place. Each call to
		// start therefore keeps first_level, coins and secret_room at indices 0, 1 and 2, and
		// resets their steps and state.
		Games.Achievements.define("first_level", "First level", "Finish the first level",
				Achievement.TYPE_STANDARD, 0, 100, "https://example.com/first_level.png",
				"https://example.com/first_level_locked.png", false);
		Games.Achievements.define("coins", "Coin collector", "Pick up 5 coins",
				Achievement.TYPE_INCREMENTAL, 5, 250, "https://example.com/coins.png",
				"https://example.com/coins_locked.png", false);
		Games.Achievements.define("secret_room", "Secret room", "Find the secret room",
				Achievement.TYPE_STANDARD, 0, 500, "https://example.com/secret_room.png",
				"https://example.com/secret_room_locked.png", true);
		// Sign in before the extension runs; with no connected client its actions do nothing.
		CTGoogleApiClient.getInstance().connect();

		CRunGPGAchievement ext = new CRunGPGAchievement();
		ext.ho = new CExtensionObject(ext);
		ext.rh = new CRunHeader();
		ext.createRunObject(new CBinaryFile(), new CCreateObjectInfo(), 0);
		// Registering lets MMFRuntime forward activity results and pause/resume to the extension,
		// which the achievements screen's close depends on.
		runtime.addExtension(ext);
		return ext;
	}

	@Test
	public void run()
	{
		ActivityController<MMFRuntime> runtime = Robolectric.buildActivity(MMFRuntime.class).setup();
		ext = start(runtime.get());

		act("Read all achievements", CRunGPGAchievement.ACTREADALL);
		int count = ext.ho.expression(CRunGPGAchievement.EXPGETACHQTY).getInt();
		System.out.println("  count = " + count);
		for (int i = 0; i < count; i++)
			for (int num = CRunGPGAchievement.EXPGETACHID; num <= CRunGPGAchievement.EXPGETACHXPVALUE; num++)
				if (!INDEXED[num - CRunGPGAchievement.EXPGETACHID].isEmpty())
					print("[" + i + "] " + INDEXED[num - CRunGPGAchievement.EXPGETACHID], num, i);

		act("Increment coins by 2", CRunGPGAchievement.ACTINCACHIEV, "coins", 2);
		act("Read coins", CRunGPGAchievement.ACTREADACHIEV, "coins");
		print("steps", CRunGPGAchievement.EXPGETAINT);
		print("steps as text", CRunGPGAchievement.EXPGETASTR);
		act("Increment coins by 3", CRunGPGAchievement.ACTINCACHIEV, "coins", 3);
		act("Unlock first_level", CRunGPGAchievement.ACTUNLOCK, "first_level");
		act("Unlock an empty id", CRunGPGAchievement.ACTUNLOCK, "");

		act("Show the achievements screen", CRunGPGAchievement.ACTDISPLAYUI);
		ShadowActivity screen = shadowOf(runtime.get());
		ShadowActivity.IntentForResult started = screen.getNextStartedActivityForResult();
		System.out.println("  started " + started.intent.getAction() + " for request " + started.requestCode);
		System.out.println("> Close the achievements screen");
		// The result arrives while the activity is paused, as on a device; the closed event fires
		// only once resume reaches the extension.
		runtime.pause();
		screen.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		runtime.resume();
		printEvents();

		print("error", CRunGPGAchievement.EXPERROR);
		print("error text", CRunGPGAchievement.EXPERRORSTR);
		ext.destroyRunObject(false);
		System.out.println("> Destroyed");
	}

	/**
	 * Events printed before idling fired synchronously inside the action; those printed after came
	 * from service results posted to the main looper.
	 */
	private void act(String title, int num, Object... params)
	{
		System.out.println("> " + title);
		ext.action(num, new CActExtension(params));
		printEvents();
		shadowOf(Looper.getMainLooper()).idle();
		printEvents();
	}

	private void printEvents()
	{
		for (; shown < ext.ho.firedEvents.size(); shown++)
			System.out.println("  event: " + EVENTS[ext.ho.firedEvents.get(shown)]);
	}

	/**
	 * params become the expression's parameters, queued in ho for the extension to read.
	 */
	private void print(String name, int num, int... params)
	{
		System.out.println("  " + name + " = " + ext.ho.expression(num, params));
	}
}
