package cn.ixdania.admobgensdk.toutiao;

public final class R {
    public static final class xml {
        public static final int toutiao_file_paths = 0x7f130006;
    }
    public static final class layout {
        public static final int download_notification_layout = 0x7f0c005c;
    }
    public static final class id {
        public static final int action =0x7f09004c;
        public static final int desc =0x7f090154;
        public static final int download_size =0x7f09015e;
        public static final int download_status =0x7f09015f;
        public static final int download_success =0x7f090160;
        public static final int download_success_size =0x7f090161;
        public static final int download_success_status =0x7f090162;
        public static final int download_text =0x7f090163;
        public static final int icon =0x7f09020a;
        public static final int root =0x7f0904ec;
    }

    public static final class style {
        public static final int Theme_Dialog_TTDownload =0x7f110169;
    }
}
