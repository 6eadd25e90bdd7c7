/*
 * Holds one issue being timed: its number, title, activity, comment, spent-on date, state and
 * total milliseconds. Time is added by marking a start with setTimerExecDateToCurrent and later
 * calling setSpentMillisecondsAfterResume, which adds the span since the mark. It can travel
 * through a Parcel, which carries only the number, title, state, milliseconds and mark.
 */
package ru.welrarix.fogsofttimemanagement.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class RedmineIssue implements Parcelable {
    private String number;
    private String title;
    private String comment;
    private IssueState state;
    //in Milliseconds
    private long millisecondsSpent;
    private String activity;
    /**
     * Start of the interval not yet added to millisecondsSpent; it stays null until
     * setTimerExecDateToCurrent runs.
     */
    private Date lastCountStarted;
    private Date spendOn;

    public RedmineIssue(String number, String title, String activity, IssueState state, long millisecondsSpent) {
        this.number = number;
        this.title = title;
        this.activity = activity;
        this.state = state;
        this.millisecondsSpent = millisecondsSpent;
        this.lastCountStarted = null;
    }

    public String getTitle() {
        return title;
    }

    public void setActivityName(String activity) {
        this.activity = activity;
    }

    public String getActivityName() {
        return activity;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public String getNumber() {
        return this.number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Date getSpendOn() {
        return this.spendOn;
    }

    public void setSpendOn(Date spendOn) {
        this.spendOn = spendOn;
    }

    public IssueState getState() {
        return this.state;
    }

    public Date getLastCountStarted() {
        return this.lastCountStarted;
    }

    public void setState(IssueState state) {
        this.state = state;
    }

    public long getMillisecondsSpent() {
        return millisecondsSpent;
    }

    public void setMillisecondsSpent(long milliseconds) {
        millisecondsSpent = milliseconds;
    }

    /**
     * Requires lastCountStarted to be set first, or getTime() throws. Resetting the marker
     * afterwards stops the same interval from being added twice.
     */
    public void setSpentMillisecondsAfterResume() {
        // With 60,000 spent and the mark 10,000 ms ago, the total becomes 70,000.
        setMillisecondsSpent(getMillisecondsSpent() + System.currentTimeMillis() - getLastCountStarted().getTime());
        setLastCountStarted(new Date());
    }

    public void setTimerExecDateToCurrent() {
        setLastCountStarted(new Date());
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor. Comment,
        // activity and spendOn are not written, so they are null in the rebuilt copy.
        dest.writeString(number);
        dest.writeString(title);
        // state must not be null here. Its enum name is written so that valueOf can restore it.
        dest.writeString(state.toString());
        dest.writeLong(millisecondsSpent);
        dest.writeSerializable(lastCountStarted);
    }
    /**
     * Lets Android rebuild instances from a Parcel through the private constructor.
     */
    public static final Parcelable.Creator<RedmineIssue> CREATOR = new Parcelable.Creator<RedmineIssue>() {
        @Override
        public RedmineIssue createFromParcel(Parcel in) {
            return new RedmineIssue(in);
        }

        @Override
        public RedmineIssue[] newArray(int size) {
            return new RedmineIssue[size];
        }
    };

    private RedmineIssue(Parcel in) {
        this.number = in.readString();
        this.title = in.readString();
        this.state = IssueState.valueOf(in.readString());
        this.millisecondsSpent = in.readLong();
        // A null mark is written and read back as null.
        this.lastCountStarted = (Date)in.readSerializable();
    }

    private void setLastCountStarted(Date date) {
        lastCountStarted = date;
    }
}
