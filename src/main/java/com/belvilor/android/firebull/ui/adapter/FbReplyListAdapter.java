/*
 * Shows the messages of one feedback session as a chat. Each row carries a date line and either a
 * right-side bubble or a left-side bubble chosen by the message owner. The session passed to the
 * constructor supplies fallback text for right-side messages that have none. Views are cached in a
 * tag-held holder and reused.
 */
package com.belvilor.android.firebull.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.framework.store.model.FbMessage;
import com.belvilor.android.framework.store.model.FbMessageSession;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 反馈历史列表适配器
 *
 */
public class FbReplyListAdapter extends AbsListAdapter<FbMessage>{

    public FbMessageSession mMessageSession;

    public FbReplyListAdapter(Context context, FbMessageSession messageSession) {
        super(context);
        mMessageSession = messageSession;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FbMessage history = getList().get(position);
        ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_fb_his, null);
            holder.replyDate = (TextView)convertView.findViewById(R.id.tv_fb_reply_date);
            holder.leftRl = (RelativeLayout)convertView.findViewById(R.id.rl_left_msg);
            holder.rightRl = (RelativeLayout)convertView.findViewById(R.id.rl_right_msg);
            holder.leftContent = (TextView)convertView.findViewById(R.id.tv_left_fb_reply_content);
            holder.rightContent = (TextView)convertView.findViewById(R.id.tv_right_fb_reply_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Only month and day are shown, not the year or time.
        holder.replyDate.setText(DateUtil.formatDate(history.createTime, "MM月dd日"));
        // Owner 1 goes to the right; any other value, including 0, goes to the left.
        if(history.owner == 1){
            // Each branch sets both layouts' visibility because a recycled row may still show the
            // other side.
            holder.leftRl.setVisibility(View.GONE);
            holder.rightRl.setVisibility(View.VISIBLE);
            // Falls back to the session's selectedPresets when StringUtil.isNull reports the
            // message.
            holder.rightContent.setText(StringUtil.isNull(history.message) ? mMessageSession.selectedPresets : history.message);
        }else{
            holder.rightRl.setVisibility(View.GONE);
            holder.leftRl.setVisibility(View.VISIBLE);
            holder.leftContent.setText(history.message);
        }
        return convertView;
    }

    class ViewHolder {
        public TextView replyDate;
        public RelativeLayout leftRl;
        public RelativeLayout rightRl;
        public TextView leftContent;
        public TextView rightContent;

        public ViewHolder() {}
    }
}
