/*
 * Shows issues in a searchable list and reports the tapped one to an IssueChooser. The full array
 * stays unchanged while a second list holds the rows currently shown. filter rebuilds that list
 * from the array, and row binding, item count and clicks all read from it.
 */
package ru.welrarix.fogsofttimemanagement.viewmodels;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import ru.welrarix.fogsofttimemanagement.IssueChooser;
import ru.welrarix.fogsofttimemanagement.R;
import ru.welrarix.fogsofttimemanagement.api.dto.issues.Issue;

public class ChooseIssueListAdapter extends RecyclerView.Adapter<ChooseIssueListAdapter.ViewHolder>{
    private Issue[] mIssues;
    /**
     * The rows on screen. It starts as a copy of every issue and is refilled by filter.
     */
    private ArrayList<Issue> mIssuesCopy;
    private IssueChooser mIssueChooser;

    public ChooseIssueListAdapter(Issue[] issues, IssueChooser issueChooser) {
        this.mIssues = issues;
        this.mIssuesCopy = new ArrayList<>(Arrays.asList(this.mIssues));
        this.mIssueChooser = issueChooser;
    }

    @Override
    public ChooseIssueListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.choose_issue_list_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ChooseIssueListAdapter.ViewHolder holder, int position) {
        if (position >= 0 && position <= mIssues.length - 1) {
            // Positions index the filtered list, not the full array.
            Issue issue = mIssuesCopy.get(position);

            holder.mIssueNumber.setText("#" + issue.id);
            holder.mIssueTitle.setText(issue.title);
            holder.mProjectTitle.setText(issue.project.name);
        }
    }

    /**
     * A null or empty query restores all issues. Otherwise matching is case-insensitive on id and
     * title, and the whole list is redrawn afterwards.
     */
    public void filter(String query) {
        mIssuesCopy.clear();
        if (query == null || query.isEmpty()) {
            mIssuesCopy.addAll(Arrays.asList(mIssues));
        } else {
            mIssuesCopy.clear();
            String s = query.toLowerCase();
            for (Issue i : mIssues) {
                // Id and lowercased title are joined with "|". So "12" matches id 112 or any title
                // containing 12, and "5|fix" matches an id ending in 5 whose title starts with
                // "fix". Each title must be non-null.
                String toSearch = String.valueOf(i.id) + "|" + i.title.toLowerCase();
                if (toSearch.contains(s)) {
                    mIssuesCopy.add(i);
                }
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.mIssuesCopy.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mIssueTitle;
        private TextView mIssueNumber;
        private TextView mProjectTitle;

        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            mIssueTitle = (TextView)itemView.findViewById(R.id.choose_issue_list_title);
            mIssueNumber = (TextView)itemView.findViewById(R.id.choose_issue_list_number);
            mProjectTitle = (TextView)itemView.findViewById(R.id.choose_issue_list_project_title);
        }

        @Override
        public void onClick(View v) {
            // Hands over the issue from the filtered list at the row's current position.
            mIssueChooser.onIssueChosen(mIssuesCopy.get(getAdapterPosition()));
        }
    }
}
