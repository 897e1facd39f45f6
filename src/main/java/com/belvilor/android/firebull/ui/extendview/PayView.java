/*
 * Shows a payment picker with three channel buttons (Alipay, WeChat, card) above a list of
 * products fetched from the server. Construction inflates the layout, wires the clicks and starts
 * the first product request with no channel set. The response supplies the card channel code and,
 * if no channel is chosen yet, a default channel. Picking a different channel stores it in
 * mPayType, repaints the buttons and reloads the list filtered by that channel. Clicking a product
 * passes the current channel and the tapped ProductDeal to the registered OnStartPayListener.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.model.ProductDeal;
import com.belvilor.android.firebull.pay.content.FireTicketContent;
import com.belvilor.android.firebull.ui.CommonWebviewActivity;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.firebull.wxapi.WXAgent;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.List;

/**
 * Acts as the click listener for the channel buttons, product rows and protocol link, and as the
 * retry listener of mStatusView.
 */
public class PayView extends LinearLayout implements View.OnClickListener, LoadStatusView.OnLoadErrorListener {

    public LinearLayout mListView;
    public TextView mPayTypeTv;
    public RelativeLayout mAliPayRl;
    public RelativeLayout mWxPayRl;
    public RelativeLayout mCardPayRl;

    public TextView mRechargeProtocolTv;
    public TextView mWxPayTv;
    public TextView mAliPayTv;
    public TextView mCardPayTv;

    public LoadStatusView mStatusView;
    public LoadStatusView mFullStatusView;
    public String mRefer;

    /**
     * Receives product clicks; when null, tapping a product does nothing.
     */
    public OnStartPayListener mPayListener;

    /**
     * Card channel code taken from the last non-empty product response; until it is set, the card
     * button ignores clicks.
     */
    public String mBankType;
    /**
     * Currently selected channel: null or empty before any choice, then "alipay", "wechat" or the
     * value of mBankType. It is read by updatePayLayout, onClick and the request URL.
     */
    public String mPayType;

    @TargetApi(11)
    public PayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PayView(Context context) {
        super(context);
        init();
    }

    private View getItemView(ProductDeal deal) {
        // Inflated with no parent, so the row's root layout params are not applied until addView
        // attaches it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.include_product_list_item, null);
        TextView countTv = (TextView) view.findViewById(R.id.tv_product_count);
        TextView priceTv = (TextView) view.findViewById(R.id.tv_price);
        TextView tvSales = (TextView) view.findViewById(R.id.tv_first_weal);

        countTv.setText(deal.name);
        // Price is stored in hundredths, so a price of 1990 becomes 19.9 and shows as "￥19.9",
        // while 1000 shows as "￥10.0".
        priceTv.setText(String.format("￥%1$s", deal.price / 100.0));
        tvSales.setText(StringUtil.isNull(deal.sales)? "":deal.sales);
        // The tag is how onClick tells a product row apart from the channel buttons.
        view.setTag(deal);
        return view;
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.include_pay_view, this);
        mListView = (LinearLayout) findViewById(R.id.ll_deal_list);
        mAliPayRl = (RelativeLayout) findViewById(R.id.rl_alipay_rl);
        mWxPayRl = (RelativeLayout) findViewById(R.id.rl_wxpay_rl);
        mCardPayRl = (RelativeLayout) findViewById(R.id.rl_card_rl);
        mWxPayTv = (TextView) findViewById(R.id.tv_wx_pay);
        mAliPayTv = (TextView) findViewById(R.id.tv_ali_pay);
        mCardPayTv = (TextView) findViewById(R.id.tv_card_pay);
        mPayTypeTv = (TextView) findViewById(R.id.tv_pay_type);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        mFullStatusView = (LoadStatusView) findViewById(R.id.lsv_full_status);
        mRechargeProtocolTv = (TextView) findViewById(R.id.tv_recharge_protocol);

        // Runs while mPayType is still null, so all three buttons start unselected with the
        // placeholder label.
        updatePayLayout();
        mStatusView.setLoadErrorListener(this);
        mWxPayRl.setOnClickListener(this);
        mAliPayRl.setOnClickListener(this);
        mCardPayRl.setOnClickListener(this);
        mRechargeProtocolTv.setOnClickListener(this);

