package ru.welrarix.fogsofttimemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import ru.welrarix.fogsofttimemanagement.helpers.DateTimeHelper;
import ru.welrarix.fogsofttimemanagement.models.IssueState;
import ru.welrarix.fogsofttimemanagement.models.RedmineIssue;
import ru.welrarix.fogsofttimemanagement.viewmodels.IssueListAdapter;
import ru.welrarix.fogsofttimemanagement.viewmodels.ViewHolder;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private FakeRedmine redmine;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        redmine = new FakeRedmine();
        start(null);
        redmine.pointAppAtIt(activity, "adminadmin");
    }

    @After
    public void tearDown() {
        redmine.close();
    }

    private void start(Bundle savedState) {
        controller = Robolectric.buildActivity(MainActivity.class);
        controller = (savedState == null) ? controller.setup() : controller.setup(savedState);
        activity = controller.get();
    }

    /** Adds an issue as IssueChooser hands it back. */
    private void addIssue(String number, String title) {
        activity.findViewById(R.id.add_issue_button).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        RedmineIssue issue = new RedmineIssue(number, title, null, IssueState.Paused, 0);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(MainActivity.EXTRA_ISSUE, issue));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.issue_list);
    }

    private IssueListAdapter adapter() {
        return (IssueListAdapter) list().getAdapter();
    }

    private ViewHolder row(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return (ViewHolder) list().findViewHolderForAdapterPosition(position);
    }

    private ViewHolder addIssueAndOpenForm() throws Exception {
        addIssue("2", "Write release notes");
        // 2 h 29 min, as the timer writes it: 2.29 - 2 times 100 is just under 29 in double.
        adapter().getItems().get(0).setMillisecondsSpent(8_940_000);
        row(0).editTimeEntryButton.performClick();
        final ViewHolder row = row(0);
        FakeRedmine.await(() -> row.activitySpinner.getVisibility() == View.VISIBLE);
        return row;
    }

    @Test
    public void startShowsAnEmptyListAndOpensTheChooserAndSettings() {
        assertEquals(0, adapter().getItemCount());
        activity.findViewById(R.id.add_issue_button).performClick();
        assertEquals(IssueChooser.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void toggleRunsOneTimerAtATimeAndMovesItToTheTop() throws Exception {
        addIssue("1", "Fix login page");
        addIssue("2", "Write release notes");
        assertEquals("#1", row(1).issueNumberTextView.getText().toString());

        row(1).toggleIssueStateButton.performClick();
        FakeRedmine.runFor(1500);
        assertEquals("#1", row(0).issueNumberTextView.getText().toString());
        assertEquals("00:00:01", row(0).timeSpentTextView.getText().toString());

        row(1).toggleIssueStateButton.performClick();
        FakeRedmine.runFor(1500);
        assertEquals("2", adapter().getItems().get(0).getNumber());
        assertEquals(IssueState.InProgress, adapter().getItems().get(0).getState());
        assertEquals(IssueState.Paused, adapter().getItems().get(1).getState());
        assertEquals("00:00:01", row(0).timeSpentTextView.getText().toString());
        assertEquals("00:00:01", row(1).timeSpentTextView.getText().toString());
    }

    @Test
    public void formFillsFromTheIssueAndKeepsEditsWhenClosed() throws Exception {
        ViewHolder row = addIssueAndOpenForm();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, ((ViewGroup.MarginLayoutParams) row.timeEntryForm.getLayoutParams()).bottomMargin);
        assertEquals("02:29", row.timeSpentEditText.getText().toString());
        assertEquals("2", row.issueNumberEditText.getText().toString());
        assertEquals(DateTimeHelper.formatDate(Calendar.getInstance().getTime()), row.dateEditText.getText().toString());
        assertEquals("Development", row.activitySpinner.getSelectedItem());

        row.timeSpentEditText.performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(1, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("01:30", row.timeSpentEditText.getText().toString());
        row.dateEditText.performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(2026, Calendar.MARCH, 5);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05.03.2026", row.dateEditText.getText().toString());

        row.commentEditText.setText("notes");
        row.activitySpinner.setSelection(0);
        row.editTimeEntryButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(((ViewGroup.MarginLayoutParams) row.timeEntryForm.getLayoutParams()).bottomMargin < 0);
        RedmineIssue issue = adapter().getItems().get(0);
        assertEquals("notes", issue.getComment());
        assertEquals("Design", issue.getActivityName());
        assertEquals("05.03.2026", DateTimeHelper.formatDate(issue.getSpendOn()));
    }

    private static int volleyThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && thread instanceof com.android.volley.NetworkDispatcher) count++;
        }
        return count;
    }

    private void swipe(int position) {
        View item = row(position).itemView;
        long time = SystemClock.uptimeMillis();
        float y = item.getTop() + 20;
        list().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 40; x <= 300; x += 20) {
            list().dispatchTouchEvent(MotionEvent.obtain(time, time + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list().dispatchTouchEvent(MotionEvent.obtain(time, time + 400, MotionEvent.ACTION_UP, 300, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void submitLogsTheTimeAndRemovesTheIssue() throws Exception {
        final int threadsBefore = volleyThreads();
        ViewHolder row = addIssueAndOpenForm();
        row.timeSpentEditText.setText("01:30");
        row.dateEditText.setText("05.03.2026");
        row.commentEditText.setText("release notes");
        row.submitButton.performClick();
        FakeRedmine.await(() -> adapter().getItemCount() == 0);
        assertEquals(activity.getString(R.string.issue_logged), ShadowToast.getTextOfLatestToast());
        assertEquals("{\"time_entry\":{\"issue_id\":2,\"spent_on\":\"2026-03-05\",\"hours\":1.5,"
                + "\"activity_id\":9,\"comments\":\"release notes\"}}", redmine.lastPostBody);
        // Each request's Volley queue stops its threads once the answer is in.
        FakeRedmine.await(() -> volleyThreads() <= threadsBefore);
    }

    @Test
    public void submitAfterASwipeTakesOffTheRowItLogged() throws Exception {
        addIssue("1", "Fix login page");
        addIssue("2", "Write release notes");
        addIssue("3", "Speed up search");
        swipe(0);
        row(0).editTimeEntryButton.performClick();
        final ViewHolder row = row(0);
        FakeRedmine.await(() -> row.activitySpinner.getVisibility() == View.VISIBLE);
        row.submitButton.performClick();
        FakeRedmine.await(() -> adapter().getItemCount() == 1);
        assertEquals("#1", row(0).issueNumberTextView.getText().toString());
    }

    @Test
    public void submitShowsWhyAnEntryIsRefused() throws Exception {
        final ViewHolder row = addIssueAndOpenForm();
        row.issueNumberEditText.setText("");
        row.submitButton.performClick();
        assertEquals(activity.getString(R.string.issue_number_requred), ShadowToast.getTextOfLatestToast());
        assertNull(redmine.lastPostBody);

        row.issueNumberEditText.setText("99");
        row.submitButton.performClick();
        FakeRedmine.await(() -> row.submitButton.isEnabled());
        assertEquals(activity.getString(R.string.http422), ShadowToast.getTextOfLatestToast());
        assertEquals(1, adapter().getItemCount());
    }

    @Test
    public void swipeRemovesTheIssueAndUndoPutsItBack() {
        addIssue("2", "Write release notes");
        swipe(0);
        assertEquals(0, adapter().getItemCount());

        View undo = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action);
        assertEquals(activity.getString(R.string.undo_upper), ((android.widget.TextView) undo).getText().toString());
        undo.performClick();
        assertEquals(1, adapter().getItemCount());
    }

    @Test
    public void runningIssueCountsTheTimeAwayAndSurvivesRecreation() throws Exception {
        addIssue("1", "Fix login page");
        addIssue("2", "Write release notes");
        row(0).toggleIssueStateButton.performClick();
        FakeRedmine.runFor(1200);

        controller.pause().stop();
        Bundle state = new Bundle();
        controller.saveInstanceState(state).destroy();
        Thread.sleep(1500);
        start(state);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, adapter().getItemCount());
        assertEquals(IssueState.InProgress, adapter().getItems().get(0).getState());
        assertEquals("00:00:02", row(0).timeSpentTextView.getText().toString());
        assertEquals("Fix login page", row(1).issueTitleTextView.getText().toString());
        assertEquals(IssueState.Paused, adapter().getItems().get(1).getState());
    }
}
