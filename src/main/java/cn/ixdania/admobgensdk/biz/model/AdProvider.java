/*
 * Abstract source of ad entry lists and position ids per sdk id. getInstance delegates to
 * AdListProvider.getInstance2 on each call.
 */
package cn.ixdania.admobgensdk.biz.model;

import cn.ixdania.admobgensdk.biz.loader2.AdListProvider;

import java.util.List;

public abstract class AdProvider {

    public abstract  List<AdEntry> getAdList(boolean shuffle, String spaceType, int sdkId, boolean onlyCache);
    public abstract  List<String> getPosIds(int sdkId);

    public static AdProvider getInstance() {
        return AdListProvider.getInstance2();
    }
}
