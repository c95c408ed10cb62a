/*
 * The start: Robolectric plays Android's part. It starts the splash, runs the main looper
 * (delayed tasks too), starts each activity that the app asks to start with the intent it gave,
 * and prints each screen it reaches. The README's start command runs it through surefire; it is
 * the host, not a test, and the tests start the app through it too.
 */
package tellaria.freecallviberchatadvice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Activity activity = Robolectric.setupActivity(FreecallviberchatadviceSplashActivity.class);
        System.out.println(screen(activity));
        // Keeps starting whatever the last screen opened, until fifteen seconds pass with none.
        for (activity = follow(); activity != null; activity = follow()) {
            System.out.println(screen(activity));
        }
    }

    /**
     * Runs the main looper, delayed tasks too, giving background threads time to post theirs.
     */
    public static void settle() {
        // Three run-then-sleep rounds, about 60 ms in all, let a background result post a task
        // that posts again. The last run drains what arrived during the final sleep.
        for (int round = 0; round < 3; round++) {
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the flag so the caller can still see the interrupt.
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    /**
     * Settles until the app asks to start an activity, then starts it with its intent and runs
     * the tasks due now; null when the app asked for none within fifteen seconds. While it waits,
     * thirty seconds of the app's clock pass each round: the ad SDK's timeouts need both clocks.
     */
    public static Activity follow() {
        Intent intent = null;
        // The limit is wall-clock time, not the looper clock, which jumps 30 s each round.
        for (long end = System.currentTimeMillis() + 15000; intent == null && System.currentTimeMillis() < end; ) {
            settle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            }
        }
        if (intent == null) {
            return null;
        }
        try {
            // The started class must be an Activity; a missing class surfaces as
            // IllegalStateException.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // idle runs the tasks that create, start and resume posted and that are due now,
            // without moving the clock.
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The activity's name, then the texts its views show on the screen, one a line, in layout
     * order.
     */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName());
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // Skips a view and its whole subtree when it or an ancestor is not shown, or when none of
        // it lies on the screen.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        CharSequence text = null;
        if (view instanceof TextView) {
            text = ((TextView) view).getText();
        } else if (view instanceof CollapsingToolbarLayout) {
            text = ((CollapsingToolbarLayout) view).getTitle();
        }
        if (text != null && text.length() > 0) {
            out.append("\n  ").append(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
