/*
 * Gson wrapper that nests one time entry under the "time_entry" key.
 */
package ru.welrarix.fogsofttimemanagement.api.dto;

import com.google.gson.annotations.SerializedName;

public class TimeEntry {
    @SerializedName("time_entry")
    public TimeEntryValue TimeEntry;
}
