package com.minobex.landabex.base;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minobex.landabex.AppTest;
import com.minobex.landabex.R;
import com.minobex.landabex.login.LoginActivity;

import landabex.host.Host;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** HttpManager's replies reach the screens through BaseFragment's handlers. */
public class HttpManagerTest extends AppTest {

    @Test
    public void replyFillsTheScreenAndFlaggedReplySendsToLogin() {
        startToIndex();
        click(R.id.index_tab_profile_layout);
        click(R.id.profile_message);
        // err 0: the reply is parsed as MessageListResponse and its rows shown.
        ListView list = ((PullToRefreshListView) view(R.id.message_list_list)).getRefreshableView();
        // More than the headers plus one child, so the row clicked below exists and holds a
        // message.
        waitFor(() -> list.getChildCount() > list.getHeaderViewsCount() + 1);
        assertTrue(Host.screenText().contains("第一次月考成绩已发布"));
        // Opening one reports it read; nobody is logged in, so the reply is flagged (err 2).
        list.getChildAt(list.getHeaderViewsCount()).performClick();
        // Nobody is logged in, so reporting the message read is answered with err 2, and
        // BaseFragment sends the user to LoginActivity.
        waitFor(() -> top() instanceof LoginActivity);
    }
}
