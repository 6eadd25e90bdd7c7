/*
 * Shows the issues being timed, each wrapped in an IssueTimerHolder that owns its timer and form
 * state. Binding a row sets the time, number, title and a play or pause icon. It also slides the
 * time entry form in or out with a bottom margin and wires the state toggle, time and date
 * pickers, edit toggle and submit. A submit callback or a swipe removes the row, and the swipe
 * offers a Snackbar undo. startCounterForActiveIssues starts the timers of running issues, and
 * removeCallbacks stops all of them.
 */
package ru.welrarix.fogsofttimemanagement.viewmodels;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import ru.welrarix.fogsofttimemanagement.R;
import ru.welrarix.fogsofttimemanagement.handlers.ChangeIssueStateButtonClickHandler;
import ru.welrarix.fogsofttimemanagement.handlers.SubmitIssueButtonClickHandler;
import ru.welrarix.fogsofttimemanagement.handlers.TimeEntryEditHandler;
import ru.welrarix.fogsofttimemanagement.helpers.DateTimeHelper;
import ru.welrarix.fogsofttimemanagement.helpers.DimensionsHelper;
import ru.welrarix.fogsofttimemanagement.models.IssueState;
import ru.welrarix.fogsofttimemanagement.models.RedmineIssue;

import rx.functions.Action1;

public class IssueListAdapter extends RecyclerView.Adapter<ViewHolder> {
    /**
     * One holder per row, in display order. Each holder's timer keeps ticking while its row is off
     * screen.
     */
    private ArrayList<IssueTimerHolder> holders = new ArrayList<IssueTimerHolder>();
    private Activity context;

    public IssueListAdapter(Activity context, ArrayList<RedmineIssue> issues) {
        this.context = context;

        for (RedmineIssue issue : issues) holders.add(new IssueTimerHolder(this, issue));
    }

    public ArrayList<IssueTimerHolder> getTimeHolders() {
        return holders;
    }

