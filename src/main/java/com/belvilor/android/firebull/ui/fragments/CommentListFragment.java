/*
 * Shows a video's comments in a bottom sheet, lets the user post a comment or a reply, and lets
 * the video's publisher or a comment's author delete that comment with a long press. Comments load
 * through the static LoadDataTask, which holds the fragment weakly and returns early from
 * callbacks once the fragment is gone or detached. Load type 1 replaces the list, and type 2
 * appends the page after mContent.lastPos. Posting and deleting both change
 * mCurVideo.commentCount, and updateCommentCount refreshes the title and broadcasts the change.
 * mReplyComment carries the reply target from a tapped item to the next send until resetComment
 * clears it.
 */
package com.belvilor.android.firebull.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.EventHandler;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.CommentContent;
import com.belvilor.android.firebull.model.CoinVideo;
import com.belvilor.android.firebull.model.VideoComment;
import com.belvilor.android.firebull.task.CommentDeleteTask;
import com.belvilor.android.firebull.task.CommentTask;
import com.belvilor.android.firebull.ui.adapter.AbsRecCardAdapter;
import com.belvilor.android.firebull.ui.adapter.SimpleRecAdapter;
import com.belvilor.android.firebull.ui.widget.BullRecyclerView;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.firebull.utils.ShortcutsUtil;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;

/**
 * 小视频评论列表
 */
