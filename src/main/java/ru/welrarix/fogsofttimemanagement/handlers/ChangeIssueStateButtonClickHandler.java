/*
 * Click listener for an issue's play/pause button. onClick first stops and pauses every running
 * issue timer. If the clicked issue had been paused, it then saves the issue's open edit form into
 * the issue and starts or resumes its timer; otherwise it leaves the issue paused. Finally the
 * clicked holder moves to the top of the adapter's list.
 */
package ru.welrarix.fogsofttimemanagement.handlers;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.Collections;

import ru.welrarix.fogsofttimemanagement.R;
import ru.welrarix.fogsofttimemanagement.models.IssueState;
import ru.welrarix.fogsofttimemanagement.models.RedmineIssue;
import ru.welrarix.fogsofttimemanagement.viewmodels.IssueListAdapter;
import ru.welrarix.fogsofttimemanagement.viewmodels.IssueTimerHolder;
import ru.welrarix.fogsofttimemanagement.viewmodels.ViewHolder;

/**
 * Обработчик для кнопки изменения состояния задачи
 */
public class ChangeIssueStateButtonClickHandler implements View.OnClickListener {
    private IssueListAdapter _adapter;
    private Context _context;
    private ViewHolder _holder;
    private IssueTimerHolder _issueTimerHolder;

    public ChangeIssueStateButtonClickHandler(Context context, IssueListAdapter adapter, IssueTimerHolder issueTimerHolder, ViewHolder holder) {
        _issueTimerHolder = issueTimerHolder;
        _holder = holder;
        _adapter = adapter;
        _context = context;
    }

    @Override
    public void onClick(View v) {
        ArrayList<IssueTimerHolder> issueTimerHolders = _adapter.getTimeHolders();
        ImageButton b = (ImageButton) v;
        RedmineIssue issue = _issueTimerHolder.get_issue();
        // This is read before the loop, which marks running issues Paused; read after it, a
        // running issue would look paused and be restarted instead of stopped.
        boolean currentIssuePaused = (issue.getState() == IssueState.Paused);

        // Останавливаем таймеры всех активных задач
        for (int i = 0; i < issueTimerHolders.size(); i++) {
            IssueTimerHolder h = issueTimerHolders.get(i);
            if (!h.get_timer().IsInActiveState())
                continue;
            h.get_timer().stop();
            h.get_issue().setState(IssueState.Paused);
            _adapter.notifyItemChanged(i);
        }

        if (currentIssuePaused) {
            // An open edit form is closed and its fields are copied into the issue before timing
            // starts.
            if (_issueTimerHolder.isOpen()) {
                _issueTimerHolder.setIsOpen(false);
                _holder.hideTimeEntryForm(_context);
                (new TimeEntryEditHandler(_context, _holder, _issueTimerHolder)).setRedmineIssueValues(issue);
            }
            // Если задача была неактивной, то меняем изображение на "плэй" и запускаем таймер
            b.setImageResource(R.drawable.play_button_states);
            for (IssueTimerHolder i : issueTimerHolders) {
                i.get_issue().setState(IssueState.Paused);
            }
            issue.setTimerExecDateToCurrent();
            issue.setState(IssueState.InProgress);

            // A timer that has run before resumes so its elapsed time carries on; a fresh one
            // starts.
            if (_issueTimerHolder.get_timer().IsInitialized())
                _issueTimerHolder.get_timer().resume();
            else
                _issueTimerHolder.get_timer().start();
        } else {
            // Иначе ее состояние меняется с "плэй" на "стоп"
            b.setImageResource(R.drawable.pause_button_states);
            // No timer call is needed here: the loop has already stopped this issue's timer if it
            // was active.
            issue.setState(IssueState.Paused);
        }

        // Перемещаем задачу в начало списка
        int index = issueTimerHolders.indexOf(_issueTimerHolder);
        _adapter.notifyItemRangeChanged(0, issueTimerHolders.size());
        // Removing, appending and rotating by one puts the holder at index 0 and keeps the rest in
        // order: with B at index 1 in [A, B, C], the steps give [A, C], then [A, C, B], then [B,
        // A, C].
        issueTimerHolders.remove(index);
        issueTimerHolders.add(_issueTimerHolder);
        Collections.rotate(issueTimerHolders, 1);
        _adapter.notifyItemMoved(index, 0);
    }
}
