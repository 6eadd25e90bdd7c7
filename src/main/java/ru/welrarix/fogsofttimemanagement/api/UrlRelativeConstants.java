/*
 * Resolves fixed endpoint paths against the base URL stored in preferences, producing the URL for
 * each API call that RequestMaker makes.
 */
package ru.welrarix.fogsofttimemanagement.api;

import android.content.SharedPreferences;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlRelativeConstants {

    private final String timeEntries = "/time_entries.json";
    private final String timeEntryActivities = "/enumerations/time_entry_activities.json";
    /**
     * Asks for a single issue only; testAuthUrl uses this path for the authentication check.
     */
    private final String issues = "/issues.json?limit=1";
    private final String myIssues = "/issues.json?assigned_to_id=me&limit=100";

    private SharedPreferences _prefs;
    private final String _baseUrl;

    public UrlRelativeConstants(SharedPreferences prefs) {
        _prefs = prefs;
        // If the preference is missing, the literal NULL is used; it has no protocol, so every
        // builder below throws MalformedURLException.
        _baseUrl = _prefs.getString("prefManagementUrl", "NULL");
    }

    public URL timeEntryUrl() throws MalformedURLException {
        // The paths start with a slash, so they replace any path in the base URL: a base whose
        // path is /app still resolves to /time_entries.json at the host root.
        return new URL(new URL(_baseUrl), timeEntries);
    }

    public URL timeEntryActivityUrl() throws MalformedURLException {
        return new URL(new URL(_baseUrl), timeEntryActivities);
    }

    public URL testAuthUrl() throws MalformedURLException {
        return new URL(new URL(_baseUrl), issues);
    }

    public URL myIssuesList() throws MalformedURLException {
        return new URL(new URL(_baseUrl), myIssues);
    }
}
