/*
 * Holds an application for a creator account: contact details, a creator type from TYPE_VIP_*, a
 * review status, and nested identity, proof and business-licence parts. Fields marked @Expose are
 * those Gson handles when exposure filtering is on. The local path fields and isAgreeAgent carry
 * no @Expose and hold on-device state only.
 */
package com.belvilor.android.firebull.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class ApplyInfo implements Serializable {
    @Expose
    public String nickName;//昵称

    @Expose
    public String contact;//联系人姓名

    @Expose
    public String phone;//手机号

    @Expose
    public String qq;//qq

    @Expose
    public String wechat;//wechat

    @Expose
    public int type;//牛人类型，见TYPE_VIP_*

    /**
     * identity身份证信息。
     */
    @Expose
    public Identity identity;

    /**
     * 资格证明
     */
    @Expose
    public Proof proof;

    /**
     * 个体工商户信息
     */
    @Expose
    public IpInfo ip;

    /**
     * 其他字段
     */
    public boolean isAgreeAgent;//同意机构经济代理合作协议

    @Expose
    public int status;//1待审核，2审核中，3已同意，4拒绝

    //资料类型：个人：personal；个体工商户：studio；公司：company
    public final static String IP_STUDIO = "personal";
    public final static String IP_COMPANY = "studio";

    //证件类型：身份证：sfz；其他：other
    public final static String IDENTITY_SFZ = "sfz";
    public final static String IDENTITY_OTHER = "other";

    //牛人类型
    public final static int TYPE_VIP_ORIGINAL = 1;
    public final static int TYPE_VIP_YELLOW = 2;
    public final static int TYPE_VIP_BLUE = 3;
    public final static int TYPE_VIP_TALENT = 4;

    /**
     * Identity document data. type takes IDENTITY_SFZ or IDENTITY_OTHER, and the front and back
     * photos each come as an exposed field paired with a local path field.
     */
    public static class Identity {
        //证件类型：身份证：sfz；其他：other
        @Expose
        public String type;
        //证件号
        @Expose
        public String idNo;
        //正面照片
        @Expose
        public String frontImg;
        //反面照片
        @Expose
        public String backImg;

        //正面照片本地路径
        public String frontImgPath;
        //反面照片本地路径
        public String backImgPath;
    }

    public static class Proof {
        //如果是达人需要的数据

        //平台（视频，平台名称）
        @Expose
        public String platform;

        //平台账号
        @Expose
        public String platformId;

        //粉丝量
        @Expose
        public String fansCount;
        //截图资格证明（达人需要其他平台截图，其他vip暂时为营业执照图片）
        @Expose
        public List<String> proofs;

        //作品视频
        @Expose
        public List<String> videos;

        //资格相关proof的图片，视频的本地路径
        public List<String> proofsPath;

        public String videoPath;

    }

    public static class IpInfo {
        @Expose
        public String ownerType; //资料类型：个人：personal；个体工商户：studio；公司：company

        @Expose
        public String ownerName; //姓名

        @Expose
        public String name; //名称

        @Expose
        public String license; //执照号

        //营业执照本地路径
        public String licensePath;
    }
}