    /**
     * Keeps an issue in progress at the top: the new issue goes first if row 0 is paused,
     * otherwise second. For [A in progress, B paused], adding C gives [A, C, B].
     */
    public void addNewIssue(RedmineIssue newIssue){
        if (holders.size() > 0) {
            holders.add(holders.get(0).get_issue().getState() == IssueState.Paused ? 0 : 1, new IssueTimerHolder(this, newIssue));
        } else {
            holders.add(new IssueTimerHolder(this, newIssue));
        }
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.issue_list_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        final IssueTimerHolder issueTimerHolder = holders.get(position);
        if (issueTimerHolder != null) {
            final RedmineIssue issue = issueTimerHolder.get_issue();

            // A -320dp bottom margin pulls the form out of sight under the row, and 0 shows it;
            // the holder's isOpen picks which.
            int marginCollapsed = DimensionsHelper.dpToPix(context, -320);
            int marginExpanded = DimensionsHelper.dpToPix(context, 0);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewHolder.timeEntryForm.getLayoutParams();
            params.bottomMargin = !holders.get(position).isOpen ? marginCollapsed : marginExpanded;
            viewHolder.timeEntryForm.setLayoutParams(params);

            // Until the timer's first tick or stop, its elapsed value is 0, so the issue's
            // starting milliseconds are shown instead.
            if(issueTimerHolder.get_timer().GetElapsed() != 0){
                viewHolder.timeSpentTextView.setText(DateTimeHelper.getTimeString(issueTimerHolder.get_timer().GetElapsed()));
            }else{
                viewHolder.timeSpentTextView.setText(DateTimeHelper.getTimeString(issueTimerHolder.get_timer().GetInitialElapsed()));
            }
            viewHolder.issueNumberTextView.setText("#" + issue.getNumber());
            viewHolder.issueTitleTextView.setText(issue.getTitle());

            //Checking the state of Redmine issue and changing the button icon and time entry availability
            if (issue.getState() == IssueState.InProgress) {
                // While the issue is running, the edit button is hidden and the info row is
                // disabled, so the entry form cannot be opened. A paused issue gets both back.
                viewHolder.toggleIssueStateButton.setImageResource(R.drawable.pause_button_states);
                viewHolder.editTimeEntryButton.setVisibility(View.INVISIBLE);
                viewHolder.issueInfoLayout.setEnabled(false);
            } else {
                viewHolder.toggleIssueStateButton.setImageResource(R.drawable.play_button_states);
                viewHolder.editTimeEntryButton.setVisibility(View.VISIBLE);
                viewHolder.issueInfoLayout.setEnabled(true);
            }

            //Assigning actions to buttons' clicks
            viewHolder.toggleIssueStateButton.setOnClickListener(new ChangeIssueStateButtonClickHandler(context, this, issueTimerHolder, viewHolder));

            // Tapping the time field opens a picker, and its choice is written back as HH:mm; the
            // issue's milliseconds are not changed here.
            viewHolder.timeSpentEditText.setOnClickListener(new View.OnClickListener() {
                private TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        viewHolder.timeSpentEditText.setText(DateTimeHelper.formatTime(hourOfDay, minute));
                    }
                };
                @Override
                public void onClick(View v) {
                    // The picker opens at the time spent, split through the H.MM form: 5,400,000
                    // ms gives 1.30, which becomes 1 hour and 30 minutes, shown in 24-hour mode.
                    double spent = DateTimeHelper.millisecondsToHours(issue.getMillisecondsSpent());
                    TimePickerDialog tpd = new TimePickerDialog(context, timeListener, DateTimeHelper.getTrunkHours(spent), DateTimeHelper.getMinutes(spent), true);
                    tpd.show();
                }
            });
            viewHolder.dateEditText.setOnClickListener(new View.OnClickListener() {
                private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar c = Calendar.getInstance();
                        // monthOfYear is zero-based like Calendar's month field, so it passes
                        // through unchanged.
                        c.set(year, monthOfYear, dayOfMonth);
                        viewHolder.dateEditText.setText(DateTimeHelper.formatDate(c.getTime()));
                    }
                };
                @Override
                public void onClick(View v) {
                    // The date picker always opens on today.
                    Calendar c = Calendar.getInstance();
                    new DatePickerDialog(context, dateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
                }
            });
            // Shared by the edit button and the info row; the keyboard is hidden before the form
            // toggles.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    new TimeEntryEditHandler(context, viewHolder, issueTimerHolder).toggleTimeEntryEditMode();
                }
            };
            viewHolder.editTimeEntryButton.setOnClickListener(listener);
            viewHolder.issueInfoLayout.setOnClickListener(listener);
            // When the submit handler calls back, the row's timer is stopped and the row is
            // removed.
            viewHolder.submitButton.setOnClickListener(new SubmitIssueButtonClickHandler(context, viewHolder, new Action1<String>() {
                @Override
                public void call(String str) {
                    Toast.makeText(context, R.string.issue_logged, Toast.LENGTH_LONG).show();
                    // Stopping first removes the timer's pending ticks before the holder leaves
                    // the list.
                    issueTimerHolder.get_timer().stop();
                    // The bound position goes stale when an earlier row is removed, so the current
                    // index is the one announced.
                    int index = holders.indexOf(issueTimerHolder);
                    holders.remove(issueTimerHolder);
                    InputMethodManager imm = (InputMethodManager)context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    // The keyboard is closed against the form's number field before the row
                    // disappears.
                    imm.hideSoftInputFromWindow(viewHolder.issueNumberEditText.getWindowToken(), 0);
                    IssueListAdapter.this.notifyItemRemoved(index);
                }
            }));
        }
    }

    /**
     * Does nothing when no view in the activity has focus.
     */
    private void hideKeyboard() {
        View view = context.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returns a new list of the issues in display order; the issue objects themselves are the same
     * ones the holders use.
     */
    public ArrayList<RedmineIssue> getItems(){
        ArrayList<RedmineIssue> items = new ArrayList<>();
        for(IssueTimerHolder i: this.holders)
            items.add(i.get_issue());
        return items;
    }

    /**
     * Calls stop on every holder's timer, running or not, so no tick stays posted.
     */
    public void removeCallbacks(){
        for(IssueTimerHolder i: this.holders)
            i.get_timer().stop();
    }

    /**
     * Only InProgress issues are started, and start counts again from each timer's initial
     * milliseconds.
     */
    public void startCounterForActiveIssues(){
        for(IssueTimerHolder i: this.holders){
            if(i.get_issue().getState() == IssueState.InProgress) {
                i.get_timer().start();
            }
        }
    }

    @Override
    public int getItemCount() {
        return holders.size();
    }

    /**
     * The item is removed at once. Undo puts the same holder back at its old index and scrolls to
     * it; once the Snackbar goes without undo, the holder's timer is stopped.
     */
    public void pendingRemoval(RecyclerView.ViewHolder viewHolder,  final RecyclerView issueList) {

        // Position and holder are captured before removal because the undo and dismiss callbacks
        // need them later.
        final int adapterPosition = viewHolder.getAdapterPosition();
        final IssueTimerHolder holder = holders.get(adapterPosition);

        Snackbar snackbar = Snackbar.make(issueList,  context.getString(R.string.issue_deleted), Snackbar.LENGTH_LONG)
            .setAction( context.getString(R.string.undo_upper), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //undoDelete
                    holders.add(adapterPosition, holder);
                    IssueListAdapter.this.notifyItemInserted(adapterPosition);
                    // Scrolls so that the restored row is visible.
                    issueList.scrollToPosition(adapterPosition);
                }
            })
            .addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar transientBottomBar, int event) {
                    // Without undo the removal is final, so the timer stops ticking for it.
                    if (event != DISMISS_EVENT_ACTION) holder.get_timer().stop();
                }
            });

        snackbar.show();
        // The row leaves the list right after the Snackbar shows, and only undo brings it back.
        holders.remove(adapterPosition);
        this.notifyItemRemoved(adapterPosition);
    }
}
