/*
 * Checks three separate groups of behaviour. Fixed numbers go through DateTimeHelper. Exceptions
 * go through parseError via the message and response helpers and are compared with the app's
 * string resources. Timers run with real wall-clock delays, so those checks use ranges rather than
 * exact values.
 */
package ru.welrarix.fogsofttimemanagement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.ExecutionException;

import ru.welrarix.fogsofttimemanagement.api.RequestMaker;
import ru.welrarix.fogsofttimemanagement.helpers.DateTimeHelper;
import ru.welrarix.fogsofttimemanagement.helpers.HandlingTimer;
import ru.welrarix.fogsofttimemanagement.models.IssueState;
import ru.welrarix.fogsofttimemanagement.models.RedmineIssue;

/** The rules the jobs rest on: time conversions, the HTTP status messages and the timers' arithmetic. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void dateTimeHelperConvertsBetweenTheFormsItUses() throws Exception {
        // 9,059,000 ms is 2 h 30 min 59 s, and it comes back as 2.30: whole hours before the
        // point, minutes as two decimals, seconds dropped.
        assertEquals(2.30, DateTimeHelper.millisecondsToHours(9_059_000), 1e-9);
        assertEquals("02:45", DateTimeHelper.formatTime(2.45, false));
        assertEquals("02:30:00", DateTimeHelper.formatTime(2.30, true));
        assertEquals(2, DateTimeHelper.getTrunkHours(2.30));
        assertEquals(30, DateTimeHelper.getMinutes(2.30));
        // Redmine hours are decimal, unlike the H.MM form above: 30 minutes gives 0.5, and 20
        // minutes gives 0.33, kept to two places.
        assertEquals(1.5, DateTimeHelper.getRedmineHours(1, 30), 1e-9);
        assertEquals(0.33, DateTimeHelper.getRedmineHours(0, 20), 1e-9);
        assertArrayEquals(new int[]{1, 30}, DateTimeHelper.parseTimeInput("01:30"));
        // 3,723,000 ms is 3723 s, that is 1 h 2 min 3 s.
        assertEquals("01:02:03", DateTimeHelper.getTimeString(3_723_000));
        assertEquals("05.03.2026", DateTimeHelper.formatDate(DateTimeHelper.getFormatter().parse("05.03.2026")));
    }

    private static String message(Throwable cause) {
        // Wraps the cause in an ExecutionException before handing it to parseError, so each case
        // checks how the cause inside it is read.
        return new RequestMaker(RuntimeEnvironment.getApplication()).parseError(new ExecutionException(cause));
    }

    private static NetworkResponse response(int status, byte[] body) {
        return new NetworkResponse(status, body, false, 0, Collections.emptyList());
    }

    @Test
    public void parseErrorMapsTheHttpStatusToAMessage() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.timeout_error), message(new TimeoutError()));
        assertEquals(context.getString(R.string.http401), message(new AuthFailureError(response(401, new byte[0]))));
        // A status without its own message, a missing body, a VolleyError with no response and a
        // non-Volley cause all fall back to http_unknown.
        assertEquals(context.getString(R.string.http_unknown), message(new VolleyError(response(418, new byte[0]))));
        assertEquals(context.getString(R.string.http_unknown), message(new VolleyError(response(500, null))));
        assertEquals(context.getString(R.string.http_unknown), message(new VolleyError()));
        assertEquals(context.getString(R.string.http_unknown), message(new java.io.IOException()));
    }

    @Test
    public void timersCountOnlyWhileActiveAndIssuesAddTheTimeAway() throws Exception {
        final long[] shown = new long[1];
        HandlingTimer timer = new HandlingTimer(elapsed -> shown[0] = elapsed, new Handler(Looper.getMainLooper()), 1000);
        timer.start();
        FakeRedmine.runFor(600);
        timer.stop();
        long stopped = timer.GetElapsed();
        // The window assumes the 1000 passed to the timer counts as time already elapsed, plus
        // about 600 ms of running.
        assertTrue(stopped >= 1600 && stopped < 2000);
        Thread.sleep(600);
        timer.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // After 600 ms stopped, the value shown on resume must stay within 300 ms of the stopped
        // count, so paused time is not added.
        assertTrue(shown[0] >= stopped && shown[0] < stopped + 300);

        RedmineIssue issue = new RedmineIssue("1", "Fix login page", null, IssueState.InProgress, 4000);
        issue.setTimerExecDateToCurrent();
        Thread.sleep(600);
        issue.setSpentMillisecondsAfterResume();
        long spent = issue.getMillisecondsSpent();
        // 4000 ms already spent plus about 600 ms since the mark set by setTimerExecDateToCurrent.
        assertTrue(spent >= 4600 && spent < 4900);
        issue.setSpentMillisecondsAfterResume();
        // A second call straight after adds under 100 ms, so the interval already counted is not
        // added twice.
        assertTrue(issue.getMillisecondsSpent() < spent + 100);
    }
}
