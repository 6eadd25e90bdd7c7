/*
 * Gson shape of an activities response: an array under "time_entry_activities", each element a
 * TimeEntryActivityValue.
 */
package ru.welrarix.fogsofttimemanagement.api.dto;

import com.google.gson.annotations.SerializedName;

public class TimeEntryActivity {
    @SerializedName("time_entry_activities")
    public TimeEntryActivityValue[] TimeEntryActivities;
}
