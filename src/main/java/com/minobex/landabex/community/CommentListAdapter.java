/*
 * Adapts a post's comment list to rows, showing a single placeholder row when the list is empty.
 * Each comment row shows the author's avatar, nick, time, an own-user mark and the text, prefixed
 * with a highlighted reply target when there is one. Taps on the row, avatar or name, and a long
 * press where allowed, go to the host through AdapterCallBack as reply, profile and delete
 * requests. setData swaps the list and by default refreshes the view.
 */
package com.minobex.landabex.community;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.mode.Comment;
import com.minobex.landabex.mode.User;
import com.minobex.landabex.utils.CommonUtil;

import java.util.Calendar;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {
    private List<Comment> mItems;
    LayoutInflater mInflater;
    AdapterCallBack mActionCallBack;
    /**
     * Row view types; getViewTypeCount returns 3 so both values stay below the count, as the list
     * view requires of view types.
     */
    public final int TYPE_EMPTY = 1;
    public final int TYPE_ITEM = 2;

    public interface AdapterCallBack {
        void onCommentClick(User toUser, Comment comment, int position);

        void onAvatarClick(String userId);

        void onDeleteClick(int commentId, int position);
    }

    public CommentListAdapter() {
        mInflater = LayoutInflater.from(BaseApplication.mContext);
    }

    @Override
    public int getCount() {
        // An empty or null list still yields one row, so the placeholder can be shown.
        return mItems == null || mItems.size() == 0 ? 1 : mItems.size();
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Only a non-null empty list yields TYPE_EMPTY. A null list is typed TYPE_ITEM; getItem
        // then returns null, so setConvertView binds nothing to that row.
        return mItems == null || mItems.size() != 0 ? TYPE_ITEM : TYPE_EMPTY;
    }

    public void setData(List<Comment> items) {
        setData(items, true);
    }

    public void setData(List<Comment> items, boolean isRefresh) {
        this.mItems = items;
        if (isRefresh)
            notifyDataSetChanged();
    }

    public List<Comment> getData() {
        return mItems;
    }

    @Override
    public Object getItem(int position) {
        return mItems == null ? null : mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        EmptyViewHolder emptyViewHolder = null;
        // The two types inflate different layouts, and the list view recycles a convertView only
        // into a row of the same type, so each branch can cast its own holder from the tag.
        switch (getItemViewType(position)) {
            case TYPE_EMPTY:
                // The placeholder row is inflated once and is not bound to any comment data.
                if (convertView == null) {
                    emptyViewHolder = new EmptyViewHolder();
                    convertView = mInflater.inflate(R.layout.message_empty_layout, null);
                    convertView.setTag(emptyViewHolder);
                } else {
                    emptyViewHolder = (EmptyViewHolder) convertView.getTag();
                }
                break;
            case TYPE_ITEM:
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.comment_item, null);
                    viewHolder.userAvatar = (ImageView) convertView.findViewById(R.id.comment_item_avatar);
                    viewHolder.userName = (TextView) convertView.findViewById(R.id.comment_item_name);
                    viewHolder.createTime = (TextView) convertView.findViewById(R.id.comment_item_time);
                    viewHolder.content = (TextView) convertView.findViewById(R.id.comment_item_content);
                    viewHolder.isOwnUser = (TextView) convertView.findViewById(R.id.comment_item_own);
                    viewHolder.sp = convertView.findViewById(R.id.comment_item_sp);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                if (viewHolder != null) {
                    setConvertView(viewHolder, position, convertView);
                }
                break;
            default:
                break;
        }
        return convertView;
    }

    public void setEmptyView(ViewHolder viewHolder, final int position, final View view) {

    }

    public void setConvertView(ViewHolder viewHolder, final int position, final View view) {
        final Comment comment = (Comment) getItem(position);
        if (comment != null) {
            // A comment whose tcComId is 0 keeps its row's space but draws nothing; the row
            // becomes visible again when it is rebound to a real comment.
            if (comment.tcComId == 0) {//为空view
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);
                viewHolder.content.setText("  ");
                if (comment.toUser != null && comment.toUser.nick.length() > 0) {
                    SpannableStringBuilder sBuilder = new SpannableStringBuilder("回复" + comment.toUser.nick + ": " + comment.content);
                    ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#51b6e9"));
                    // The span starts after the two-character prefix: for the nick Tom and content
                    // hi, the text is 回复Tom: hi and indices 2 to 5 colour just Tom.
                    sBuilder.setSpan(blueSpan, 2, comment.toUser.nick.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 这里是去掉回复
                    viewHolder.content.setText(sBuilder);
                } else {
                    viewHolder.content.setText(comment.content);
                }
                // createTime holds a number in string form and is parsed as a long; a non-numeric
                // value throws NumberFormatException.
                if (!TextUtils.isEmpty(comment.createTime)) {
                    Calendar c = Calendar.getInstance();
                    viewHolder.createTime.setText(CommonUtil.timelineDateStr(Long.parseLong(comment.createTime)));
                }
                if (comment.fromUser != null) {
                    viewHolder.userName.setText(comment.fromUser.nick + "");
                    // The own-user mark shows only when isSameUser is exactly 1.
                    viewHolder.isOwnUser.setVisibility(comment.fromUser.isSameUser == 1 ? View.VISIBLE : View.GONE);
                    HttpManager.getInstance().loadEditAvatar(viewHolder.userAvatar, comment.fromUser.imgIdxName,
                            R.drawable.profile_avatar_default);
                    // Listeners are set on every bind so a recycled row reports the comment now
                    // shown; a row tap passes the comment's author as the user to reply to.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (mActionCallBack != null) {
                                mActionCallBack.onCommentClick(comment.fromUser, comment, position);
                            }
                        }
                    });
                    // The avatar and the name both request the author's profile by userNo.
                    viewHolder.userAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (mActionCallBack != null) {
                            mActionCallBack.onAvatarClick(comment.fromUser.userNo);
                        }
                    }
                    });
                    viewHolder.userName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (mActionCallBack != null) {
                                mActionCallBack.onAvatarClick(comment.fromUser.userNo);
                            }
                        }
                    });
                    // The delete long press is offered only to a logged-in user on a comment
                    // flagged isDel 1. Otherwise the listener is cleared, so a recycled row cannot
                    // keep one from an earlier comment.
                    if (BaseApplication.checkLogin() && comment.isDel == 1) {
                        view.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                mActionCallBack.onDeleteClick(comment.tcComId, position);
                                // Returning false leaves the long press unconsumed, so the
                                // platform may still deliver a click to the row when the finger
                                // lifts.
                                return false;
                            }
                        });
                    } else {
                        view.setOnLongClickListener(null);
                    }
                }
            }
        }
    }

    public void setAdatperCallBack(AdapterCallBack mActionCallBack) {
        this.mActionCallBack = mActionCallBack;
    }

    static class EmptyViewHolder {
        ImageView emptyIcon;
        TextView emptyDesc;
    }

    static class ViewHolder {
        ImageView userAvatar;
        TextView userName;
        TextView createTime;
        TextView content;
        TextView isOwnUser;
        View sp;
    }


}
