/*
 * Custom LinearLayout that inflates the project-introduction layout into itself and, on request,
 * fetches an intro text and a list of consultants from the server. The intro goes into a text
 * view, and each consultant becomes an inflated row in a vertical container. initData only sends
 * the request while the view is not VISIBLE. The callbacks show the view when the adviser list is
 * non-empty, and set it to GONE on auth failure, error, null content or an empty list. Because
 * success sets VISIBLE, later initData calls do nothing unless the view is hidden again.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ProjectIntroContent;
import com.belvilor.android.firebull.model.Consultant;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

import java.util.List;

import android.support.annotation.Nullable;
import com.android.volley.VolleyError;

public class ProjectIntroductionView extends LinearLayout {

    private TextView mProjectIntroTv;
    private LinearLayout mConsultantLayout;

    public ProjectIntroductionView(Context context) {
        super(context);
        init();
    }

    public ProjectIntroductionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProjectIntroductionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor ends here. Inflating with this as the parent attaches the layout's
     * children, so findViewById on this view finds them.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.include_project_introduction, this);
        mProjectIntroTv = (TextView) findViewById(R.id.tv_project_intro);
        mConsultantLayout = (LinearLayout) findViewById(R.id.ll_consultant_list);
    }

    public void initData() {
        // The visibility check is the only gate against re-requesting. A view that is already
        // shown is assumed to hold its data.
        if(getVisibility() != VISIBLE) {
            new GsonRequestWrapper<ProjectIntroContent>() {
                @Override
                public String generalUrl() {
                    return WaquAPI.getInstance().parseGetUrl(new ParamBuilder().getParamList(),
                            WaquAPI.getInstance().GET_CONSULTANTS_LIST_URL);
                }

                @Override
                public void onAuthFailure(int i) {
                    setVisibility(View.GONE);
                }

                @Override
                public void onError(int i, VolleyError requestError) {
                    setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(ProjectIntroContent content) {
                    // An intro text with no advisers is never shown on its own: the whole view is
                    // hidden instead.
                    if(content == null || CommonUtil.isEmpty(content.advisers)) {
                        setVisibility(View.GONE);
                    } else {
                        setVisibility(View.VISIBLE);
                        mProjectIntroTv.setText(content.intro);
                        addConsultants(content.advisers);
                    }
                }
            }.start(ProjectIntroContent.class);

        }
    }

    private void addConsultants(List<Consultant> advisers) {
        // Existing rows are removed first, so a repeated successful load replaces the list instead
        // of appending duplicates.
        mConsultantLayout.removeAllViews();
        for(Consultant adviser : advisers) {
            addConsultantView(adviser);
        }
    }

    private void addConsultantView(Consultant adviser) {
        // With a null parent the item root's layout_ attributes are not applied, so addView gives
        // the row default LinearLayout params.
        View consultantView =  LayoutInflater.from(getContext()).inflate(R.layout.include_consultant_item, null);
        ImageView consultantPic = (ImageView) consultantView.findViewById(R.id.iv_user_pic);
        TextView consultantName = (TextView) consultantView.findViewById(R.id.tv_user_name);
        TextView consultantIntroduction = (TextView) consultantView.findViewById(R.id.tv_user_introduction);
        // The avatar is loaded from the consultant's photo value into the row's image view. Name
        // and intro are plain text.
        ImageLoaderUtil.loadImage(adviser.photo, consultantPic);
        consultantName.setText(adviser.name);
        consultantIntroduction.setText(adviser.intro);
        mConsultantLayout.addView(consultantView);
    }
}
