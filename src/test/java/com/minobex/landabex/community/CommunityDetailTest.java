/*
 * Adds 21 comments to post 103, then opens it from the feed as another user and works through the
 * detail screen. It checks comment paging and that another's comment gives no delete dialog. It
 * checks that an empty send makes no request, and that a comment with a picked emoji is added to
 * the server's data and then deleted through a confirm dialog. A like raises the count, and the
 * praise list opens a member's page. Backing out to the feed must show the post's comment count
 * and the like.
 */
package com.minobex.landabex.community;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minobex.landabex.R;
import com.minobex.landabex.emojicon.emoji.Emojicon;

import landabex.host.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** A post opened from the feed: its comments paged, a comment with an emoji added and deleted, a like, the praise list; the feed row follows. */
public class CommunityDetailTest extends CommunityTestBase {

    @Test
    public void commentsPagedAddedDeletedLikedAndPraiseListShown() throws Exception {
        for (int i = 0; i < 21; i++) {
            api("createComment", "{\"userNo\":\"10001\",\"tcId\":103,\"content\":\"评论" + i + "\"}");
        }
        // Read from the server after the extra comments, so these counts include them and the
        // later checks are relative.
        int comments = detail().get("evalNum").getAsInt();
        int praises = detail().get("praiseNum").getAsInt();
        startToIndex();
        login("13800000002", "123456");
        click(R.id.index_tab_community_layout);
        ListView feedList = list(R.id.community_list_list);
        waitFor(() -> feedList.getAdapter() != null && feedList.getAdapter().getCount() > 2);
        tap(row(feedList, "科技馆"));
        waitFor(() -> top() instanceof CommunityDetailActivity);
        ListView lv = list(R.id.comment_list_list);
        CommentListAdapter adapter = (CommentListAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        // The first page holds 20 of the comments.
        waitFor(() -> adapter.getData() != null && adapter.getData().size() == 20);
        assertEquals("今天带孩子去了科技馆，收获满满！", text(R.id.community_detail_header_content));

        // the end of the comments loads the rest
        row(lv, lv.getCount() - 2);
        waitFor(() -> adapter.getData().size() == comments);
        assertEquals("没有更多吐槽了", ((PullToRefreshListView) view(R.id.comment_list_list)).getLoadMoreText().toString());

        // another's comment: no owner mark, no delete; an empty comment is refused before any request
        View other = row(lv, 1);
        assertEquals(View.GONE, other.findViewById(R.id.comment_item_own).getVisibility());
        Dialog before = ShadowDialog.getLatestDialog();
        other.performLongClick();
        Host.run(200);
        // No new dialog means the long press on another user's comment offered nothing.
        assertSame(before, ShadowDialog.getLatestDialog());
        int sent = server.calls("createComment");
        click(R.id.comment_list_comment_action);
        // The toast text, trailing space included, must match exactly, and the call count below
        // must be unchanged, so the check happens before any request.
        assertEquals("评论内容不能为空 ", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.calls("createComment"));

        // a comment with an emoji from the picker; the post's writer is marked as its owner
        type(R.id.comment_list_comment_ext, "好棒");
        click(R.id.comment_list_comment_emoji);
        GridView emojis = view(R.id.Emoji_GridView);
        emojis.performItemClick(emojis.getChildAt(0), 0, 0);
        String typed = text(R.id.comment_list_comment_ext);
        assertTrue(typed.contains("好棒") && typed.contains(Emojicon.DATA[0].getEmoji()));
        click(R.id.comment_list_comment_action);
        waitFor(() -> adapter.getData().size() == comments + 1);
        assertEquals(comments + 1, detail().get("evalNum").getAsInt());
        // The newest comment is first in the server's list, and it must hold the emoji text
        // exactly as typed.
        assertEquals(typed, detail().getAsJsonArray("comments").get(0).getAsJsonObject().get("content").getAsString());
        View mine = row(lv, 1);
        assertTrue(hasText(mine, typed));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.comment_item_own).getVisibility());
        assertEquals(String.valueOf(comments + 1), text(R.id.community_detail_header_action_comment_txt));

        // one's own comment is deleted by a long press and the confirm dialog
        mine.performLongClick();
        Host.run(200);
        Dialog confirm = ShadowDialog.getLatestDialog();
        tap(confirm.findViewById(R.id.common_alert_dialog_confirm));
        waitFor(() -> adapter.getData().size() == comments);
        assertEquals(comments, detail().get("evalNum").getAsInt());

        // like: the count and the praise list
        click(R.id.community_detail_header_action_love_click);
        // Waiting on the header's like count shows the like reached the screen; isPraise is then
        // read as userNo 10002.
        waitFor(() -> text(R.id.community_detail_header_action_love_txt).equals(String.valueOf(praises + 1)));
        assertEquals(1, detail().get("isPraise").getAsInt());
        assertEquals((praises + 1) + "人觉得很赞", text(R.id.community_detail_header_action_btv));
        click(R.id.community_detail_header_action_btv);
        ListView members = list(R.id.praise_member_list_lv);
        // The list gains one member, the user who just liked.
        waitFor(() -> rows(members) == praises + 1);
        assertEquals((praises + 1) + "人觉得很赞", text(R.id.praise_member_list_title));
        tap(row(members, "王老师"));
        waitFor(() -> Host.screenText().contains("王老师的吐槽"));

        // back in the feed, the row shows the new like and the comment count
        click(R.id.my_community_back);
        click(R.id.praise_member_list_back);
        click(R.id.comment_list_back);
        waitFor(() -> !(top() instanceof CommunityDetailActivity));
        View post = row(feedList, "科技馆");
        assertEquals(String.valueOf(comments), ((TextView) post.findViewById(R.id.community_list_item_action_comment_txt)).getText().toString());
        assertEquals(String.valueOf(praises + 1), ((TextView) post.findViewById(R.id.community_list_item_action_love_txt)).getText().toString());
        // The feed row must show the detail screen's changes, including the like icon's selected
        // state.
        assertTrue(post.findViewById(R.id.community_list_item_action_love_icon).isSelected());
    }

    /**
     * Rethrows any failure unchecked, so it can be called where checked exceptions are not
     * declared.
     */
    private static JsonObject detail() {
        try {
            return api("getCommunityDetail", "{\"userNo\":\"10002\",\"tcId\":103}").getAsJsonObject("data");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
