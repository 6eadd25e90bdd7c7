/*
 * Drives the settings screen's connection test against a FakeRedmine server: each test types
 * values into preferences, clicks the connection entry and reads the toast it shows. setUp starts
 * a fresh server and activity before each test, and tearDown closes the server afterwards.
 */
package ru.welrarix.fogsofttimemanagement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private FakeRedmine redmine;
    private SettingsActivity activity;
    private PreferenceFragment fragment;

    @Before
    public void setUp() throws Exception {
        redmine = new FakeRedmine();
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The preferences live in a fragment placed in the content view, so it is looked up there
        // to reach both the preferences and their list.
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @After
    public void tearDown() {
        redmine.close();
    }

    private void type(String key, String value) {
        ((EditTextPreference) fragment.findPreference(key)).setText(value);
    }

    /** Clicks the last entry, "Test the connection", and waits for its message. */
    private String testConnection() throws Exception {
        // Clearing toasts first keeps a message from an earlier click from being returned.
        ShadowToast.reset();
        // Idling the main looper lets pending work run so the list is populated before it is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        shadowOf(list).performItemClick(list.getCount() - 1);
        FakeRedmine.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void connectionTestUsesTheTypedSettings() throws Exception {
        type("prefManagementUrl", redmine.url());
        type("prefLogin", "admin");
        type("prefPassword", "adminadmin");
        assertEquals(activity.getString(R.string.connection_ok), testConnection());
        // Only the password changes, so getting the 401 message shows that the click uses the
        // values typed at that moment, not those from the first click.
        type("prefPassword", "wrong");
        assertEquals(activity.getString(R.string.http401), testConnection());
    }

    @Test
    public void malformedUrlIsAFailure() throws Exception {
        type("prefManagementUrl", "abc");
        assertEquals(activity.getString(R.string.connection_bad_url), testConnection());
    }
}
