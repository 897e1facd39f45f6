package com.belvilor.android.firebull.snap.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.content.VideoRecord;
import com.belvilor.android.firebull.snap.UploadSnapHelper;
import com.belvilor.android.firebull.ui.adapter.AbsListAdapter;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.framework.utils.ScreenUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Rows of the draft box: cover, title, length and last change of each saved video. The row of the
 * video being published shows the upload progress instead ({@link #updateProgress}); when that
 * upload ends ({@link #updateState}) the row goes back to a plain draft.
 */
public class DraftBoxAdapter extends AbsListAdapter<VideoRecord> {

    /** UploadSnapHelper's upload states. */
    public static final int STATE_FAIL = 134;
    public static final int STATE_SUCCESS = 135;

    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    /** Upload progress in percent of the record being published, -1 while none is known. */
    private int mUploadProgress = -1;

    public DraftBoxAdapter(Context context) {
        super(context);
    }

    public void updateProgress(int progress) {
        mUploadProgress = progress;
        notifyDataSetChanged();
    }

    public void updateState(int state) {
        if (state == STATE_FAIL || state == STATE_SUCCESS) {
            mUploadProgress = -1;
        }
        notifyDataSetChanged();
    }

    private int dp(int value) {
        return ScreenUtil.dip2px(mContext, value);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(15), dp(10), dp(15), dp(10));
            row.setBackgroundColor(Color.WHITE);

            holder.cover = new ImageView(mContext);
            holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.cover.setBackgroundColor(Color.BLACK);
            row.addView(holder.cover, new LinearLayout.LayoutParams(dp(60), dp(80)));

            LinearLayout texts = new LinearLayout(mContext);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(dp(12), 0, 0, 0);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            holder.title = new TextView(mContext);
            holder.title.setTextColor(0xFF333333);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            holder.title.setMaxLines(2);
            holder.title.setEllipsize(TextUtils.TruncateAt.END);
            texts.addView(holder.title);

            holder.info = new TextView(mContext);
            holder.info.setTextColor(0xFF999999);
            holder.info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            texts.addView(holder.info);

            holder.state = new TextView(mContext);
            holder.state.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            texts.addView(holder.state);

            convertView = row;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        VideoRecord record = (VideoRecord) getItem(position);
        ImageLoaderUtil.loadImage(record.imgUrl, holder.cover);
        holder.title.setText(StringUtil.isNotNull(record.title) ? record.title : "无标题");
        String info = StringUtil.generateTime(record.duration);
        if (record.modifyTime > 0) {
            info += "  " + mDateFormat.format(new Date(record.modifyTime));
        }
        holder.info.setText(info);

        VideoRecord uploading = UploadSnapHelper.INSTANCE.getUploadSnap();
        if (uploading != null && uploading.path != null && uploading.path.equals(record.path)) {
            holder.state.setTextColor(0xFFFF7A2F);
            holder.state.setText(mUploadProgress >= 0 ? "发布中 " + mUploadProgress + "%" : "发布中");
        } else {
            holder.state.setTextColor(0xFF999999);
            holder.state.setText("草稿");
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView cover;
        TextView title;
        TextView info;
        TextView state;
    }
}
