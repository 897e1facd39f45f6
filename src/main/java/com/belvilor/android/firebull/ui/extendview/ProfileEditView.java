/*
 * A slide-in editor for the user's nickname or signature. It reports the edited text through
 * OnEditProfileListener. Each constructor inflates the same layout and wires the same click
 * targets. Each one also adds a watcher that copies the text length into the counter and turns the
 * confirm button red when the text is not empty. setMode loads the current value from the UserInfo
 * read at construction and sets the length cap. Every click on the view ends in hideView, which
 * detaches the view and closes the keyboard.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.SensitiveWordManager;
import com.belvilor.android.firebull.components.SimpleTextWatcher;
import com.belvilor.android.firebull.utils.ShortcutsUtil;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 用户个人信息 -- 用户昵称和个性签名编辑view
 *
 */
public class ProfileEditView extends LinearLayout implements
        View.OnClickListener{


    /**
     * Read from the session once, in the constructor. setMode reads nickName or signature from it,
     * and dereferences the value it reads.
     */
    public UserInfo mUserInfo;

    /**
     * Not initialised, so it is 0, which matches neither branch in setMode or callBack. In that
     * state callBack skips all checks and passes mode 0 to the listener.
     */
    public static int MODE_NONE;
    public static int MODE_NICKNAME = 1;
    public static int MODE_SIGNATURE = 2;
    public int mCurEditMode = MODE_NONE;

    public TextView mSureTv;
    public EditText mProfileEt; //编辑框
    public TextView mFontCountTv; //输入文字数量显示
    public TextView mFontLimitTv; //文字数量上限显示

    public OnEditProfileListener mOnEditListener;

    public ProfileEditView(Context context) {
        super(context);

        inflate(getContext(), R.layout.include_profile_edit_view,this);
        mSureTv = (TextView) findViewById(R.id.tv_sure);
        mProfileEt = (EditText) findViewById(R.id.profileEt);
        mFontCountTv = (TextView) findViewById(R.id.tv_font_count);
        mFontLimitTv = (TextView) findViewById(R.id.tv_font_limit);

        findViewById(R.id.v_empty_edit).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        mSureTv.setOnClickListener(this);
        // Clicks on the root view itself also reach onClick, and so also close the editor.
        this.setOnClickListener(this);

        mProfileEt.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                // setMode's setText("") also fires this watcher, briefly showing 0 before the
                // appended value updates the count.
                int num = s.length();
                mFontCountTv.setText(String.valueOf(num));
                if(num > 0){
                    mSureTv.setTextColor(getResources().getColor(R.color.red_normal));
                }else{
                    mSureTv.setTextColor(getResources().getColor(R.color.color_99));
                }
            }
        });

        mUserInfo = Session.getInstance().getCurUserInfo();

    }

    /**
     * Checks the text against the rules for the current mode. If any check fails it shows a toast
     * and returns without calling the listener. A nickname must be non-empty, at most 10
     * characters and free of sensitive words. A signature may be empty but must be at most 50
     * characters and also free of sensitive words.
     */
    private void callBack(){
        String content = mProfileEt.getText().toString();
        if(mCurEditMode == MODE_NICKNAME){
            if(StringUtil.isNull(content)){
                UIUtils.INSTANCE.showShortMessage(mProfileEt, R.string.user_nick_empty_tip);
                return;
            }else if(content.length() > 10){
                UIUtils.INSTANCE.showShortMessage(mProfileEt, R.string.user_nick_count_timeout);
                return;
            }
            //判断是否有敏感词
            if (SensitiveWordManager.getInstance().hasIllegalNickname(content)
                    || SensitiveWordManager.getInstance().hasSensitiveWord(content)) {
                UIUtils.INSTANCE.showShortMessage(mProfileEt,R.string.publish_title_illegal);
                return;
            }
        }else if(mCurEditMode == MODE_SIGNATURE){
            if(content.length() > 50){
                UIUtils.INSTANCE.showShortMessage(mProfileEt, R.string.user_signature_count_timeout);
                return;
            }
            //判断是否有敏感词
            if (SensitiveWordManager.getInstance().hasIllegalNickname(content)
                    || SensitiveWordManager.getInstance().hasSensitiveWord(content)) {
                UIUtils.INSTANCE.showShortMessage(mProfileEt,R.string.publish_title_illegal);
                return;
            }
        }

        // Spaces and line breaks are stripped after validation. For example, "a b\n" passes the
        // checks and is sent as "ab".
        if(mOnEditListener != null){
            if(content.contains(" ")){
                content = content.replace(" ","");
            }
            if(content.contains("\n")){
                content = content.replace("\n","");
            }
            if(content.contains("\r")){
                content = content.replace("\r","");
            }
            mOnEditListener.onEditProfile(mCurEditMode,content);
        }
    }

    /**
     * Removes the view from its parent, if it has one, and closes the soft keyboard for the edit
     * field.
     */
    public void hideView(){

        if(getParent()!=null){
            ((ViewGroup)getParent()).removeView(this);
        }
        ShortcutsUtil.hideSoftInput(getContext(),mProfileEt);

    }

    /**
     * Clearing then appending leaves the cursor after the existing value. For example, a
     * 4-character nickname shows 4 against "/10" and caps input at 10.
     */
    public void setMode(int mode){
        mCurEditMode = mode;
        mProfileEt.setText("");
        if(mCurEditMode == MODE_NICKNAME){
            mProfileEt.append(mUserInfo.nickName);
            mFontCountTv.setText(String.valueOf(mUserInfo.nickName.length()));
            mFontLimitTv.setText("/10");
            mProfileEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }else if(mCurEditMode == MODE_SIGNATURE){
            mProfileEt.append(mUserInfo.signature);
            mFontCountTv.setText(String.valueOf(mUserInfo.signature.length()));
            mFontLimitTv.setText("/50");
            mProfileEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        }

    }

    @Override
    public void onClick(View v) {
        // hideView runs after every click, whatever callBack did.
        if(v == mSureTv){

            callBack();

        }
        hideView();
    }

    public void setOnEditProfileListener(OnEditProfileListener listener){
        mOnEditListener = listener;
    }

    /**
     * Receives the mode constant and the stripped text, and only after validation has passed.
     */
    public interface OnEditProfileListener{
        void onEditProfile(int mode,String content);
    }




    /**
     * Same setup as the one-argument constructor.
     */
    public ProfileEditView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.include_profile_edit_view,this);
        mSureTv = (TextView) findViewById(R.id.tv_sure);
        mProfileEt = (EditText) findViewById(R.id.profileEt);
        mFontCountTv = (TextView) findViewById(R.id.tv_font_count);
        mFontLimitTv = (TextView) findViewById(R.id.tv_font_limit);

        findViewById(R.id.v_empty_edit).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        mSureTv.setOnClickListener(this);
        this.setOnClickListener(this);

        mProfileEt.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                int num = s.length();
                mFontCountTv.setText(String.valueOf(num));
                if(num > 0){
                    mSureTv.setTextColor(getResources().getColor(R.color.red_normal));
                }else{
                    mSureTv.setTextColor(getResources().getColor(R.color.color_99));
                }
            }
        });

        mUserInfo = Session.getInstance().getCurUserInfo();

    }

    /**
     * Same setup as the one-argument constructor.
     */
    public ProfileEditView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(getContext(), R.layout.include_profile_edit_view,this);
        mSureTv = (TextView) findViewById(R.id.tv_sure);
        mProfileEt = (EditText) findViewById(R.id.profileEt);
        mFontCountTv = (TextView) findViewById(R.id.tv_font_count);
        mFontLimitTv = (TextView) findViewById(R.id.tv_font_limit);

        findViewById(R.id.v_empty_edit).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        mSureTv.setOnClickListener(this);
        this.setOnClickListener(this);

        mProfileEt.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                int num = s.length();
                mFontCountTv.setText(String.valueOf(num));
                if(num > 0){
                    mSureTv.setTextColor(getResources().getColor(R.color.red_normal));
                }else{
                    mSureTv.setTextColor(getResources().getColor(R.color.color_99));
                }
            }
        });

        mUserInfo = Session.getInstance().getCurUserInfo();

    }

}
