/*
 * One time-entry activity as Gson reads it: a numeric id, a default flag and a display name, each
 * mapped from a snake_case key.
 */
package ru.welrarix.fogsofttimemanagement.api.dto;

import com.google.gson.annotations.SerializedName;

public class TimeEntryActivityValue {
    @SerializedName("id")
    public int Id;

    @SerializedName("is_default")
    public boolean IsDefault;

    @SerializedName("name")
    public String Name;
}
