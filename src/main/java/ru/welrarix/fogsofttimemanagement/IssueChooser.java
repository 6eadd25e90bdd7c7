package ru.welrarix.fogsofttimemanagement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import ru.welrarix.fogsofttimemanagement.api.IssuesRetriever;
import ru.welrarix.fogsofttimemanagement.api.RequestMaker;
import ru.welrarix.fogsofttimemanagement.api.dto.issues.Issue;
import ru.welrarix.fogsofttimemanagement.models.IssueState;
import ru.welrarix.fogsofttimemanagement.models.RedmineIssue;
import ru.welrarix.fogsofttimemanagement.viewmodels.ChooseIssueListAdapter;

import rx.functions.Action1;

/**
 * Lists the issues assigned to the user; the chosen one goes back to MainActivity as a new paused
 * issue.
 */
public class IssueChooser extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_chooser);
        final RecyclerView issueList = (RecyclerView) findViewById(R.id.choose_issue_list);
        issueList.setLayoutManager(new LinearLayoutManager(this));
        final EditText searchEditText = (EditText) findViewById(R.id.search_edit_text);

        final RequestMaker requestMaker = new RequestMaker(this);
        new IssuesRetriever().getUserIssuesAsync(requestMaker)
                .subscribe(new Action1<Issue[]>() {
                    @Override
                    public void call(Issue[] issues) {
                        final ChooseIssueListAdapter adapter = new ChooseIssueListAdapter(issues, IssueChooser.this);
                        issueList.setAdapter(adapter);
                        searchEditText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                adapter.filter(s.toString());
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Toast.makeText(IssueChooser.this, requestMaker.parseError(throwable), Toast.LENGTH_LONG).show();
                    }
                });
    }

    public void onIssueChosen(Issue issue) {
        RedmineIssue chosen = new RedmineIssue(String.valueOf(issue.id), issue.title, null, IssueState.Paused, 0);
        setResult(RESULT_OK, new Intent().putExtra(MainActivity.EXTRA_ISSUE, chosen));
        finish();
    }
}
