/*
 * Lets the user choose a live-room cover, either one of the posters the server lists or a newly
 * picked and cropped photo, and returns the chosen path to the caller. onCreate starts the
 * LivePosterAvailable request and then builds the views and lists, which the request's callbacks
 * fill into posters and the grid adapter. Grid cell 0 opens the picture selector, and every other
 * cell maps to posters at position minus one. An edit mode lets the user select non-default
 * posters into deleteCoverPaths and remove them through DeletePostesTask, whose callbacks update
 * the list and the labels.
 */
package com.belvilor.android.firebull.live.txy.invite_live;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ResultInfoContent;
import com.belvilor.android.firebull.live.model.Poster;
import com.belvilor.android.firebull.live.txy.invite_live.adapter.LiveCoverGvAdapter;
import com.belvilor.android.firebull.live.txy.invite_live.task.DeletePostesTask;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.firebull.ui.dialog.MProgressDialog;
import com.belvilor.android.firebull.ui.widget.BaseTitleBar;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LiveCoverPicActivity extends BaseTitleBarActivity implements View.OnClickListener, LoadStatusView.OnLoadErrorListener,
        AdapterView.OnItemClickListener, DeletePostesTask.DeletePostersListener {

    /**
     * Used as the request code in invoke and also as the result code in setResultFinish, so
     * callers must test for this value rather than RESULT_OK.
     */
    private static final int RES_REPLACE = 132;//返回上传直播间的封面图片
    public RelativeLayout mDelArea;
    public BaseTitleBar mTitleBar;
    public TextView mDelBtn;
    public TextView mSelectAllBtn;

    public LiveCoverGvAdapter gvAdapter;

    public boolean isEditMode;
    public boolean isSelectAll;
    public List<Poster> posters;
    /**
     * Posters currently selected for deletion; the list is cleared on entering edit mode, on
     * deselect-all and after a successful delete.
     */
    public List<Poster> deleteCoverPaths;
    /**
     * Non-default posters that may be deleted, rebuilt from posters by getDeleteCoverPaths.
     */
    public List<Poster> posiableDeletePaths;
    /**
     * Crop source when the picker returns no URI, and always the crop destination.
     */
    public Uri mSelectPath;
    public String mCoverPath;

    public static final String PHOTO_PATH = "photo_path";

    private void getData() {
        new LivePosterAvailable(this).start(PosterContent.class);
    }

    private List<Poster> getDeleteCoverPaths() {
        // The list is rebuilt in place, so the same object stays in use. Posters with
        // default_status 1 are never offered for deletion.
        posiableDeletePaths.clear();
        for (Poster poster : posters) {
            if (poster.default_status != 1) {
                posiableDeletePaths.add(poster);
            }
        }
        return posiableDeletePaths;
    }

    private void initView() {
        mTitleBar = initTitleBar().setActionText(R.string.app_delete);
        mTitleBar.setTitle(R.string.publish_update_crop_pic);
        mTitleBar.mTextAction.setOnClickListener(this);
        // These lists and the adapter must exist before LivePosterAvailable calls back, because
        // onSuccess adds into posters and gvAdapter.
        posters = new ArrayList<>();
        deleteCoverPaths = new ArrayList<>();
        posiableDeletePaths = new ArrayList<>();
        gvAdapter = new LiveCoverGvAdapter(mContext);
        mDelArea = (RelativeLayout) findViewById(R.id.v_delete_area);
        mSelectAllBtn = (TextView) findViewById(R.id.tv_select);
        mDelBtn = (TextView) findViewById(R.id.tv_delete);
        GridView gridView = (GridView) this.findViewById(R.id.gv_live_cover_img_view);
        gridView.setAdapter(gvAdapter);
        mSelectAllBtn.setOnClickListener(this);
        mDelBtn.setOnClickListener(this);
        gridView.setOnItemClickListener(this);

    }

    public static void invoke(BaseActivity baseActivity, String imgUrl) {
        Intent intent = new Intent(baseActivity, LiveCoverPicActivity.class);
        intent.putExtra("cover_path", imgUrl);
        // The result comes back to baseActivity under this same request code.
        baseActivity.startActivityForResult(intent, RES_REPLACE);
    }

    private void selectAll() {
        // The flip is based on the computed selection, not the stored flag. With 3 deletable
        // posters and 2 selected it selects all 3; with all 3 selected it clears them.
        isSelectAll = !isSelectAll();
        onSelectBtnClick(isSelectAll);
        mSelectAllBtn.setText(isSelectAll ? R.string.action_un_select_all : R.string.action_select_all);
    }

    private void setEditMode() {
        // Edit mode can be entered only when at least one non-default poster exists, and it can
        // always be left; otherwise a short error message is shown.
        if (getDeleteCoverPaths().size() > 0 || isEditMode) {
            isEditMode = !isEditMode;
            updateDelArea(isEditMode);
            onEditModeClick(isEditMode);
            updateSelectStatus();
        } else {
            UIUtils.INSTANCE.showShortMessage(mDelArea, R.string.status_error);
        }
    }

    /**
     * 返回直播封面图片
     * @param filePath
     * @param hasChangeCamera
     */
    private void setResultFinish(String filePath, boolean hasChangeCamera) {
        Intent data = new Intent();
        data.putExtra(PHOTO_PATH, filePath);
        data.putExtra("hasChangeCamera", hasChangeCamera);
        // hasChangeCamera is true for a newly cropped photo and false when an existing poster was
        // chosen.
        setResult(RES_REPLACE, data);
        finish();
    }


    /**
     * 选中状态栏
     * @param isEditMode
     */
    private void updateDelArea(boolean isEditMode) {
        mTitleBar.setActionText(isEditMode ? R.string.app_cancel : R.string.app_delete);
        mDelArea.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
    }


    public String getCoverPath() {
        return mCoverPath;
    }

    public List<Poster> getVideoSet() {
        return deleteCoverPaths;
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public boolean isSelectAll() {
        // With 3 deletable posters, selecting all 3 gives true and selecting 2 gives false; an
        // empty selection never counts as select-all.
        return deleteCoverPaths.size() > 0 && deleteCoverPaths.size() == posiableDeletePaths.size();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1000: system picture select, 69: crop result, 96: crop error
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            Uri uri;
            // A gallery pick returns its URI in data; otherwise the crop reads from mSelectPath,
            // the file handed to the picture selector.
            if (data != null && (data.getAction() == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(data.getAction()))) {
                uri = data.getData();
                if (uri == null) {
                    uri = mSelectPath;
                }
            } else {
                uri = mSelectPath;
            }
            int color = R.color.black;
            UCrop.Options options = new UCrop.Options();
            options.setToolbarColor(ContextCompat.getColor(this, color));
            options.setStatusBarColor(ContextCompat.getColor(this, color));
            options.setCompressionQuality(90);
            options.setFreeStyleCropEnabled(true);
            // The crop writes back into mSelectPath with a 1:1.78 width-to-height ratio and
            // free-style adjustment enabled, and limits output to 540 by 960 at quality 90.
            UCrop.of(uri, mSelectPath)
                    .withOptions(options)
                    .withAspectRatio(1.0F, 1.78F)
                    .withMaxResultSize(540, 960)
                    .start(this);
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 69) {
            if (data != null && !isFinishing()) {
                Uri resultUri = UCrop.getOutput(data);
                // With no output URI the screen stays open and no result is set.
                if (resultUri == null) {
                    return;
                }
                // 替换跳转到直播间
                setResultFinish(resultUri.getPath(), true);
            }
        } else if (resultCode == 96) {
            // Reached for result code 96 whatever the request code was; a missing crop error falls
            // back to a generic message.
            if (data != null) {
                Throwable cropError = UCrop.getError(data);
                UIUtils.INSTANCE.showShortMessage(this, cropError == null ? getString(R.string.status_error) : cropError.getMessage());
            } else {
                UIUtils.INSTANCE.showShortMessage(mDelArea, R.string.status_error);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mSelectAllBtn) {
            selectAll();

        } else if (v == mDelBtn) {
            onDelBtnClick();

        } else if (v == mTitleBar.mTextAction) {// EDIT
            setEditMode();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_cover_activity);
        getData();
        initView();

        // The current cover path is optional; without extras, mCoverPath stays null.
        if (getIntent().getExtras() != null) {
            mCoverPath = getIntent().getExtras().getString("cover_path");
        }

    }

    public void onDelBtnClick() {
        // With nothing selected a hint is shown and no request is sent. Otherwise the task gets
        // the live selection list, and onDeletePostersSuccess later removes those same posters
        // from posters.
        if (deleteCoverPaths == null || deleteCoverPaths.size() == 0) {
            UIUtils.INSTANCE.showShortMessage(mDelArea, R.string.publish_plz_poster);
            return;
        }

        //调用删除接口
        new DeletePostesTask(mContext, deleteCoverPaths, this).start(1,ResultInfoContent.class);
    }

    @Override
    public void onEmptyError() {

    }

    @Override
    public void onError() {

    }


    public void onEditModeClick(boolean isEditMode) {

        if (isEditMode) {
            // Entering edit mode starts with an empty selection; leaving it keeps the selection,
            // and the grid is redrawn in both cases.
            deleteCoverPaths.clear();

        }

        gvAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (isEditMode) {
            // A tap while editing first leaves edit mode, so a tap on a poster then returns that
            // poster instead of selecting it.
            setEditMode();
        }

        // 直播间首页点击更换后执行操作
        if (position == 0) {

            // The timestamped name gives each pick a fresh file in the images directory.
            mSelectPath = Uri.fromFile(new File(FileHelper.getImagesDir() + System.currentTimeMillis() + ".jpg"));
            UIUtils.INSTANCE.showSystemPictureSelect(this, mSelectPath);

        } else if (!isEditMode) { // 替换跳转到直播间

            // Because cell 0 opens the selector, grid position 3 maps to posters.get(2).
            int curPosition = position - 1;
            String localPath = posters.get(curPosition).url; // 默认的下标是减一的

            setResultFinish(localPath, false);

        }
    }

    @Override
    public void onDeletePostersSuccess() {
        for (Poster poster : deleteCoverPaths) {
            // Matching uses Poster equality, not position.
            if (posters.contains(poster)) {
                posters.remove(poster);
            }
        }

        // The selection is cleared and the deletable list rebuilt before the labels are refreshed,
        // so the select-all label matches the remaining posters.
        gvAdapter.setList(posters);
        deleteCoverPaths.clear();
        getDeleteCoverPaths();
        gvAdapter.notifyDataSetChanged();
        updateSelectStatus();
    }

    @Override
    public void onDeletePostersFail() {
        UIUtils.INSTANCE.showShortMessage(mDelArea, R.string.live_delete_post_fail);
    }

    public void onSelectBtnClick(boolean isSelectAll) {
        if (isSelectAll) {
            deleteCoverPaths.clear();
            if (!CommonUtil.isEmpty(posters)) {
                // Select-all copies only the deletable posters, so default posters are never
                // selected this way.
                deleteCoverPaths.addAll(posiableDeletePaths);
            }
        } else {
            deleteCoverPaths.clear();
        }

        setSelectCount(deleteCoverPaths.size());

        gvAdapter.notifyDataSetChanged();
    }

    public void setSelectCount(int count) {
        if (count == 0) {
            mDelBtn.setText(R.string.app_delete);
        } else {
            // For example, with 2 posters selected the button shows the delete label followed by
            // (2).
            mDelBtn.setText(String.format(getString(R.string.app_delete) + "(%1$s)", count));
        }
    }

    @Override
    public String getRefer() {
        return "pcover";
    }

    private class PosterContent extends DataContent {

        @Expose
        public List<Poster> posters;

        public PosterContent() {
        }

    }

    public void updateSelectStatus() {
        setSelectCount(deleteCoverPaths.size());
        mSelectAllBtn.setText(isSelectAll() ? R.string.action_un_select_all : R.string.action_select_all);
    }

    private static class LivePosterAvailable extends GsonRequestWrapper<PosterContent> {

        /**
         * Shown in onPreExecute and cancelled by whichever callback runs while the activity is
         * still alive.
         */
        public ProgressDialog progressDialog;

        public WeakReference<LiveCoverPicActivity> mOwner;

        private LivePosterAvailable(LiveCoverPicActivity owner) {
            mOwner = new WeakReference<LiveCoverPicActivity>(owner);
        }

        @Override
        public void onPreExecute() {
            progressDialog = MProgressDialog.dialog(mOwner.get(), R.string.live_load_poster);
        }

        @Override
        public String generalUrl() {
            ParamBuilder builder = new ParamBuilder();
            // The request carries no parameters.
            return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().LIVE_POSTER_AVAILABLE);
        }

        @Override
        public void onSuccess(PosterContent posterContent) {
            LiveCoverPicActivity mActivity = mOwner.get();
            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }

            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
            }

            // Missing or empty posters leave the list unchanged, but the adapter is still handed
            // the current list and redrawn.
            if (posterContent != null && !CommonUtil.isEmpty(posterContent.posters)){
                mActivity.posters.addAll(posterContent.posters);
            }

            mActivity.gvAdapter.addAll(mActivity.posters);
            mActivity.gvAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            LiveCoverPicActivity mActivity = mOwner.get();
            if (mActivity != null && !mActivity.isFinishing()) {

                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog = null;
                }

                UIUtils.INSTANCE.showShortMessage(mActivity.mDelArea, R.string.live_load_post_fail);
            }
        }

        /**
         * Only the dialog is closed here; no message is shown.
         */
        @Override
        public void onAuthFailure(int i) {
            LiveCoverPicActivity mActivity = mOwner.get();
            if (mActivity != null && !mActivity.isFinishing()) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog = null;
                }
            }
        }

    }

}
