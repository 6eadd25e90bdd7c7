/*
 * Click listener that posts a time entry built from the form fields. The submit button is disabled
 * at the start and re-enabled on every exit path: a missing issue number, a failed request or a
 * completed one. The request runs on an IO thread and its results arrive on the main thread, where
 * the success string goes to the callback passed in.
 */
package ru.welrarix.fogsofttimemanagement.handlers;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.text.ParseException;
import java.util.Date;

import ru.welrarix.fogsofttimemanagement.R;
import ru.welrarix.fogsofttimemanagement.api.RequestMaker;
import ru.welrarix.fogsofttimemanagement.api.TimeEntryActivityStorage;
import ru.welrarix.fogsofttimemanagement.api.dto.TimeEntry;
import ru.welrarix.fogsofttimemanagement.api.dto.TimeEntryActivityValue;
import ru.welrarix.fogsofttimemanagement.api.dto.TimeEntryValue;
import ru.welrarix.fogsofttimemanagement.helpers.ButtonHelper;
import ru.welrarix.fogsofttimemanagement.helpers.DateTimeHelper;
import ru.welrarix.fogsofttimemanagement.viewmodels.ViewHolder;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SubmitIssueButtonClickHandler implements View.OnClickListener {
    private Context _context;
    private ViewHolder _viewHolder;
    /**
     * Called on the main thread with each result string of the POST.
     */
    private Action1<String> _onNextSubmit;


    public SubmitIssueButtonClickHandler(Context context, ViewHolder viewHolder, Action1<String> onNextSubmit) {
        _context = context;
        _viewHolder = viewHolder;
        _onNextSubmit = onNextSubmit;
    }

    @Override
    public void onClick(View v) {
        // Блокируем кнопку добавления до завершения отправки
        ButtonHelper.disableButton(_viewHolder.submitButton);
        TimeEntryValue timeEntryValue = new TimeEntryValue();
        timeEntryValue.Comment = _viewHolder.commentEditText.getText().toString();

        // Разбираем введённое время на часы и минуты
        int[] spendTime = DateTimeHelper.parseTimeInput(_viewHolder.timeSpentEditText.getText().toString());
        // parseTimeInput's result is read as hours at index 0 and minutes at index 1, which
        // getRedmineHours turns into the double Hours value.
        int hours = spendTime[0];
        int mins = spendTime[1];

        timeEntryValue.Hours = DateTimeHelper.getRedmineHours(hours, mins);
        String issueNum = _viewHolder.issueNumberEditText.getText().toString();

        // With an empty issue number nothing is sent; the toast and re-enable in the else branch
        // end the click.
        if (!issueNum.isEmpty()) {
            timeEntryValue.IssueId = Integer.parseInt(_viewHolder.issueNumberEditText.getText().toString());
            try {
                // A date the formatter cannot parse falls back to the current moment rather than
                // failing the submission.
                timeEntryValue.SpendOn = DateTimeHelper.getFormatter().parse(_viewHolder.dateEditText.getText().toString());
            } catch (ParseException e) {
                timeEntryValue.SpendOn = new Date();
            }

            Object activityName = _viewHolder.activitySpinner.getSelectedItem();

            // ActivityId stays null when nothing is selected or when no stored activity matches
            // the selected name.
            if (activityName != null) {
                TimeEntryActivityStorage activityStorage = new TimeEntryActivityStorage();
                TimeEntryActivityValue activity = activityStorage.getActivityByName(activityName.toString());
                if (activity != null) {
                    timeEntryValue.ActivityId = activity.Id;
                }
            }

            TimeEntry timeEntry = new TimeEntry();
            timeEntry.TimeEntry = timeEntryValue;

            final RequestMaker requestMaker = new RequestMaker(_context);
            // subscribeOn moves the network call off the UI thread; observeOn brings the callbacks
            // back to it so they can show toasts and touch the button.
            requestMaker.createTimeEntryPostRequest(timeEntry)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(_onNextSubmit, new Action1<Throwable>() {
                        // onError and onCompleted are exclusive terminal events in RxJava, so
                        // exactly one of these two handlers re-enables the button after a request.
                        @Override
                        public void call(Throwable throwable) {
                            Toast.makeText(_context, requestMaker.parseError(throwable), Toast.LENGTH_LONG).show();

                            // Разблокируем кнопку в любом случае
                            ButtonHelper.enableButton(_viewHolder.submitButton);
                        }
                    }, new Action0() {
                        @Override
                        public void call() {
                            // Разблокируем кнопку в любом случае
                            ButtonHelper.enableButton(_viewHolder.submitButton);
                        }
                    });
        } else {
            Toast.makeText(_context, R.string.issue_number_requred, Toast.LENGTH_SHORT).show();
            // Разблокируем кнопку в любом случае
            ButtonHelper.enableButton(_viewHolder.submitButton);
        }
    }
}
