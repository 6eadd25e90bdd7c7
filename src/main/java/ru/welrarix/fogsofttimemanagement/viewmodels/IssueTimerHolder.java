/*
 * Pairs one issue with the timer counting its time and records whether its entry form is open.
 * Each tick copies the elapsed value into the issue and redraws row 0.
 */
package ru.welrarix.fogsofttimemanagement.viewmodels;

import android.os.Handler;

import ru.welrarix.fogsofttimemanagement.helpers.DateTimeHelper;
import ru.welrarix.fogsofttimemanagement.helpers.HandlingTimer;
import ru.welrarix.fogsofttimemanagement.helpers.TimerHandlerInterface;
import ru.welrarix.fogsofttimemanagement.models.RedmineIssue;

public class IssueTimerHolder implements TimerHandlerInterface {
    private RedmineIssue _issue;
    private HandlingTimer _timer;
    private String timeText;
    private IssueListAdapter _adapter;
    boolean isOpen;

    public boolean isOpen() {
        return isOpen;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public IssueTimerHolder(IssueListAdapter adapter, RedmineIssue issue) {
        _issue = issue;
        // The timer starts from the issue's saved milliseconds. new Handler() needs a Looper on
        // the calling thread.
        _timer = new HandlingTimer(this, new Handler(), issue.getMillisecondsSpent());
        isOpen = false;
        _adapter = adapter;
    }

    @Override
    public void onHandle(long elapsed) {
        _issue.setMillisecondsSpent(elapsed);
        timeText = DateTimeHelper.getTimeString(elapsed);
        // Only row 0 is refreshed, so a ticking issue in another row shows its new time only when
        // that row is rebound.
        _adapter.notifyItemChanged(0);
    }

    public RedmineIssue get_issue(){
        return _issue;
    }
    public HandlingTimer get_timer(){
        return _timer;
    }
}
