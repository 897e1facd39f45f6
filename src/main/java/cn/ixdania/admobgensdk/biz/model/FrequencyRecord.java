/*
 * One daily show counter for an ad position under a given ad type and index, mirroring a row of
 * the frequency table column for column. The platform field holds the position id that
 * FrequencyCache keys on. freCount is today's show count, and totalCount is the cap it may reach.
 */
package cn.ixdania.admobgensdk.biz.model;

import java.util.UUID;

public class FrequencyRecord {

    public String id;              // uuid
    public String platform;        // 平台
    public String adType;          // 广告类型
    public int adIndex;            // 广告index
    public String freDate;         // 计数日期
    public int freCount = 0;       // 当天展示次数
    public int totalCount = 0;     // 当天展示上限

    public String getId() {
        return id;
    }

    public String getPlatform() {
        return platform;
    }

    public String getAdType() {
        return adType;
    }

    public int getAdIndex() {
        return adIndex;
    }

    public String getFreDate() {
        return freDate;
    }

    public int getFreCount() {
        return freCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public String toString() {
        return "id:" + id + ", platform: " + platform + ", adType: " + adType
                + ", adIndex: " + adIndex + ", freDate: " + freDate
                + ", totalCount: " + totalCount + ", freCount: " + freCount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setFreDate(String freDate) {
        this.freDate = freDate;
    }

    public void setAdIndex(int adIndex) {
        this.adIndex = adIndex;
    }

    public void setFreCount(int freCount) {
        this.freCount = freCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * The first argument fills platform. The id is a random UUID with its hyphens stripped, 32
     * hexadecimal characters, so each constructed record becomes a new row when saved.
     */
    public FrequencyRecord(String platform, String adType, int adIndex, String freDate, int totalCount) {
        this.platform = platform;
        this.adType = adType;
        this.adIndex = adIndex;
        this.freDate = freDate;
        this.totalCount = totalCount;
        this.id = UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Used when reading a row; every field, the id included, is then filled through setters.
     */
    public FrequencyRecord() {
        // default
    }
}
