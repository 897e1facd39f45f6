/*
 * Shows an overlay panel, attached to the activity's content root, for exchanging between balances
 * under three tabs keyed by mType ("JK", "FC", "REMENKA"). showView resets to the JK tab, attaches
 * the panel and asks ExchangeInfoTask for "ALL" exchange info. onLoadFinish then stores the result
 * in mContent, which every figure and check reads. Until mContent arrives, the update methods do
 * nothing. Text watchers and the radio group recompute the shown totals as the user types or
 * switches. The exchange button validates the amount in submitTask and sends the exchange through
 * ExchangeInfoTask.submit.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.SimpleTextWatcher;
import com.belvilor.android.firebull.content.ExchangeContent;
import com.belvilor.android.firebull.task.ExchangeInfoTask;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.firebull.utils.ShortcutsUtil;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.Locale;

public class OreExchangeView extends RelativeLayout implements View.OnClickListener ,RadioGroup.OnCheckedChangeListener , ExchangeInfoTask.OnInfoLoadListener , LoadStatusView.OnLoadErrorListener{
    public BaseActivity mActivity;

    public ExchangeContent mContent;

    public TextView mExchangeOreTv;
    public TextView mExchangeFireTv;
    public TextView mExchangeHotcardTv;
    public RadioGroup mExchangeTypeRg;
    public RadioButton mHotOreBtn;
    public RadioButton mHotFireBtn;
    public TextView mExchangeTv;

    public LinearLayout mExchangeOreLayout;
    public LinearLayout mExchangeFireLayout;
    public LinearLayout mExchangeHotLayout;
    public TextView mOreTeamLevelTv;
    public TextView mOreExchangeRateTv;
    public TextView mNeedFireCountTv;
    public TextView mEnableFireCountTv;
    public EditText mExchangeOreCountEt;
    public TextView mFireExchangeRateTv;
    public TextView mNeedOreCountTv;
    public TextView mEnableOreCountTv;
    public EditText mExchangeFireCountEt;
    public EditText mExchangeHotCountEt;
    public TextView mNeedCountTv;
    public TextView mEnableCountTv;

    public LoadStatusView mStatusView;

    /**
     * Key of the active tab. updateTitle, the update methods and submitTask all switch on it, and
     * showView and hideView reset it to "JK".
     */
    public String mType = "JK";
    /**
     * The previously selected tab and its form. updateTitle deselects and hides these before it
     * picks the new pair.
     */
    public TextView mCurSelTabTv;
    public LinearLayout mCurSelLayout;

    public OreExchangeView(Context context) {
        super(context);
        this.init();
    }

    public OreExchangeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public OreExchangeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    private void init(){
        this.mActivity = (BaseActivity) this.getContext();

        RelativeLayout.inflate(this.getContext(), R.layout.include_ore_exhcange_view , this);

        this.mExchangeOreTv = (TextView) this.findViewById(R.id.tv_exchange_ore);
        this.mExchangeFireTv = (TextView) findViewById(R.id.tv_exchange_fire);
        this.mExchangeHotcardTv = (TextView) this.findViewById(R.id.tv_exchange_hotcard);

        this.mExchangeOreLayout = (LinearLayout) this.findViewById(R.id.llayout_exchange_ore);
        this.mExchangeFireLayout = (LinearLayout) this.findViewById(R.id.llayout_exchange_fire);
        this.mExchangeHotLayout = (LinearLayout) this.findViewById(R.id.llayout_exchange_hotcard);

        this.mOreTeamLevelTv = (TextView) this.findViewById(R.id.tv_ore_team_level);
        this.mOreExchangeRateTv = (TextView) this.findViewById(R.id.tv_ore_exchange_rate);
        this.mNeedFireCountTv = (TextView) this.findViewById(R.id.tv_need_fire_count);
        this.mEnableFireCountTv = (TextView) this.findViewById(R.id.et_enable_fire_count);
        this.mExchangeOreCountEt = (EditText) this.findViewById(R.id.et_exhange_ore_count);

        this.mFireExchangeRateTv = (TextView) this.findViewById(R.id.tv_exchange_fire_rate);
        this.mNeedOreCountTv = (TextView) this.findViewById(R.id.tv_need_bind_ore_count);
        this.mEnableOreCountTv = (TextView) this.findViewById(R.id.et_enable_bind_ore_count);
        this.mExchangeFireCountEt = (EditText) this.findViewById(R.id.et_exhange_fire_count);

        this.mExchangeTypeRg = (RadioGroup) this.findViewById(R.id.rg_exchange_type);
        this.mHotFireBtn = (RadioButton) this.findViewById(R.id.rb_exhange_huojing);
        this.mHotOreBtn = (RadioButton) this.findViewById(R.id.rb_exhange_ore);
        this.mExchangeHotCountEt = (EditText) this.findViewById(R.id.et_hot_card_count);
        this.mNeedCountTv = (TextView) this.findViewById(R.id.tv_need_count);
        this.mEnableCountTv = (TextView) this.findViewById(R.id.et_enable_count);
        this.mExchangeTv = (TextView) this.findViewById(R.id.tv_exchange);

        this.mStatusView = (LoadStatusView) this.findViewById(R.id.lsv_status);
        // The load status view sits over the form and reports retry requests through
        // onEmptyError/onError.
        this.mStatusView.setStatusBackgroudColor(this.getContext().getResources().getColor(R.color.white));

        this.setListeners();
    }

    private void setListeners(){
        // A click on this root view is taken as a tap outside the panel and closes it, through
        // onClick.
        this.setOnClickListener(this);

        // The panel body gets a listener that onClick ignores. This makes the body clickable, so a
        // tap inside it is consumed there and does not reach the root's close handler.
        this.findViewById(R.id.rlayout_exchange).setOnClickListener(this);
        this.mExchangeOreTv.setOnClickListener(this);
        this.mExchangeFireTv.setOnClickListener(this);
        this.mExchangeHotcardTv.setOnClickListener(this);

        this.mExchangeTv.setOnClickListener(this);

        this.mExchangeTypeRg.setOnCheckedChangeListener(this);
        this.mStatusView.setLoadErrorListener(this);

        // Each watcher recomputes only its own tab's totals on every keystroke.
        this.mExchangeOreCountEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateOreValue();
            }
        });

        this.mExchangeFireCountEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateFireValue();
            }
        });

        this.mExchangeHotCountEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateHotCardInfo();
            }
        });
    }

    /**
     * An empty field counts as 0. Any other text goes through Long.parseLong, and the same value
     * feeds both the displayed totals and the submitted count.
     */
    private long getOreCount(){
        String str = this.mExchangeOreCountEt.getText().toString();
        if (StringUtil.isNull(str)){
            return 0;
        } else {
            return Long.parseLong(str);
        }
    }

    private long getFireCount(){
        String str = this.mExchangeFireCountEt.getText().toString();
        if (StringUtil.isNull(str)){
            return 0;
        } else {
            return Long.parseLong(str);
        }
    }

    private long getHotcardCount(){
        String str = this.mExchangeHotCountEt.getText().toString();
        if (StringUtil.isNull(str)){
            return 0;
        } else {
            return Long.parseLong(str);
        }
    }

    /**
     * Turns the active tab into the target type, source type and count sent to the server. If a
     * balance check fails, it shows its message and sends nothing.
     */
    private void submitTask(){
        String type = this.mType;
        String msg = "";
        long count = 0;

        switch (this.mType){
            case "JK":
                // The JK tab submits to type FC, and the count sent is the number of units
                // entered. For example, 4 entered at rate 2 against an amount of 7 gives 8 > 7, so
                // it is rejected.
                type = "FC";
                count = this.getOreCount();
                // The JK and REMENKA checks reject a cost (count × rate) above the available
                // amount. The FC check rejects only counts above it.
                if (count * this.mContent.jkExchange.fc.rate > this.mContent.jkExchange.fc.amount){
                    msg = "可用火晶不足";
                }
                break;
            case "FC":
                type = "JKB";
                count = this.getFireCount();
                if (count > this.mContent.fcExchange.jkb.amount){
                    msg = "可用绑定晶矿不足";
                }
                // Only the FC tab converts the count before sending. For example, 10 entered at
                // rate 3 is sent as 30.
                count = count * this.mContent.fcExchange.jkb.rate;
                break;
            case "REMENKA":
                count = this.getHotcardCount();
                // The hot card tab's target type and balance check come from the selected radio
                // button.
                if (this.mExchangeTypeRg.getCheckedRadioButtonId() == R.id.rb_exhange_huojing){
                    type = "FC";
                    if (count * this.mContent.remenkaExchange.fc.rate > this.mContent.remenkaExchange.fc.amount){
                        msg = "可用火晶不足";
                    }
                } else {
                    type = "JKB";
                    if (count * this.mContent.remenkaExchange.jkb.rate > this.mContent.remenkaExchange.jkb.amount){
                        msg = "可用绑定晶矿不足";
                    }
                }
                break;
        }

        if (StringUtil.isNotNull(msg)){
            UIUtils.INSTANCE.showShortMessage(this.mActivity , msg);
            return;
        }

        // The order is target type, then the tab key as the source type, then the count. This view
        // receives the result callback.
        new ExchangeInfoTask().submit(this.getContext() , type , this.mType , count , this);
    }

    /**
     * Switches the visible form to match mType. It deselects and hides the previous tab, selects
     * and shows the new one, and refreshes that tab's figures from the current input.
     */
    private void updateTitle(){
        if (this.mCurSelTabTv != null){
            this.mCurSelTabTv.setSelected(false);
        }

        if (this.mCurSelLayout != null){
            this.mCurSelLayout.setVisibility(GONE);
        }

        switch (this.mType){
            case "FC":
                this.mCurSelTabTv = this.mExchangeFireTv;
                this.mCurSelLayout = this.mExchangeFireLayout;
                this.updateFireValue();
                break;
            case "JK":
                this.mCurSelTabTv = this.mExchangeOreTv;
                this.mCurSelLayout = this.mExchangeOreLayout;
                this.updateOreValue();
                break;
            case "REMENKA":
                this.mCurSelTabTv = this.mExchangeHotcardTv;
                this.mCurSelLayout = this.mExchangeHotLayout;
                this.updateHotCardInfo();
                break;
        }

        if (this.mCurSelTabTv != null){
            this.mCurSelTabTv.setSelected(true);
        }

        if (this.mCurSelLayout != null){
            this.mCurSelLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * The expected gain is the fire count times the rate. For example, 10 at rate 3 shows 30. The
     * available bound balance is shown beside it.
     */
    private void updateFireValue(){
        if (this.mContent == null){
            return;
        }
        this.mFireExchangeRateTv.setText(String.format("1晶矿=%1$s火晶" , this.mContent.fcExchange.jkb.rate));

        this.mNeedOreCountTv.setText(String.format("预计获得：%1$s火晶" ,
                this.getFireCount() * this.mContent.fcExchange.jkb.rate));

        this.mEnableOreCountTv.setText(String.format("可用绑定晶矿：%1$s晶矿" , this.mContent.fcExchange.jkb.amount));

    }

    private void updateOreValue(){
        if (this.mContent == null){
            return;
        }
        this.mOreTeamLevelTv.setText("A等级兑换比例");
        this.mOreExchangeRateTv.setText(String.format("%1$s火晶=1晶矿" , this.mContent.jkExchange.fc.rate));

        // The total cost is the ore count times the rate. For example, 4 at rate 2 shows 8.
        this.mNeedFireCountTv.setText(String.format("共需要：%1$s火晶" ,
                this.getOreCount() * this.mContent.jkExchange.fc.rate));

        // The available balance is shown with five decimal places using Locale.CHINA.
        this.mEnableFireCountTv.setText(String.format(Locale.CHINA , "可用火晶：%1$.5f火晶" ,
                this.mContent.jkExchange.fc.amount));
    }

    /**
     * The radio labels show both hot card rates. The cost and balance lines follow whichever
     * option is checked, so onCheckedChanged calls this again on every switch.
     */
    private void updateHotCardInfo(){
        if (this.mContent == null){
            return;
        }
        long count = this.getHotcardCount();
        this.mHotFireBtn.setText(String.format("火晶兑换\n%1$s:1" , this.mContent.remenkaExchange.fc.rate));
        this.mHotOreBtn.setText(String.format("晶矿兑换\n%1$s:1" , this.mContent.remenkaExchange.jkb.rate));

        if (this.mExchangeTypeRg.getCheckedRadioButtonId() == R.id.rb_exhange_huojing){
            this.mNeedCountTv.setText(String.format("共需要：%1$s火晶" ,
                    count * this.mContent.remenkaExchange.fc.rate));
            this.mEnableCountTv.setText(String.format(Locale.CHINA , "可用火晶：%1$.5f火晶" ,
                    this.mContent.remenkaExchange.fc.amount));
        } else {
            this.mNeedCountTv.setText(String.format("共需要：%1$s晶矿" ,
                    count * this.mContent.remenkaExchange.jkb.rate));
            this.mEnableCountTv.setText(String.format("可用绑定晶矿：%1$s晶矿" ,
                    this.mContent.remenkaExchange.jkb.amount));
        }
    }

    @Override
    public void onClick(View v) {
        // The view itself only gets clicks outside the panel body, which closes the overlay.
        if (v == this){
            this.hideView();
            return;
        }
        if (v == this.mExchangeOreTv){
            // Clicking the tab that is already active does nothing, so its form stays as it is.
            if ("JK".equals(this.mType)){
                return;
            }
            this.mType = "JK";
            this.updateTitle();
            return;
        }
        if (v == this.mExchangeFireTv){
            if ("FC".equals(this.mType)){
                return;
            }
            this.mType = "FC";
            this.updateTitle();
            return;
        }
        if (v == this.mExchangeHotcardTv){
            if ("REMENKA".equals(this.mType)){
                return;
            }
            this.mType = "REMENKA";
            this.updateTitle();
            return;
        }
        if (v == this.mExchangeTv){
            this.submitTask();
        }
    }

    public void showView(){
        // Detaching first keeps addView from being called on a view that already has a parent,
        // which Android rejects.
        if (this.isShowing()){
            this.hideView();
        }

        this.mType = "JK";
        // Set before updateTitle so that its hide-previous step works on the same ore pair it then
        // selects.
        this.mCurSelTabTv = this.mExchangeOreTv;
        this.mCurSelLayout = this.mExchangeOreLayout;
        this.updateTitle();

        // Each opening shows status 0 and requests fresh "ALL" info. onLoadFinish updates the
        // status when the result arrives.
        this.mStatusView.setStatus(0 , "");
        new ExchangeInfoTask().loadInfo("ALL" , this);

        // Attached to the activity's content frame, so the panel covers the whole content area.
        ViewGroup rootView = (ViewGroup) this.mActivity.getWindow().getDecorView()
                .findViewById(Window.ID_ANDROID_CONTENT);
        rootView.addView(this);
    }

    public void hideView(){
        // The tab is reset to JK on hiding as well, so updateTitle hides the other forms while the
        // panel is detached.
        mType = "JK";
        this.updateTitle();

        // The keyboard is hidden using the ore field's window token, whichever field had focus.
        ShortcutsUtil.hideSoftInput(this.mActivity , this.mExchangeOreCountEt);

        ViewGroup rootView = (ViewGroup) this.mActivity.getWindow().getDecorView()
                .findViewById(Window.ID_ANDROID_CONTENT);
        rootView.removeView(this);
    }

    public boolean isShowing(){
        // Showing means being attached to a parent, which only showView does.
        return this.getParent() != null;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        this.updateHotCardInfo();
    }

    @Override
    public void onLoadFinish(boolean hasCache , ExchangeContent content) {
        // A null result changes the status to 4 only when hasCache is false. Otherwise the current
        // content and status stay as they are.
        if (content == null){
            if (!hasCache){
                this.mStatusView.setStatus(4 , "");
            }
            return;
        }
        this.mContent = content;
        // Status 3 is set after mContent is stored. updateTitle then fills the active tab with the
        // new figures.
        this.mStatusView.setStatus(3 , "");

        this.updateTitle();
    }

    @Override
    public void onEmptyError() {
        // Both error callbacks do the same thing: reset the status to 0 and request "ALL" again
        // with this view as listener.
        this.mStatusView.setStatus(0 , "");
        new ExchangeInfoTask().loadInfo("ALL" , this);
    }

    @Override
    public void onError() {
        this.mStatusView.setStatus(0 , "");
        new ExchangeInfoTask().loadInfo("ALL" , this);
    }
}
