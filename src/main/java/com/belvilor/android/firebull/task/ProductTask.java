/*
 * Sends product POST requests: adding a product to a shop window, deleting a batch of products,
 * and editing a product's title. Each uses a one-off GsonRequestWrapper. In all three,
 * onPreExecute shows a loading dialog and every outcome hides it. The listener gets success only
 * when the server returns content with success set; otherwise it gets the server's msg or a fixed
 * fallback text. The dialog is created lazily and kept in mDialog for reuse by later calls on the
 * same instance.
 */
package com.belvilor.android.firebull.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ResultInfoContent;
import com.belvilor.android.firebull.model.Product;
import com.belvilor.android.firebull.ui.dialog.MProgressDialog;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.List;

public class ProductTask {

    /**
     * Activity that owns the dialog; it is checked with isFinishing before the dialog is shown or
     * hidden.
     */
    public Activity mActivity;
    /**
     * Created on first show and then reused. Requests started from this instance share it, so
     * whichever one finishes first dismisses it for all of them.
     */
    public ProgressDialog mDialog;

    public ProductTask(Activity context){
        this.mActivity = context;
    }

    /**
     * 添加商品到橱窗
     */
    public void add2ShopWindow(final Product product, final OnAdd2WindowListener listener){
        new GsonRequestWrapper<ResultInfoContent>() {

            @Override
            public String generalUrl() {
                // The same endpoint URL is also passed to PostParams.getPostParams to obtain the
                // starting map. The product's goodId and source are added to it as goodId and
                // sources.
                return WaquAPI.getInstance().PRODUCT_ADD;
            }

            @Override
            public ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = PostParams.getPostParams(WaquAPI.getInstance().PRODUCT_ADD);
                params.put("goodId", product.goodId);
                params.put("sources", product.source);
                return params;
            }

            @Override
            public void onAuthFailure(int errorNo) {
                hideLoadingDialog();
                if(listener != null) {
                    listener.onAdd2WindowFail("添加橱窗失败,请重试!");
                }
            }

            @Override
            public void onSuccess(ResultInfoContent content) {
                hideLoadingDialog();
                if(content != null && content.success) {
                    if(listener != null) {
                        listener.onAdd2WindowSuc();
                    }
                } else {
                    String detail = "添加橱窗失败,请重试!";
                    // The server's msg replaces the fallback only when StringUtil.isNotNull
                    // accepts it; a null content keeps the fallback text.
                    if(content != null && StringUtil.isNotNull(content.msg)) {
                        detail = content.msg;
                    }
                    if(listener != null) {
                        listener.onAdd2WindowFail(detail);
                    }
                }
            }

            @Override
            public void onError(int errorNo, VolleyError error) {
                hideLoadingDialog();
                if(listener != null) {
                    listener.onAdd2WindowFail("添加橱窗失败,请重试!");
                }
            }

            @Override
            public void onPreExecute() {
                showLoadingDialog();
            }
        }.start(1, ResultInfoContent.class);
    }

    /**
     * 删除商品
     */
    public void delProductList(final List<Product> list, final OnDelProductListener listener){
        new GsonRequestWrapper<ResultInfoContent>() {

            @Override
            public String generalUrl() {
                return WaquAPI.getInstance().DELETE_PRODUCT;
            }

            @Override
            public ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = PostParams.getPostParams(WaquAPI.getInstance().DELETE_PRODUCT);
                // Joins the goodIds with commas, writing a comma only before items after the
                // first, so there is no trailing separator. Example: goodIds a, b, c give "a,b,c",
                // and an empty list sends an empty string.
                StringBuilder b = new StringBuilder();
                for(int i=0; i<list.size(); i++){
                    if(i != 0){
                        b.append(",");
                    }
                    b.append(list.get(i).goodId);
                }
                params.put("userGoodId", b.toString());
                return params;
            }

            @Override
            public void onAuthFailure(int errorNo) {
                hideLoadingDialog();
                if(listener != null) {
                    listener.onDelFail("删除商品失败,请重试!");
                }
            }

            @Override
            public void onSuccess(ResultInfoContent content) {
                hideLoadingDialog();
                if(content != null && content.success) {
                    if(listener != null) {
                        listener.onDelSuccess();
                    }
                } else {
                    if(listener != null) {
                        String detail = "删除商品失败,请重试!";
                        if(content != null && StringUtil.isNotNull(content.msg)) {
                            detail = content.msg;
                        }
                        listener.onDelFail(detail);
                    }
                }
            }

            @Override
            public void onError(int errorNo, VolleyError error) {
                hideLoadingDialog();
                if(listener != null) {
                    listener.onDelFail("删除商品失败,请重试!");
                }
            }

            @Override
            public void onPreExecute() {
                showLoadingDialog();
            }
        }.start(1, ResultInfoContent.class);
    }

    /**
     * 编辑商品
     */
    public void editProduct(final Product product, final String recommendTip, final OnEditProductListener listener){
        new GsonRequestWrapper<ResultInfoContent>() {

            @Override
            public String generalUrl() {
                return WaquAPI.getInstance().PRODUCT_EDIT;
            }

            @Override
            public ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = PostParams.getPostParams(WaquAPI.getInstance().PRODUCT_EDIT);
                params.put("userGoodId",product.goodId);
                // The title parameter is sent only when recommendTip is non-empty; otherwise the
                // request carries just userGoodId.
                if(StringUtil.isNotNull(recommendTip)){
                    params.put("title",recommendTip);
                }
                return params;
            }

            @Override
            public void onAuthFailure(int errorNo) {
                hideLoadingDialog();
                if(listener != null) {
                    listener.onEditFail("商品编辑失败,请重试!");
                }
            }

            @Override
            public void onSuccess(ResultInfoContent content) {
                hideLoadingDialog();
                if(content != null && content.success) {
                    if(listener != null) {
                        listener.onEditSuccess();
                    }
                } else {
                    String detail = "商品编辑失败,请重试!";
                    if(content != null && StringUtil.isNotNull(content.msg)) {
                        detail = content.msg;
                    }
                    if(listener != null) {
                        listener.onEditFail(detail);
                    }
                }
            }

            @Override
            public void onError(int errorNo, VolleyError error) {
                hideLoadingDialog();
                if(listener != null) {
                    listener.onEditFail("商品编辑失败,请重试!");
                }
            }

            @Override
            public void onPreExecute() {
                showLoadingDialog();
            }
        }.start(1, ResultInfoContent.class);
    }
    /**
     * 显示等待对话框
     */
    private void showLoadingDialog(){
        // No dialog is created or shown once the activity is finishing.
        if(mActivity.isFinishing()) {
            return ;
        }
        if(mDialog == null) {
            mDialog = MProgressDialog.dialog(mActivity, "加载中...");
        }
        mDialog.show();
    }
    /**
     * 隐藏等待对话框
     */
    private void hideLoadingDialog(){
        // Relies on mDialog having been created by showLoadingDialog during onPreExecute.
        if(mActivity.isFinishing()) {
            return ;
        }
        mDialog.dismiss();
    }

    /**
     * Each listener receives exactly one success or failure call per request. The failure message
     * is either the server's text or the fixed fallback.
     */
    public interface OnAdd2WindowListener{
        public void onAdd2WindowSuc();
        public void onAdd2WindowFail(String msg);
    }
    public interface OnDelProductListener{
        public void onDelSuccess();
        public void onDelFail(String msg);
    }
    public interface OnEditProductListener{
        public void onEditSuccess();
        public void onEditFail(String msg);
    }
}
