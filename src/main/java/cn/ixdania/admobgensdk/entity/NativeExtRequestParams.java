/*
 * Bundles one ad request: the numeric ad type, an index, a count that stays 1 unless the public
 * field is changed, the platform key and the ad key. getStrAdType turns the numeric type into a
 * label for logs and reports.
 */
package cn.ixdania.admobgensdk.entity;

public class NativeExtRequestParams {
    public int adType;
    /**
     * In NativeAdJsBridge this slot receives the requested ad count.
     */
    public int index;
    public int count = 1;
    public String platform;
    public String adKey;

    public NativeExtRequestParams(int adType, int index, String platform, String adKey) {
        this.adType = adType;
        this.index = index;
        this.platform = platform;
        this.adKey = adKey;
    }

    public String getAdKey() {
        return adKey;
    }

    public int getAdType() {
        return adType;
    }

    public int getCount() {
        return count;
    }

    public int getIndex() {
        return index;
    }

    public String getPlatform() {
        return platform;
    }


    public String getStrAdType() {
        // Only 1001 maps to "banner"; any other type, including -1 and 2000, reads "native".
        if(1001 == adType){
            return "banner";
        }
        return "native";
    }
}