public class CommentListFragment extends BaseBottomFragment implements LoadStatusView.OnLoadErrorListener,
        View.OnClickListener, AbsRecCardAdapter.OnItemClickListener<VideoComment>, BullRecyclerView.OnPullDownListener, AbsRecCardAdapter.OnItemLongClickListener<VideoComment> {

    /**
     * Set from the arguments in onCreate; initView reads its commentCount at once, so the fragment
     * expects the video argument to be present.
     */
    public CoinVideo mCurVideo;

    public TextView mCommentTitleTv;
    public BullRecyclerView mRecyclerView;
    public TextView mStatusView;
    public EditText mCommentEt;
    public TextView mCommentSendBtn;

    public CommentContent mContent;
    public SimpleRecAdapter mAdapter;

    // 回复的评论
    public VideoComment mReplyComment;

    public static CommentListFragment getCommentFragment(CoinVideo video) {
        CommentListFragment fragment = new CommentListFragment();
        Bundle b = new Bundle();
        b.putSerializable("extra_video", video);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.include_comment_list_view;
    }

    @Override
    public String getFragmentRefer() {
        return "pv_comment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCurVideo = (CoinVideo) bundle.getSerializable("extra_video");
        }
    }

    @Override
    public void initView() {
        mStatusView = (TextView) mRootView.findViewById(R.id.tv_empty_tip);
        mRecyclerView = (BullRecyclerView) mRootView.findViewById(R.id.sol_comment_view);
        mAdapter = new SimpleRecAdapter(mActivity, 7, getFragmentRefer());
        mRecyclerView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
        mRecyclerView.setAdapter(mAdapter);

        mCommentTitleTv = (TextView) mRootView.findViewById(R.id.tv_comment_title);
        mCommentTitleTv.setText(String.format(mActivity.getString(R.string.comment_title), CommonUtil.getFilterCount(mCurVideo.commentCount)));
        mCommentEt = (EditText) mRootView.findViewById(R.id.et_comment);
        mCommentSendBtn = (TextView) mRootView.findViewById(R.id.tv_comment_send);

        mRecyclerView.setOnLoadMoreListener(this);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemLongClickListener(this);
        mStatusView.setOnClickListener(this);
        mCommentSendBtn.setOnClickListener(this);
        // The first load starts from initView itself, as soon as the views are bound.
        initData();
    }

    @Override
    public void initData() {
        new LoadDataTask(1, this).start();
    }

    @Override
    public void onClick(View v) {
        // Tapping the status view retries the first-page load, which is how an empty or error tip
        // is retried.
        if (v == mCommentSendBtn) {
            sendComment();
        } else if (v == mStatusView) {
            initData();
        }
    }

    private void sendComment() {
        String comment = mCommentEt.getText().toString();
        if (StringUtil.isNull(comment)) {
            UIUtils.INSTANCE.showShortMessage(mRootView, R.string.comment_null);
            return;
        }
        // The send button stays disabled until the task reports back, so taps during a pending
        // request do nothing.
        mCommentSendBtn.setEnabled(false);
        // When a reply target is set, its id is sent along with the new comment.
        String replyId = mReplyComment == null ? "" : mReplyComment.id;
        CommentTask task = new CommentTask(comment, replyId, mCurVideo.wid);
        task.setCommentListener(success -> {
            mCommentSendBtn.setEnabled(true);
            if (success) {
                // On success the input and reply target are cleared and the first page is
                // reloaded. The local count goes up at once; if the reload returns comments, its
                // server total then overwrites that count through updateCommentCount.
                resetComment();
                initData();
                mCurVideo.commentCount++;
                mCommentTitleTv.setText(String.format(mActivity.getString(R.string.comment_title), CommonUtil.getFilterCount(mCurVideo.commentCount)));
                // Hiding the keyboard is posted to the root view's queue, so it runs after the
                // current callback finishes.
                mRootView.post(() -> ShortcutsUtil.hideSoftInput(mActivity, mRootView));
                Analytics.getInstance().event("comm", "wid:" + mCurVideo.wid, "refer:" + getFragmentRefer());
            }
        });
        task.post();
    }


    /**
     * Clears the reply target and text and restores the normal hint. It runs after a send and on
     * dismiss, so a half-written reply does not carry over.
     */
    private void resetComment() {
        mReplyComment = null;
        mCommentEt.setText("");
        mCommentEt.setHint(R.string.comment_hint);
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        resetComment();
    }

    @Override
    public void onEmptyError() {
        initData();
    }

    @Override
    public void onError() {
        initData();
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Next page only when a response is held, its lastPos is not -1 and rows are shown. onError
     * clears mContent, which stops paging until a load succeeds.
     */
    @Override
    public void onMore() {
        if (mContent != null && mContent.lastPos != -1 && mAdapter.getCount() > 0) {
            new LoadDataTask(2, this).start();
        }
    }

    @Override
    public void onItemClick(VideoComment comment, int pos) {
        if (comment == null) {
            return;
        }
        // The tapped comment becomes the reply target, and the hint names its author. Focus and
        // keyboard are posted so they apply after the click is handled.
        mReplyComment = comment;
        mCommentEt.setHint(String.format(mActivity.getString(R.string.comment_reply), mReplyComment.user.nickName));
        mRootView.post(() -> {
            mCommentEt.requestFocus();
            ShortcutsUtil.showSoftInput(mActivity, mCommentEt);
        });
    }

    @Override
    public boolean onItemLongClick(VideoComment comment) {
        // Without the publisher or the comment's author nothing can be checked, so the long press
        // is not consumed.
        if (mCurVideo == null
                || mCurVideo.publisher == null
                || comment == null
                || comment.user == null) {
            return false;
        }
        // 只能删除自己发的评论、和自己视频的评论
        if (!Session.getInstance().isCurrentUser(mCurVideo.publisher.uid) &&
                !Session.getInstance().isCurrentUser(comment.user.uid)) {
            return false;
        }
        // Deletion needs a yes in the dialog, and the list changes only after CommentDeleteTask
        // reports success.
        UIUtils.INSTANCE.showYesNoDialog(mActivity, mActivity.getString(R.string.comment_delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentDeleteTask deleteTask = new CommentDeleteTask();
                deleteTask.deleteTask(mActivity, comment, new CommentDeleteTask.OnCommentDeleteListener() {
                    @Override
                    public void onCommentDeleteSuccess(VideoComment comment) {
                        deleteCommentSuccess(comment);
                    }
                });
            }
        });

        return true;
    }

    /**
     * Removes the first row whose id equals the deleted comment's id and notifies that position.
     * It then lowers the count by one, whether or not a row matched.
     */
    private void deleteCommentSuccess(VideoComment comment) {
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                VideoComment videoComment = (VideoComment) mAdapter.getList().get(i);
                if (videoComment.id.equals(comment.id)) {
                    mAdapter.getList().remove(i);
                    mAdapter.notifyItemRemoved(i);
                    break;
                }
            }
            // When the last row goes, the no-comment tip appears only if no response is held or
            // the held one has lastPos -1; otherwise onMore is called.
            if (mAdapter.getCount() == 0) {
                if (mContent != null && mContent.lastPos != -1) {
                    onMore();
                } else {
                    mStatusView.setVisibility(View.VISIBLE);
                    mStatusView.setText(R.string.no_comment_data);
                }
            }
        }
        mCurVideo.commentCount--;
        updateCommentCount(mCurVideo.commentCount);
    }

    /**
     * Static, with a weak owner, so a pending request does not keep the fragment alive. Every
     * callback that touches the fragment first checks that it is still present and not detached.
     */
    private static class LoadDataTask extends GsonRequestWrapper<CommentContent> {

        public int mLoadType = 1;
        public WeakReference<CommentListFragment> mOwner;

        private LoadDataTask(int type, CommentListFragment fragment) {
            mLoadType = type;
            mOwner = new WeakReference<CommentListFragment>(fragment);
        }

        @Override
        public String generalUrl() {
            CommentListFragment fragment = mOwner.get();
            if (fragment == null || fragment.isDetached()) {
                return null;
            }
            ParamBuilder p = new ParamBuilder();
            p.append("size", 30);
            // start is sent only for load type 2, using the last response's lastPos; for example,
            // lastPos 30 gives start=30 with size 30.
            if (fragment.mContent != null && mLoadType != 1) {
                p.append("start", fragment.mContent.lastPos);
            }
            p.append("wid", fragment.mCurVideo.wid);
            return WaquAPI.getInstance().parseGetUrl(p.getParamList(), WaquAPI.getInstance().COMMENT_LIST);
        }

        public void start() {
            start(CommentContent.class);
        }

        @Override
        public void onSuccess(CommentContent content) {
            CommentListFragment fragment = mOwner.get();
            if (fragment == null || fragment.isDetached()) {
                return;
            }
            fragment.mContent = content;
            fragment.mRecyclerView.loadComplete();
            fragment.mStatusView.setVisibility(View.GONE);
            if (fragment.mContent != null && fragment.mContent.success && !CommonUtil.isEmpty(fragment.mContent.comments)) {
                // A first page replaces the whole list and scrolls to the top; a later page is
                // appended and reported as a range starting at the old size.
                if (mLoadType == 1) {
                    fragment.mAdapter.setList(fragment.mContent.comments);
                    fragment.mAdapter.notifyAllChanged();
                    fragment.mRecyclerView.smoothScrollToPosition(0);
                } else {
                    int oldSize = fragment.mAdapter.getCount();
                    fragment.mAdapter.addAll(fragment.mContent.comments);
                    fragment.mAdapter.notifyRangeInserted(oldSize, fragment.mContent.comments.size());
                }
                // After each non-empty page, the server's total becomes the title and the
                // broadcast count.
                fragment.updateCommentCount(content.total);
                fragment.mRecyclerView.updateLoadMoreStatus(fragment.mContent.lastPos == -1);
            } else {
                // An empty or failed response shows the tip only when a first load found no rows;
                // otherwise existing rows stay and the footer is hidden.
                if (mLoadType == 1 && fragment.mAdapter.getCount() == 0) {
                    fragment.mStatusView.setVisibility(View.VISIBLE);
                    if (NetworkUtil.isConnected(fragment.mActivity)) {
                        fragment.mStatusView.setText(R.string.no_comment_data);
                    } else {
                        fragment.mStatusView.setText(R.string.no_net_error);
                    }
                }
                fragment.mRecyclerView.setHideFooter();
            }
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            CommentListFragment fragment = mOwner.get();
            if (fragment == null || fragment.isDetached()) {
                return;
            }
            // Dropping the held response makes onMore a no-op until a later load succeeds.
            fragment.mContent = null;
            // 无列表数据返回时
            if (mLoadType == 1 && fragment.mAdapter.getCount() == 0) {
                fragment.mStatusView.setVisibility(View.VISIBLE);
                if (NetworkUtil.isConnected(fragment.mActivity)) {
                    fragment.mStatusView.setText(R.string.no_comment_data);
                } else {
                    fragment.mStatusView.setText(R.string.no_net_error);
                }
            }
        }

        @Override
        public void onAuthFailure(int errorCode) {
            // Only a 403 triggers logout; the list and status view are left as they are.
            if (errorCode == 403) {
                BullApplication.getInstance().logout("");
            }
        }

        @Override
        public void onPreExecute() {
            CommentListFragment fragment = mOwner.get();
            if (fragment == null || fragment.isDetached()) {
                return;
            }
            // The loading text appears only for a first load into an empty list, so a reload of a
            // filled list keeps its rows on screen.
            if (mLoadType == 1 && fragment.mAdapter.getCount() == 0) {
                fragment.mStatusView.setVisibility(View.VISIBLE);
                fragment.mStatusView.setText(R.string.load_video_data);
            }
        }
    }

    /**
     * Writes the count into mCurVideo, reformats the title with CommonUtil.getFilterCount and
     * posts an EventHandler event with what 1002 and the video's wid.
     */
    private void updateCommentCount(int count) {
        this.mCurVideo.commentCount = count;
        this.mCommentTitleTv.setText(String.format(mActivity.getString(R.string.comment_title), CommonUtil.getFilterCount(count)));
        EventHandler.Event event = new EventHandler.Event();
        event.setObj(mCurVideo.wid);
        event.setWhat(1002);
        EventHandler.INSTANCE.postEvent(event);
    }
}
