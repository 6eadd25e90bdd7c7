/*
 * Holds the views of one list row, looked up once by id when the holder is built, so later binding
 * code reads the public fields instead of searching the view tree again. Its two methods animate
 * the time entry form between a target of -320 dp and 0 dp through ExpandAnimation, stopping any
 * running animation on the form first.
 */
package ru.welrarix.fogsofttimemanagement.viewmodels;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ru.welrarix.fogsofttimemanagement.R;
import ru.welrarix.fogsofttimemanagement.animation.ExpandAnimation;
import ru.welrarix.fogsofttimemanagement.helpers.DimensionsHelper;

/**
 * Cache class for RecyclerView's ViewHolder subclasses
 */

public class ViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Every field is final and set only in the constructor, so the references stay fixed for the
     * life of the holder.
     */
    public final TextView issueNumberTextView;
    public final TextView issueTitleTextView;
    public final TextView timeSpentTextView;
    public final ImageButton toggleIssueStateButton;
    public final LinearLayout timeEntryForm;
    public final EditText timeSpentEditText;
    public final EditText issueNumberEditText;
    public final EditText dateEditText;
    public final ImageButton editTimeEntryButton;
    public final LinearLayout issueInfoLayout;
    public final Button submitButton;
    public final EditText commentEditText;
    public final Spinner activitySpinner;
    public final TextView loadText;

    /**
     * findViewById returns null when an id is not in itemView's hierarchy, so any field can be
     * null for a layout that lacks that view. A view of another type fails at the cast with
     * ClassCastException.
     */
    public ViewHolder(View itemView) {
        super(itemView);
        this.issueNumberTextView = (TextView) itemView.findViewById(R.id.number_text_view);
        this.issueTitleTextView = (TextView) itemView.findViewById(R.id.title_text_view);
        this.timeSpentTextView = (TextView) itemView.findViewById(R.id.time_spent_text_view);
        this.toggleIssueStateButton = (ImageButton) itemView.findViewById(R.id.toggle_issue_state_button);
        this.timeEntryForm = (LinearLayout) itemView.findViewById(R.id.time_entry_form);
        this.timeSpentEditText = (EditText) itemView.findViewById(R.id.time_spent_edit_text);
        this.issueNumberEditText = (EditText) itemView.findViewById(R.id.issue_number_edit_text);
        this.dateEditText = (EditText) itemView.findViewById(R.id.date_edit_text);
        this.editTimeEntryButton = (ImageButton) itemView.findViewById(R.id.edit_time_entry_button);
        this.issueInfoLayout = (LinearLayout) itemView.findViewById(R.id.issue_info_layout);
        this.submitButton = (Button) itemView.findViewById(R.id.submit_time_entry_button);
        this.commentEditText = (EditText) itemView.findViewById(R.id.comment_edit_text);
        this.activitySpinner = (Spinner) itemView.findViewById(R.id.issue_activity_spinner);
        this.loadText = (TextView) itemView.findViewById(R.id.load_text);
    }

    /**
     * The target is -320 dp converted for the given context. clearAnimation first drops a
     * showTimeEntryForm animation that is still running, so the two never act on the form at once.
     */
    public void hideTimeEntryForm(Context context) {
        int collapsedHeight = DimensionsHelper.dpToPix(context, -320);
        this.timeEntryForm.clearAnimation();
        this.timeEntryForm.startAnimation(new ExpandAnimation(this.timeEntryForm, collapsedHeight, 250));
    }

    /**
     * Mirrors hideTimeEntryForm with a target of 0 dp and the same 250 argument, so opening and
     * closing the form run alike.
     */
    public void showTimeEntryForm(Context context) {
        int expandedHeight = DimensionsHelper.dpToPix(context, 0);
        this.timeEntryForm.clearAnimation();
        this.timeEntryForm.startAnimation(new ExpandAnimation(this.timeEntryForm, expandedHeight, 250));
    }
}
