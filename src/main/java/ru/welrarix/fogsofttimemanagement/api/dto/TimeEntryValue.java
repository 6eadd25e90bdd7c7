package ru.welrarix.fogsofttimemanagement.api.dto;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Обёртка-DTO для отправки POST запроса с информацией о добавляемом времени
 */
public class TimeEntryValue {
    @SerializedName("issue_id")
    public int IssueId;

    @SerializedName("spent_on")
    public Date SpendOn;

    @SerializedName("hours")
    public double Hours;

    /**
     * Boxed so it can stay null when no activity is chosen or the chosen name is unknown.
     */
    @SerializedName("activity_id")
    public Integer ActivityId;

    @SerializedName("comments")
    public String Comment;
}
