/*
 * Moves values between an issue and its inline time-entry form. toggleTimeEntryEditMode either
 * opens the form and fills it from the issue, or closes it and writes the form back into the
 * issue. Filling also loads the activity list asynchronously into the spinner and selects the
 * issue's saved activity. setRedmineIssueValues is the write-back step, and the play/pause handler
 * also calls it when it closes an open form.
 */
package ru.welrarix.fogsofttimemanagement.handlers;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import ru.welrarix.fogsofttimemanagement.api.RequestMaker;
import ru.welrarix.fogsofttimemanagement.api.TimeEntryActivityStorage;
import ru.welrarix.fogsofttimemanagement.api.dto.TimeEntryActivity;
import ru.welrarix.fogsofttimemanagement.helpers.DateTimeHelper;
import ru.welrarix.fogsofttimemanagement.helpers.SpinnerHelper;
import ru.welrarix.fogsofttimemanagement.models.RedmineIssue;
import ru.welrarix.fogsofttimemanagement.viewmodels.IssueTimerHolder;
import ru.welrarix.fogsofttimemanagement.viewmodels.ViewHolder;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Класс для заполнения полей в режиме редактирования задач
 */
public class TimeEntryEditHandler {
    private ViewHolder _holder;
    private IssueTimerHolder _issueTimerHolder;
    /**
     * The instance that fetches the activities is also used for name lookups in the fetch
     * callback.
     */
    private TimeEntryActivityStorage _activityStorage;
    private Context _context;

    public TimeEntryEditHandler(Context context, ViewHolder holder, IssueTimerHolder issueTimerHolder) {
        _context = context;
        _holder = holder;
        _issueTimerHolder = issueTimerHolder;
        _activityStorage = new TimeEntryActivityStorage();
    }

    public void toggleTimeEntryEditMode() {
        // The holder's open flag, not the view, decides the direction; it is flipped before the
        // form is filled or hidden.
        if (!_issueTimerHolder.isOpen()) {
            _issueTimerHolder.setIsOpen(true);
            setHolderValues();
        } else {
            RedmineIssue issue = _issueTimerHolder.get_issue();
            _issueTimerHolder.setIsOpen(false);
            _holder.hideTimeEntryForm(_context);
            // The form is written back before the number label is set, so the label shows the
            // number as edited in the form.
            setRedmineIssueValues(issue);
            _holder.issueNumberTextView.setText("#" + issue.getNumber());
        }
    }

    private void setHolderValues() {
        final RedmineIssue issue = _issueTimerHolder.get_issue();
        _holder.showTimeEntryForm(_context);

        // The spinner stays hidden behind the loading text until activities arrive; if the request
        // fails, it stays hidden, the loading text goes and a message says why.
        _holder.activitySpinner.setVisibility(View.GONE);
        _holder.loadText.setVisibility(View.VISIBLE);

        _holder.timeSpentEditText.setText(DateTimeHelper.formatTime(DateTimeHelper.millisecondsToHours(issue.getMillisecondsSpent()), false));
        _holder.issueNumberEditText.setText(String.valueOf(issue.getNumber()));
        // An issue with no saved date shows today's date.
        _holder.dateEditText.setText(DateTimeHelper.formatDate((issue.getSpendOn() == null) ? Calendar.getInstance().getTime() : issue.getSpendOn()));
        _holder.commentEditText.setText(issue.getComment());

        final RequestMaker requestMaker = new RequestMaker(_context);
        _activityStorage
                .getActivitiesAsync(requestMaker)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TimeEntryActivity>() {
                    @Override
                    public void call(TimeEntryActivity timeEntryActivity) {
                        SpinnerHelper.fillSpinnerWithActivities(timeEntryActivity, _context, _holder.activitySpinner);
                        // indexOf compares by reference, because TimeEntryActivityValue does not
                        // override equals, so the selection relies on getActivityByName returning
                        // an element of this same array.
                        if (issue.getActivityName() != null && _activityStorage.getActivityByName(issue.getActivityName()) != null)
                            _holder.activitySpinner.setSelection(Arrays.asList(timeEntryActivity.TimeEntryActivities).indexOf(_activityStorage.getActivityByName(issue.getActivityName())));
                        // The spinner replaces the loading text only after it has been filled.
                        _holder.loadText.setVisibility(View.GONE);
                        _holder.activitySpinner.setVisibility(View.VISIBLE);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        _holder.activitySpinner.setVisibility(View.GONE);
                        _holder.loadText.setVisibility(View.GONE);
                        Toast.makeText(_context, requestMaker.parseError(throwable), Toast.LENGTH_LONG).show();
                    }
                });
    }

    public void setRedmineIssueValues(RedmineIssue issue) {
        // Each field is copied as text; setNumber takes the raw string from the number field.
        issue.setNumber(_holder.issueNumberEditText.getText().toString());
        issue.setComment(_holder.commentEditText.getText().toString());
        // Before the activities load, the spinner may have no selection; the issue then keeps its
        // previous activity name.
        Object activity = _holder.activitySpinner.getSelectedItem();
        if (activity != null)
            issue.setActivityName(activity.toString());
        // A date the formatter cannot parse is replaced by the current moment.
        try {
            issue.setSpendOn(DateTimeHelper.getFormatter().parse(_holder.dateEditText.getText().toString()));
        } catch (ParseException e) {
            issue.setSpendOn(new Date());
        }
    }
}
