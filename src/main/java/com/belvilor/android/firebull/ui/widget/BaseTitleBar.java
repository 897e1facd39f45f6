/*
 * Compound title bar that inflates its layout into itself and keeps references to the logo, title,
 * subtitle and action views. Its setters return this, so calls can be chained. Tapping the logo
 * finishes the host Activity when the view's context is one. The bar also records the color
 * resource id last used as its background, which getBackgroundColor reads back. The white and
 * yellow presets change that background together with the back icon and text colors.
 */
package com.belvilor.android.firebull.ui.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;

/**
 * Base Title bar with back btn , center title , plus action area.
 *
 */
public class BaseTitleBar extends RelativeLayout implements View.OnClickListener{

    public View mTitleBarView;
    public ImageView mImageLogo;
    public TextView mTitleContent;
    public TextView mLittleTitleContentTv;
    public TextView mTextAction;
    public ImageView mImageAction;
    public int mBackgroundResId;


    /**
     * Every constructor runs the same init, so the child fields are set before any setter can be
     * called.
     */
    public BaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseTitleBar(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseTitleBar(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // Passing this as the root attaches the layout's children to this bar, so the findViewById
        // lookups below search it.
        LayoutInflater.from(context).inflate(R.layout.include_base_title_bar, this);

        mTitleBarView = findViewById(R.id.layout_title_bar);
        mImageLogo = (ImageView) findViewById(R.id.img_logo);
        mTitleContent = (TextView) findViewById(R.id.tv_title_content);
        mLittleTitleContentTv = (TextView)findViewById(R.id.tv_little_title_content);
        mTextAction = (TextView) findViewById(R.id.btn_action);
        mImageAction = (ImageView) findViewById(R.id.img_action);

        // Only the logo gets this listener. The action views are left for callers to wire.
        mImageLogo.setOnClickListener(this);

        // Records bg_main as the default without applying it to mTitleBarView, so
        // getBackgroundColor reports it until a setter or preset runs.
        mBackgroundResId = R.color.bg_main;
    }

    public BaseTitleBar setTitle(int resId) {
        mTitleContent.setText(resId);
        return this;
    }

    public BaseTitleBar setTitle(String title) {
        mTitleContent.setText(title);
        return this;
    }

    /**
     * Each call makes the text action visible before setting its text, and the same holds for the
     * image action below.
     */
    public BaseTitleBar setActionText(int strId) {
        mTextAction.setVisibility(VISIBLE);
        mTextAction.setText(strId);
        return this;
    }

    public BaseTitleBar setActionText(String text) {
        mTextAction.setVisibility(VISIBLE);
        mTextAction.setText(text);
        return this;
    }

    public BaseTitleBar setActionImage(int resId) {
        mImageAction.setImageResource(resId);
        mImageAction.setVisibility(VISIBLE);
        return this;
    }

    /**
     * Stores and applies the id together, so getBackgroundColor stays in step with what is shown.
     */
    public BaseTitleBar setTitleBarBgResource(int colorId) {
        mBackgroundResId = colorId;
        mTitleBarView.setBackgroundResource(colorId);
        return this;
    }

    /**
     * Returns a color resource id, not a resolved ARGB value.
     */
    public int getBackgroundColor() {
        return mBackgroundResId;
    }

    @Override
    public void onClick(View v) {
        // The source is checked against mImageLogo because only it registers this listener. A
        // context that is not an Activity leaves the tap without effect.
        if (v == mImageLogo && getContext() instanceof Activity) {
            ((Activity)getContext()).finish();
        }
    }

    /**
     * White preset: a white background with a black back icon and black title and action text. The
     * subtitle is left unchanged.
     */
    public BaseTitleBar setWhiteStyle() {
        mBackgroundResId = R.color.white;
        mTitleBarView.setBackgroundResource(R.color.white);
        mImageLogo.setImageResource(R.mipmap.ic_back_black);
        mTitleContent.setTextColor(getResources().getColor(R.color.black));
        mTextAction.setTextColor(getResources().getColor(R.color.black));
        return this;
    }
    /**
     * Yellow preset: a deep yellow background with a white back icon and white title and action
     * text.
     */
    public BaseTitleBar setYellowStyle() {
        mBackgroundResId = R.color.deep_yellow;
        mTitleBarView.setBackgroundResource(R.color.deep_yellow);
        mImageLogo.setImageResource(R.mipmap.ic_back_white);
        mTitleContent.setTextColor(getResources().getColor(R.color.white));
        mTextAction.setTextColor(getResources().getColor(R.color.white));
        return this;
    }
}
