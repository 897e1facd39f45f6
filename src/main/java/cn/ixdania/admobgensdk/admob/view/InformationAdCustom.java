package cn.ixdania.admobgensdk.admob.view;

import android.content.Context;
import android.view.View;

import zalverio.library.ad.model.IAdmNativeAd;

import cn.ixdania.admobgensdk.ad.information.ADMobGenInformation;
import cn.ixdania.admobgensdk.biz.widget.information.ADMobGenInformationCustomBase;
import cn.ixdania.admobgensdk.entity.ADMobGenAdData;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdCallBack;
import cn.ixdania.admobgensdk.entity.InformationAdStyle;

import java.util.ArrayList;

/**
 * AdMob图片信息流视图
 */
public class InformationAdCustom extends ADMobGenInformationCustomBase<IAdmNativeAd> {
    public ADMobGenInformation information;
    public IAdmNativeAd nativeAd;
    public IADMobGenInformationAdCallBack callBack;
    public ADMobGenAdData adData;

    public InformationAdCustom(Context context, ADMobGenInformation information, IAdmNativeAd nativeAd, IADMobGenInformationAdCallBack callBack) {
        super(context);
        this.information = information;
        this.nativeAd = nativeAd;
        this.callBack = callBack;
        if (nativeAd != null) {
            adData = new ADMobGenAdData(nativeAd.getImageUrl(), nativeAd.getTitle(), nativeAd.getContent());
            adData.setIconUrl(nativeAd.getIconUrl());
            // 三图样式会补足图片，用可修改的副本
            adData.setImageUrlList(nativeAd.getImageList() == null ? new ArrayList<String>() : new ArrayList<>(nativeAd.getImageList()));
            adData.setPlatform(getPlatform());
        }
    }

    @Override
    public void exposureImp() {
        if (nativeAd != null) {
            nativeAd.adExposure(this);
        }
    }

    @Override
    public void clickAdImp(View rootView) {
        if (nativeAd != null) {
            nativeAd.adClick(rootView);
        }
    }

    @Override
    public IAdmNativeAd getData() {
        return nativeAd;
    }

    @Override
    public ADMobGenAdData getADMobGenAdData() {
        return adData;
    }

    @Override
    public ADMobGenInformation getAdMobGenAd() {
        return information;
    }

    @Override
    public String getPlatform() {
        return "AdMob";
    }

    @Override
    public InformationAdStyle getAdStyle() {
        return information == null ? null : information.getInformationAdStyle();
    }

    @Override
    public IADMobGenInformationAdCallBack getAdCallBack() {
        return callBack;
    }

    @Override
    public int getInformationAdType() {
        return information == null ? 0 : information.getInformationOrNativeType();
    }

    @Override
    public void destroy() {
        super.destroy();
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        information = null;
        callBack = null;
        adData = null;
    }
}
