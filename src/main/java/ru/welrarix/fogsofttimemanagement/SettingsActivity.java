package ru.welrarix.fogsofttimemanagement;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import ru.welrarix.fogsofttimemanagement.api.RequestMaker;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Edits the Redmine address and credentials in the default preferences, where RequestMaker reads
 * them, and tests the connection with them.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
            findPreference("prefTestConnection").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    testConnection();
                    return true;
                }
            });
        }

        private void testConnection() {
            // Built at the click, since RequestMaker reads the base URL only when it is built.
            final RequestMaker requestMaker = new RequestMaker(getActivity());
            requestMaker.createTestRequest()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String response) {
                            // A malformed base URL gives a single null instead of an error.
                            showMessage(getString(response == null ? R.string.connection_bad_url : R.string.connection_ok));
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            showMessage(requestMaker.parseError(throwable));
                        }
                    });
        }

        private void showMessage(String message) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }
}
