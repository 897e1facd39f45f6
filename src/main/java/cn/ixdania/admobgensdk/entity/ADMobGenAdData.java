/*
 * Holds one ad's display content: main image, title, description, icon, action text, an optional
 * image list and the source platform. The one-argument constructor marks the record as image-only.
 * The other two constructors set onlyImage to false, so the flag shows which kind of constructor
 * built the record until setOnlyImage changes it.
 */
package cn.ixdania.admobgensdk.entity;

import java.util.List;

public class ADMobGenAdData {

    /**
     * No constructor sets this, so it stays null until setPlatform is called.
     */
    public String platform;

    public String imageUrl;

    public String title;

    public String desc;

    public String iconUrl;

    public String action;

    /**
     * No constructor sets this either; it is null until setImageUrlList stores a list.
     */
    public List<String> imageUrlList;

    public boolean onlyImage;

    /**
     * Leaves title, desc, iconUrl and action null and flags the record as image-only.
     */
    public ADMobGenAdData(String imageUrl) {
        this.imageUrl = imageUrl;
        this.onlyImage = true;
    }

    public ADMobGenAdData(String imageUrl, String title, String desc) {
        // Delegates to the five-argument form with null iconUrl and action, so this path also ends
        // with onlyImage false.
        this(imageUrl, null, title, desc, null);
    }

    public ADMobGenAdData(String imageUrl, String iconUrl, String title, String desc, String action) {
        this.imageUrl = imageUrl;
        this.iconUrl = iconUrl;
        this.title = title;
        this.desc = desc;
        this.action = action;
        this.onlyImage = false;
    }

    public String getAction() {
        return action;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<String> getImageUrlList() {
        return imageUrlList;
    }

    public String getPlatform() {
        return platform;
    }

    public String getTitle() {
        return title;
    }

    public boolean isOnlyImage() {
        return onlyImage;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageUrlList(List<String> imageUrlList) {
        this.imageUrlList = imageUrlList;
    }

    public void setOnlyImage(boolean onlyImage) {
        this.onlyImage = onlyImage;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