        // The first request carries no channel parameter because nothing is selected yet.
        loadProductData();
    }

    /**
     * Repaints all three buttons from mPayType so that at most one shows the selected state, white
     * text and the _sel icon.
     */
    private void updatePayLayout() {
        if (StringUtil.isNull(mPayType)) {
            mPayTypeTv.setText("请选择");
            mAliPayRl.setSelected(false);
            mWxPayRl.setSelected(false);
            mCardPayRl.setSelected(false);

            mAliPayTv.setTextColor(getContext().getResources().getColor(R.color.color_33));
            mWxPayTv.setTextColor(getContext().getResources().getColor(R.color.color_33));
            mCardPayTv.setTextColor(getContext().getResources().getColor(R.color.color_33));

            mAliPayTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_ali_pay, 0, 0, 0);
            mWxPayTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_wx_pay, 0, 0, 0);
            mCardPayTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_bank_pay, 0, 0, 0);
        } else if ("alipay".equals(mPayType)) {
            mPayTypeTv.setText(BullApplication.getInstance().getString(R.string.s_choose_alipay_type));
            mAliPayRl.setSelected(true);
            mWxPayRl.setSelected(false);
            mCardPayRl.setSelected(false);

            mAliPayTv.setTextColor(getContext().getResources().getColor(R.color.white));
            mWxPayTv.setTextColor(getContext().getResources().getColor(R.color.color_33));
            mCardPayTv.setTextColor(getContext().getResources().getColor(R.color.color_33));

            mAliPayTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_ali_pay_sel, 0, 0, 0);
            mWxPayTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_wx_pay, 0, 0, 0);
            mCardPayTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_bank_pay, 0, 0, 0);
        } else if ("wechat".equals(mPayType)) {
            mPayTypeTv.setText(BullApplication.getInstance().getString(R.string.s_choose_wxpay_type));
            mAliPayRl.setSelected(false);
            mWxPayRl.setSelected(true);
            mCardPayRl.setSelected(false);

            mAliPayTv.setTextColor(getContext().getResources().getColor(R.color.color_33));
            mWxPayTv.setTextColor(getContext().getResources().getColor(R.color.white));
            mCardPayTv.setTextColor(getContext().getResources().getColor(R.color.color_33));

            mAliPayTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_ali_pay, 0, 0, 0);
            mWxPayTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_wx_pay_sel, 0, 0, 0);
            mCardPayTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_bank_pay, 0, 0, 0);
        } else {
            // Any non-empty value other than "alipay" or "wechat" lands here, which is how the
            // bank code copied from mBankType shows as the card channel; any other server default
            // would also select the card button.
            mPayTypeTv.setText(BullApplication.getInstance().getString(R.string.s_choose_cardpay_type));
            mAliPayRl.setSelected(false);
            mWxPayRl.setSelected(false);
            mCardPayRl.setSelected(true);

            mAliPayTv.setTextColor(getContext().getResources().getColor(R.color.color_33));
            mWxPayTv.setTextColor(getContext().getResources().getColor(R.color.color_33));
            mCardPayTv.setTextColor(getContext().getResources().getColor(R.color.white));

            mAliPayTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_ali_pay, 0, 0, 0);
            mWxPayTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_wx_pay, 0, 0, 0);
            mCardPayTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_bank_pay_sel, 0, 0, 0);
        }
    }

    /**
     * Replaces the current rows with one row per deal, in list order, and gives each row this view
     * as its click listener so onClick can route it by its ProductDeal tag.
     */
    public void addItemView(List<ProductDeal> products) {
        if (mListView != null) {
            mListView.removeAllViews();
        }
        for (ProductDeal deal : products) {
            View v = getItemView(deal);
            mListView.addView(v);
            v.setOnClickListener(this);
        }
    }

    public void loadProductData() {
        // Each call creates a fresh task, and the URL is built when the request starts, so it
        // reflects mPayType at that moment.
        new LoadProductTask().start(FireTicketContent.class);
    }

    @Override
    public void onClick(View v) {
        // Product rows are checked first by their tag; the channel buttons and protocol link carry
        // no ProductDeal tag and fall through to the identity comparisons.
        if (v.getTag() != null && v.getTag() instanceof ProductDeal) {
            //微信支付需要判断是否安装了微信
            if ("wechat".equals(mPayType) && !WXAgent.isWXInstallAndSupport()) {
                // Without a usable WeChat client the tap is dropped silently and the listener is
                // not called.
                return;
            }
            if (mPayListener != null) {
                // mPayType may still be null here if no channel was picked and the server sent no
                // default.
                mPayListener.startPay(mPayType, (ProductDeal) v.getTag());
            }
        } else if (v == mAliPayRl) {
            // Selecting the active channel again returns early, so the list is not reloaded.
            if (StringUtil.isNotNull(mPayType) && "alipay".equals(mPayType)) {
                return;
            }
            mPayType = "alipay";
            updatePayLayout();
            loadProductData();
        } else if (v == mWxPayRl) {
            if (StringUtil.isNotNull(mPayType) && "wechat".equals(mPayType)) {
                return;
            }
            mPayType = "wechat";
            updatePayLayout();
            loadProductData();
        } else if (v == mCardPayRl) {
            // Ignored until a response has provided mBankType, or when the card channel is already
            // active.
            if (StringUtil.isNull(mBankType) || (StringUtil.isNotNull(mPayType) && mPayType.equals(mBankType))) {
                return;
            }
            mPayType = mBankType;
            updatePayLayout();
            loadProductData();
        } else if(v == mRechargeProtocolTv){
            //充值协议
            Message message = new Message();
            message.url = WaquAPI.getInstance().FIRE_BULL_PAY_AGREEMENT_URL;
            message.title = getContext().getString(R.string.fire_bull_agreement_pay);
            message.refer = "p_fire_agreement";
            // Opens the recharge agreement page in the app's web view screen.
            CommonWebviewActivity.invoke(getContext(), message);
        }
    }

    /**
     * A retry from mStatusView, in its empty or error state, starts a new product request with the
     * current channel.
     */
    @Override
    public void onEmptyError() {
        new LoadProductTask().start(FireTicketContent.class);
    }

    @Override
    public void onError() {
        new LoadProductTask().start(FireTicketContent.class);
    }

    public void setOnStartPayListener(OnStartPayListener listener) {
        mPayListener = listener;
    }

    private class LoadProductTask extends GsonRequestWrapper<FireTicketContent> {
        @Override
        public String generalUrl() {
            ParamBuilder param = new ParamBuilder();
            // The "type" parameter is always sent; "channel" is added only once a channel is
            // known.
            param.append("type", "FT");

            if (StringUtil.isNotNull(mPayType)) {
                param.append("channel", mPayType);
            }
            return WaquAPI.getInstance().parseGetUrl(param.getParamList(), WaquAPI.getInstance().GET_FIRE_PRODUCT_LIST);
        }

        @Override
        public void onAuthFailure(int errorCode) {
            mFullStatusView.setStatus(3, mRefer);
            mStatusView.setStatus(4, mRefer);
            // Error code 403 also logs the user out.
            if (errorCode == 403) {
                BullApplication.getInstance().logout(mRefer);
            }
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            mFullStatusView.setStatus(3, mRefer);
            mStatusView.setStatus(4, mRefer);
        }

        @Override
        public void onPreExecute() {
            // Clearing the list before the request keeps products of the previously selected
            // channel from showing while loading.
            if (mListView != null) {
                mListView.removeAllViews();
            }
            mFullStatusView.setStatus(0, mRefer);
        }

        @Override
        public void onSuccess(FireTicketContent content) {
            // Success, error and auth failure all set status 3 on mFullStatusView, replacing the
            // status 0 set in onPreExecute.
            mFullStatusView.setStatus(3, mRefer);
            if (content != null && !CommonUtil.isEmpty(content.productList)) {
                mStatusView.setVisibility(View.GONE);
                // mBankType is refreshed on every non-empty response, which enables the card
                // button.
                mBankType = content.bankType;
                // The server default applies only while the user has not chosen a channel; later
                // responses leave a chosen channel unchanged.
                if (StringUtil.isNull(mPayType)) {
                    mPayType = content.defaultPayType;
                    updatePayLayout();
                }
                addItemView(content.productList);
            } else {
                // A null or empty product list puts mStatusView into status 4, whose retry
                // callbacks reload the list.
                mStatusView.setStatus(4, mRefer);
            }
        }
    }

    public interface OnStartPayListener {
        /**
         * type is the channel string from mPayType ("alipay", "wechat" or the bank code), and deal
         * is the tapped product.
         */
        void startPay(String type, ProductDeal deal);
    }
}
