package ru.welrarix.fogsofttimemanagement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.welrarix.fogsofttimemanagement.models.IssueState;
import ru.welrarix.fogsofttimemanagement.models.RedmineIssue;
import ru.welrarix.fogsofttimemanagement.viewmodels.IssueListAdapter;

@RunWith(RobolectricTestRunner.class)
public class IssueChooserTest {
    private FakeRedmine redmine;

    @Before
    public void setUp() throws Exception {
        redmine = new FakeRedmine();
    }

    @After
    public void tearDown() {
        redmine.close();
    }

    @Test
    public void choosingAFilteredIssuePutsItOnTheMainScreen() throws Exception {
        redmine.pointAppAtIt(RuntimeEnvironment.getApplication(), "adminadmin");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.add_issue_button).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;

        IssueChooser chooser = Robolectric.buildActivity(IssueChooser.class, request).setup().get();
        final RecyclerView list = (RecyclerView) chooser.findViewById(R.id.choose_issue_list);
        FakeRedmine.await(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
        EditText search = (EditText) chooser.findViewById(R.id.search_edit_text);
        search.setText("RELEASE");
        assertEquals(1, list.getAdapter().getItemCount());
        search.setText("");
        assertEquals(3, list.getAdapter().getItemCount());
        search.setText("release");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("Demo", ((TextView) row.itemView.findViewById(R.id.choose_issue_list_project_title)).getText().toString());
        row.itemView.performClick();

        assertEquals(true, chooser.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        RedmineIssue added = ((IssueListAdapter) ((RecyclerView) main.findViewById(R.id.issue_list)).getAdapter()).getItems().get(0);
        assertEquals("2", added.getNumber());
        assertEquals("Write release notes", added.getTitle());
        assertEquals(IssueState.Paused, added.getState());
        assertEquals(0, added.getMillisecondsSpent());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
    }

    @Test
    public void refusedRequestShowsWhy() throws Exception {
        redmine.pointAppAtIt(RuntimeEnvironment.getApplication(), "wrong");
        final IssueChooser chooser = Robolectric.buildActivity(IssueChooser.class).setup().get();
        FakeRedmine.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(chooser.getString(R.string.http401), ShadowToast.getTextOfLatestToast());
    }
}
