/*
 * Serializable product offered in videos, with prices, commissions, sales counts, coupons and
 * pictures, identified by goodId. The helper methods turn raw fields into display strings.
 * getPrice picks between the coupon price and the plain price, getSoldCount picks a sales figure
 * by source, and getDetailUrl fills the detail page template. equals and hashCode rest on goodId
 * alone, so collections treat products with the same goodId as one.
 */
package com.belvilor.android.firebull.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.Serializable;
import java.util.List;

public class Product implements Serializable {

    /**
     * Values of source; getSoldCount compares against SOURCE_PDD.
     */
    public final static String SOURCE_TAOBAO = "taobao";

    public final static String SOURCE_JD = "jd";

    public final static String SOURCE_PDD = "pdd";

    public static final long serialVersionUID = -1227939717518142102L;

    public Product() {
    }

    /**
     * 商品ID
     */
    @Expose
    public String goodId;

    /**
     * skuID
     */
    @Expose
    public String skuId;

    /**
     * 商品标题
     */
    @Expose
    public String skuName;

    /**
     * sku图片
     */
    @Expose
    public String skuPic;

    /**
     * 物料链接
     */
    @Expose
    public String materialUrl;

    /**
     *     折扣
     */
    @Expose
    public double discount;

    /**
     * 30天销量
     */
    @Expose
    public String orderCounts;

    @Expose
    public int inOrderCount30Days;

    /**
     * 给作者的佣金 * 100
     */
    @Expose
    public double commission;

    /**
     * 给作者的更多佣金  * 100
     */
    @Expose
    public double extensionCommission;

    /**
     给机构的佣金，比例，比如20%   * 100
     */
    @Expose
    public double goodsCommission;

    /**
     * 最低在售价格
     */
    @Expose
    public double lowestPrice;

    /**
     * 最低券后价,无券时同最低在售价格
     */
    @Expose
    public double lowestCouponPrice;

    /**
     * 来源
     */
    @Expose
    public String source;

    @Expose
    public String userGoodTitle;

    @Expose
    public List<Coupon> goodsCouponsList;

    @Expose
    public List<ProductPic> goodsPicsList;

    public boolean isChecked;

    /**
     * Uses the coupon price only when at least one coupon exists and lowestCouponPrice is
     * positive. Example: with lowestPrice 29.9, lowestCouponPrice 19.9 and one coupon, it formats
     * 19.9. With an empty coupon list it formats 29.9.
     */
    public String getPrice() {
        if (!CommonUtil.isEmpty(goodsCouponsList) && lowestCouponPrice > 0) {
            return UIUtils.INSTANCE.getPriceString(lowestCouponPrice);
        } else {
            return UIUtils.INSTANCE.getPriceString(lowestPrice);
        }
    }

    /**
     * Fills the PRODUCT_DETAIL template with goodId, platformVideoId, source and skuId in that
     * order, so the template's placeholders must follow the same order.
     */
    public String getDetailUrl(String platformVideoId) {
        return String.format(WaquAPI.getInstance().PRODUCT_DETAIL, goodId, platformVideoId, source, skuId);
    }

    /**
     * Items whose source is SOURCE_PDD use the orderCounts string, or "0" when StringUtil.isNull
     * treats it as missing. Other sources format the int inOrderCount30Days through
     * CommonUtil.getFilterCount.
     */
    public String getSoldCount() {
        if (SOURCE_PDD.equals(source)) {
            return StringUtil.isNull(orderCounts) ? "0" : orderCounts;
        } else {
            return CommonUtil.getFilterCount(inOrderCount30Days);
        }
    }

    public String getRecommendInCome() {
        return UIUtils.INSTANCE.getPriceString(extensionCommission);
    }

    public String getBrokerage() {
        return UIUtils.INSTANCE.getPriceString(goodsCommission);
    }

    /**
     * A fixed 527 plus goodId's hash. When StringUtil.isNull reports goodId as missing it adds 0,
     * so all such products hash to 527.
     */
    @Override
    public int hashCode() {
        return 527 + (StringUtil.isNull(goodId) ? 0 : goodId.hashCode());
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        } else if (!(obj instanceof Product)) {
            return false;
        } else {
            // Two distinct products are equal only when this goodId is non-null and equals the
            // other's, so a product with a null goodId equals only itself. Equal goodIds also give
            // equal hashes, so this agrees with hashCode.
            return goodId != null && (goodId.equals(((Product) obj).goodId));
        }

    }
}
