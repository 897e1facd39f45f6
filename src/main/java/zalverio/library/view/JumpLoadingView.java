/*
 * Builds a centred, vertical loading screen in code: a fixed-size icon above one message line, on
 * a light grey background. setJumpSuccess later replaces the message with one of two texts once a
 * jump attempt is known to have succeeded or failed.
 */
package zalverio.library.view;

import zalverio.library.R;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class JumpLoadingView extends LinearLayout {
    public TextView messageView;

    public JumpLoadingView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFEFEFEF);

        float density = getResources().getDisplayMetrics().density;
        // Sizes are given in dp and converted to pixels with the screen density. At density 2.0,
        // for example, the icon is 144 by 112 pixels and the gap above the text is 20 pixels.
        int width = (int) (density * 72);
        int height = (int) (density * 56);
        ImageView iconView = new ImageView(getContext());
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iconView.setImageResource(R.drawable.admob_ad_scheme_icon);
        LinearLayout.LayoutParams iconParams = new LayoutParams(width, height);
        addView(iconView, iconParams);

        messageView = new TextView(getContext());
        messageView.setText("\u6b63\u5728\u8df3\u8f6c...");
        messageView.setTextColor(0xFFBFBFBF);
        // The single-argument setTextSize uses scaled pixels, so 14 follows the user's font size
        // setting.
        messageView.setTextSize(14);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.topMargin = (int) (density * 10);
        addView(messageView, textParams);
    }

    /**
     * Only the message text changes; the icon and layout stay as built.
     */
    public void setJumpSuccess(boolean success) {
        if (messageView != null) {
            messageView.setText(success ? "\u8df3\u8f6c\u6210\u529f, \u70b9\u51fb\u518d\u6b21\u8df3\u8f6c" : "\u8df3\u8f6c\u5931\u8d25, \u70b9\u51fb\u518d\u6b21\u5c1d\u8bd5");
        }
    }
}
