/*
 * Drives the search bar: an edit box, a clear icon and an action button whose label switches
 * between cancel and search as the text changes. A keyboard action or an action tap with a
 * non-empty trimmed query hands it to the registered SearchListener, and an empty query on the
 * button closes the host activity. Emptying the box also calls the listener with the empty keyword
 * through the text watcher.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.SimpleTextWatcher;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 搜索标题
 */
public class SearchTitleView extends RelativeLayout implements View.OnClickListener{

    public EditText mSearchEdt;
    public TextView mSearchActionTv;
    public ImageView mClearSearchIv;

    public BaseActivity mActivity;
    
    public SearchListener mListener;
    
    public SearchTitleView(Context context) {
        super(context);
        init();
    }
    
    public SearchTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The host must extend BaseActivity, which supplies the refer values logged with searches.
        mActivity = (BaseActivity) getContext();
        RelativeLayout.inflate(mActivity, R.layout.include_search_title_view, this);
        mSearchEdt = (EditText) findViewById(R.id.et_search_keyword);
        mSearchActionTv = (TextView) findViewById(R.id.tv_search_action);
        mClearSearchIv = (ImageView) findViewById(R.id.img_clear);
        registerListener();
    }

    private void registerListener() {
        mSearchActionTv.setOnClickListener(this);
        mClearSearchIv.setOnClickListener(this);
        mSearchEdt.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {

                String keyword = getSearchQuery();
                // An empty query turns the button into a black "cancel" and tells the listener, so
                // clearing the box (by typing, the clear icon or setSearchQuery) passes the empty
                // keyword on.
                if (StringUtil.isNull(keyword)){
                    mSearchActionTv.setText(mActivity.getString(R.string.app_cancel));
                    mSearchActionTv.setTextColor(mActivity.getResources().getColor(R.color.black));
                    if (mListener != null) {
                        mListener.handlerSearch(keyword);
                    }
                }else {
                    mSearchActionTv.setText(mActivity.getString(R.string.app_search));
                    mSearchActionTv.setTextColor(mActivity.getResources().getColor(R.color.red_normal));
                }
            }
        });
        mSearchEdt.setOnEditorActionListener(mEditorActionListener);
    }

    public TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            String keyword = getSearchQuery();
            // The action is consumed in both cases, so an empty query from the keyboard does
            // nothing.
            if (StringUtil.isNull(keyword)){
                return true;
            }
             if (mListener != null) {
                mListener.handlerSearch(keyword);
            }
            return true;
        }
    };

    public String getSearchQuery() {
        // Trimmed, so text made only of spaces becomes empty before the isNull checks.
        return mSearchEdt.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        if (v == mSearchActionTv) {
            String keyword = getSearchQuery();
            if (StringUtil.isNull(keyword)){
                // With no query the button acts as cancel and closes the activity.
                mActivity.finish();
            } else {
                if (mListener != null) {
                    // The analytics event is sent only when a listener is set, right before the
                    // search is handed over.
                    Analytics.getInstance().event("search", "kw:" + keyword, "refer:" + mActivity.getRefer(), "rseq:" + mActivity.getReferSeq());
                    mListener.handlerSearch(keyword);
                }
            }

        } else if (v == mClearSearchIv) {
            if(StringUtil.isNull(getSearchQuery())){
                return;
            }
            // Clearing fires the text watcher, which resets the button and calls the listener with
            // the empty keyword.
            mSearchEdt.setText("");
        }
    }
    
    public void setOnSearchListener (SearchListener listener) {
        mListener = listener;
    }

    public interface SearchListener {
        public void handlerSearch(String keyword);
    }

    public void setSearchQuery(String keyword) {
        // Clearing first fires the watcher with the empty text, then appending fires it again with
        // the new keyword.
        mSearchEdt.setText("");
        mSearchEdt.append(keyword);
    }
}
