/*
 * Holds one picture post plus the local state used while publishing it. Fields marked with Gson's
 * Expose carry the post data. The fields nativePic, did, aliStatus, publishStatus, tryCount and
 * uid are left unmarked. getPic chooses which image to show, preferring a local file path over the
 * first remote URL. For posts whose anchor is the current session user, it reads the stored record
 * through DynamicPicDao to recover that path. The full constructor fills in the local publishing
 * fields, and the PUBLISH constants give values for publishStatus.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DynamicPicDao;
import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class DynamicPic implements Serializable {

    public static final long serialVersionUID = -1227939717518142102L;

    @Expose
    public String tid;// 动态id

    @Expose
    public String desc;//描述

    /**
     * Local file path of the picture; once set, getPic returns it at once without checking that
     * the file still exists.
     */
    public String nativePic;// 本地路径

    @Expose
    public List<String> picUrls;//图集

    @Expose
    public boolean liked;//是否被用户点赞

    @Expose
    public int likeCount;//点赞数量

    @Expose
    public int commentCount;//评论数量

    @Expose
    public int width;

    @Expose
    public int height;

    @Expose
    public float ratio;

    @Expose
    public Anchor anchor;//主播

    @Expose
    public Comment comment;

    @Expose
    public long createTime;

    @Expose
    public int scanCount;//浏览量

    public String did;

    public int aliStatus;

    public int publishStatus;

    public int tryCount;

    public String uid;//主播

    public DynamicPic() {
    }

    public DynamicPic(String did) {
        this.did = did;
    }

    /**
     * Tries three sources in order: the cached nativePic, then the stored record's nativePic, then
     * the first picUrls entry. The stored record is used only when the anchor is the current user
     * and its file exists. With none of these it returns an empty string. The store lookup uses
     * the did argument, not this object's did field. Example: nativePic empty, anchor another
     * user, picUrls [a, b] gives a.
     */
    public String getPic(String did) {
        if (StringUtil.isNotNull(nativePic)) {
            return nativePic;
        }
        // 当前用户自己发布的动态优先使用本地图片
        if (anchor != null && Session.getInstance().isCurrentUser(anchor.uid)) {
            DynamicPicDao dynamicPicDao = (DynamicPicDao) DaoManager.getInstance().getDao(DynamicPic.class);
            DynamicPic dynamicPic = dynamicPicDao.load(did);
            if (dynamicPic != null && StringUtil.isNotNull(dynamicPic.nativePic) && new File(dynamicPic.nativePic).exists()) {
                // Caching the found path lets later calls return at the first check without
                // another store read.
                nativePic = dynamicPic.nativePic;
                return nativePic;
            }
        }
        return CommonUtil.isEmpty(picUrls) ? "" : picUrls.get(0);
    }

    /**
     * Values for publishStatus: 0, 1 and 2.
     */
    public static final int PUBLISH_SUCCESS = 0;
    public static final int PUBLISH_PROCESS = 1;
    public static final int PUBLISH_FAIL = 2;
    /**
     * @param tid          动态ID
     * @param desc         描述
     * @param nativePic    本地图片
     * @param ratio        图片宽高比
     * @param width        宽
     * @param height       高
     * @param aliStatus    图片上传状态
     * @param publishStatus 发送状态
     * @param tryCount     失败重试次数
     * @param uid          用户uid
     */
    public DynamicPic(String did, String tid, String desc, String nativePic, float ratio,
                      int width, int height,
                      int aliStatus, int publishStatus, long createTime,
                      int tryCount, String uid) {
        this.did = did;
        this.tid = tid;
        this.desc = desc;
        this.nativePic = nativePic;
        this.ratio = ratio;
        this.width = width;
        this.height = height;
        this.aliStatus = aliStatus;
        this.publishStatus = publishStatus;
        this.createTime = createTime;
        this.tryCount = tryCount;
        this.uid = uid;
    }
}
