package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Runs the app as Android would: main-looper messages, and the activities that the code starts. */
public final class Flow {
	private Flow() {
	}

	/** Starts each activity that the code has asked for, as Android would. */
	public static Activity launchStarted() throws Exception {
		Activity last = null;
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			Class<? extends Activity> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
			last = Robolectric.buildActivity(cls, i).setup().get();
		}
		return last;
	}

	/** Lets the app run (main looper, worker threads, started activities) until the condition holds. */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		do {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			launchStarted();
			Thread.sleep(10);
		} while (!condition.call());
	}
}
