/*
 * A bottom-panel view for live-stream beauty settings, with three tabs: skin tone options, face
 * shape options and downloadable stickers. All three tabs share one RecyclerView and one seek bar.
 * showSenseBeautyView must run first: it builds the adapters and restores saved levels from
 * preferences before a tab is shown. Seek-bar moves reach the listener as a type code plus a
 * coarse level, and are also stored back into the selected option. Sticker taps either apply a
 * sticker's local zip through the hosting activity or start a download. The download reports back
 * through DownloadHandler, and saveBeautyParams writes the option levels back to preferences.
 */
package com.belvilor.android.firebull.live.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.danikula.videocache.ProxyCacheUtils;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.WeakHandler;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.live.content.BeautyStickerContent;
import com.belvilor.android.firebull.live.model.BeautyOption;
import com.belvilor.android.firebull.live.model.BeautySticker;
import com.belvilor.android.firebull.ui.BaseBeautyActivity;
import com.belvilor.android.firebull.ui.adapter.AbsRecCardAdapter;
import com.belvilor.android.firebull.ui.adapter.SimpleRecAdapter;
import com.belvilor.android.firebull.ui.widget.HIndicatorSeekBar;
import com.belvilor.android.firebull.utils.FileDownloadUtil;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SenseTimeBeautyView extends LinearLayout implements View.OnClickListener, AbsRecCardAdapter.OnItemClickListener {
    /**
     * Mode keys kept in mCurBeautyMode; any mode other than color is treated as shape by the
     * seek-bar code.
     */
    public static String BEAUTY_MODE_COLOR = "mode_color";
    public static String BEAUTY_MODE_SHAPE = "mode_shape";
    public static String BEAUTY_MODE_STICKER = "mode_sticker";

    /**
     * Starts on the skin tone tab, so the first showSenseBeautyView shows color options.
     */
    public String mCurBeautyMode = BEAUTY_MODE_COLOR;
    public RecyclerView mSenseColorRv;
    public HIndicatorSeekBar mSensetimeSb;
    public LinearLayout mSensetimeColorLayout;
    public LinearLayout mSensetimeShapeLayout;
    public LinearLayout mSensetimeStickerLayout;
    public TextView mStatusView;

    public SimpleRecAdapter mBeautyColorAdapter;
    public SimpleRecAdapter mBeautyShapeAdapter;
    public SimpleRecAdapter mBeautyStickerAdapter;
    public ImageView mSensetimeColorFlagIv;
    public ImageView mSensetimeShapeFlagIv;
    public ImageView mSensetimeStickerFlagIv;
    /**
     * True while a sticker list request is in flight; onClick ignores tab switches until a
     * callback clears it.
     */
    public boolean isLoadStickerData;
    public OnBeautyChangeListener mOnBeautyChangeListener;
    /**
     * Field initializers run after super() returns, so this is set before the constructor body's
     * inflate call uses it; the context must be a BaseBeautyActivity or construction throws
     * ClassCastException.
     */
    public BaseBeautyActivity mBeautyActivity = (BaseBeautyActivity) getContext();
    public DownloadHandler mDownloadHandler;
    /**
     * Index of the applied sticker in the sticker adapter, or -1 when none is applied.
     */
    public int mCurrentStickerPosition = -1;
    /**
     * Id of the last sticker the user tapped; a finished download is applied only if it still
     * matches.
     */
    public String preStickerId = "";

    public SenseTimeBeautyView(Context context) {
        this(context, null);
    }

    public SenseTimeBeautyView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SenseTimeBeautyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates the layout into this view itself; the finds below depend on those ids being in
        // that layout.
        inflate(mBeautyActivity, R.layout.include_sensetime_beauty_view, this);
        mSenseColorRv = (RecyclerView) findViewById(R.id.rv_beauty_options);
        mSensetimeSb = (HIndicatorSeekBar) findViewById(R.id.hsk_beauty_seekbar);
        mSensetimeColorLayout = (LinearLayout) findViewById(R.id.ll_beauty_face_color);
        mSensetimeShapeLayout = (LinearLayout) findViewById(R.id.ll_beauty_face_shape);
        mSensetimeStickerLayout = (LinearLayout) findViewById(R.id.ll_beauty_sticker);
        mSensetimeColorFlagIv = (ImageView) findViewById(R.id.img_face_color_flag);
        mSensetimeShapeFlagIv = (ImageView) findViewById(R.id.img_face_shape_flag);
        mSensetimeStickerFlagIv = (ImageView) findViewById(R.id.img_sticker_flag);
        mStatusView = (TextView) findViewById(R.id.lsv_sticker);

        // Four columns fit the option tabs; showStickerView switches to five and
        // showBeautyOptionView switches back.
        mSenseColorRv.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // Five dp is converted to pixels here, so each cell gets that many pixels on both sides.
        mSenseColorRv.addItemDecoration(new BeautyItemDecoration(ScreenUtil.dip2px(getContext(), 5)));
        // The handler holds this view weakly, so a pending download callback does not keep the
        // view alive.
        mDownloadHandler = new DownloadHandler(this);

        setListener();
    }

    /**
     * Lazily builds each adapter once; later calls keep the existing adapters and their in-memory
     * levels, so preferences are read only on the first show.
     */
    private void checkSenseTimeData() {
        if (mBeautyColorAdapter == null) {
            List<BeautyOption> list = new ArrayList<>();
            list.add(new BeautyOption(R.mipmap.ic_whiten_unsel, R.mipmap.ic_whiten_sel, "美白"));
            list.add(new BeautyOption(R.mipmap.ic_redden_unsel, R.mipmap.ic_redden_sel, "红润"));
            list.add(new BeautyOption(R.mipmap.ic_smooth_unsel, R.mipmap.ic_smooth_sel, "磨皮"));
            list.add(new BeautyOption(R.mipmap.ic_dehighlight_unsel, R.mipmap.ic_dehighlight_sel, "去高光"));

            mBeautyColorAdapter = new SimpleRecAdapter(getContext(), 27, "");
            mBeautyColorAdapter.setOnItemClickListener(this);
            mBeautyColorAdapter.setSelectPos(0);
            mBeautyColorAdapter.setList(list);
            // Levels are stored as decimal strings and scaled by ten into integer progress,
            // truncating toward zero; for example the default "2" becomes progress 20. A stored
            // value that is not numeric makes parseFloat throw NumberFormatException.
            float whiten = Float.parseFloat(PrefsUtil.getCommonStringPrefs("flag_live_whiten_level", "2")) * 10;
            float redden = Float.parseFloat(PrefsUtil.getCommonStringPrefs("flag_live_redden_level", "3.6")) * 10;
            float beauty = Float.parseFloat(PrefsUtil.getCommonStringPrefs("flag_live_beauty_level", "7.4")) * 10;
            float highlight = Float.parseFloat(PrefsUtil.getCommonStringPrefs("flag_live_highlight_level", "0")) * 10;

            ((BeautyOption) mBeautyColorAdapter.getItem(0)).setProgress((int) whiten);
            ((BeautyOption) mBeautyColorAdapter.getItem(1)).setProgress((int) redden);
            ((BeautyOption) mBeautyColorAdapter.getItem(2)).setProgress((int) beauty);
            ((BeautyOption) mBeautyColorAdapter.getItem(3)).setProgress((int) highlight);

            // Option 0 starts selected, so the seek bar is primed with its level.
            mSensetimeSb.updateTextView((int) whiten);
            mSensetimeSb.getSeekBar().setProgress((int) whiten);
        }
        if (mBeautyShapeAdapter == null) {
            List<BeautyOption> list = new ArrayList<>();
            list.add(new BeautyOption(R.mipmap.ic_enlargeeye_unsel, R.mipmap.ic_enlargeeye_sel, "大眼"));
            list.add(new BeautyOption(R.mipmap.ic_round_eye_unsel, R.mipmap.ic_round_eye_sel, "圆眼"));
            list.add(new BeautyOption(R.mipmap.ic_shrink_unsel, R.mipmap.ic_shrink_sel, "瘦脸"));
            list.add(new BeautyOption(R.mipmap.ic_small_face_unsel, R.mipmap.ic_small_face_sel, "小脸"));
            list.add(new BeautyOption(R.mipmap.ic_narrow_face_unsel, R.mipmap.ic_narrow_face_sel, "窄脸"));

            mBeautyShapeAdapter = new SimpleRecAdapter(getContext(), 27, "");
            mBeautyShapeAdapter.setOnItemClickListener(this);
            mBeautyShapeAdapter.setSelectPos(0);
            mBeautyShapeAdapter.setList(list);
            // Shape levels use the same ten-times scale, indexed in the same order as the list
            // built above.
            float eye = Float.parseFloat(PrefsUtil.getCommonStringPrefs("flag_live_eye_level", "1")) * 10;
            float roundeye = Float.parseFloat(PrefsUtil.getCommonStringPrefs("flag_live_round_eye_level", "0")) * 10;
            float face = Float.parseFloat(PrefsUtil.getCommonStringPrefs("flag_live_face_level", "1")) * 10;
            float shrink = Float.parseFloat(PrefsUtil.getCommonStringPrefs("flag_live_shrink_level", "1")) * 10;
            float narrowFace = Float.parseFloat(PrefsUtil.getCommonStringPrefs("flag_live_narrow_face_level", "0")) * 10;

            ((BeautyOption) mBeautyShapeAdapter.getItem(0)).setProgress((int) eye);
            ((BeautyOption) mBeautyShapeAdapter.getItem(1)).setProgress((int) roundeye);
            ((BeautyOption) mBeautyShapeAdapter.getItem(2)).setProgress((int) face);
            ((BeautyOption) mBeautyShapeAdapter.getItem(3)).setProgress((int) shrink);
            ((BeautyOption) mBeautyShapeAdapter.getItem(4)).setProgress((int) narrowFace);
        }
        if (mBeautyStickerAdapter == null) {
            // The sticker adapter starts empty; showStickerView fills it through loadStickerData
            // when its count is zero.
            mBeautyStickerAdapter = new SimpleRecAdapter(getContext(), 28, "");
            mBeautyStickerAdapter.setOnItemClickListener(this);
        }
    }

    private void loadStickerData() {
        // Set before the request starts, so tab taps are blocked from this point until any of the
        // three callbacks clears it.
        isLoadStickerData = true;
        new GsonRequestWrapper<BeautyStickerContent>() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public String generalUrl() {
                // Builds a GET URL from the common parameter list and the sticker list endpoint.
                return WaquAPI.getInstance().parseGetUrl(new ParamBuilder().getParamList(), WaquAPI.getInstance().STICKER_LIST);
            }

            @Override
            public void onAuthFailure(int code) {
                isLoadStickerData = false;
                // Shows the status view; clicking it calls loadStickerData again, which acts as a
                // retry.
                mStatusView.setVisibility(VISIBLE);
            }

            @Override
            public void onError(int code, VolleyError error) {
                isLoadStickerData = false;
                mStatusView.setVisibility(VISIBLE);
            }

            @Override
            public void onSuccess(BeautyStickerContent result) {
                isLoadStickerData = false;
                mStatusView.setVisibility(GONE);
                if (result != null && result.success) {

                    // 贴纸状态: 0 未下载, 2 已下载
                    for (BeautySticker beautySticker : result.liveUsers) {
                        // The local file name is the MD5 of the resource URL plus ".zip" under the
                        // AR directory, so the same URL always maps to the same file across
                        // reloads.
                        beautySticker.localPath = FileHelper.getArDir()+ProxyCacheUtils.computeMD5(beautySticker.resource)+".zip";
                        // A zip already on disk counts as downloaded, so tapping it applies it
                        // without another download.
                        if (!StringUtil.isNull(beautySticker.localPath)&&new File(beautySticker.localPath).exists()) {
                            beautySticker.state = 2;
                        } else {
                            beautySticker.state = 0;
                        }
                    }
                    mBeautyStickerAdapter.setList(result.liveUsers);

                    BeautySticker selectedSticker = mBeautyActivity.getSelectedSticker();
                    if (selectedSticker != null) {
                        // Restores the highlight of the sticker the activity already uses; indexOf
                        // depends on BeautySticker equality, and a miss gives -1, which leaves
                        // nothing selected.
                        mCurrentStickerPosition = result.liveUsers.indexOf(selectedSticker);
                        mBeautyStickerAdapter.setSelectPos(mCurrentStickerPosition);
                    }
                    mBeautyStickerAdapter.notifyDataSetChanged();
                } else {
                    mStatusView.setVisibility(VISIBLE);
                }
            }
        }.start(BeautyStickerContent.class);
    }

    private void setListener() {
        mSensetimeColorLayout.setOnClickListener(this);
        mSensetimeShapeLayout.setOnClickListener(this);
        mSensetimeStickerLayout.setOnClickListener(this);
        mStatusView.setOnClickListener(this);
        // One listener serves both option tabs; the seek bar is hidden on the sticker tab.
        mSensetimeSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls made when switching options or tabs are not from
                // the user, so they neither notify the listener nor overwrite the stored level.
                if (!fromUser) {
                    return;
                }

                mSensetimeSb.updateTextView(progress);
                int beautyType = getBeautyOptionType();
                if (mOnBeautyChangeListener != null) {
                    // Integer division drops the last digit; for example progress 74 is sent as 7,
                    // while the full 74 is kept in the option.
                    mOnBeautyChangeListener.onBeautyChange(beautyType, progress / 10);
                }
                updateBeautyProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * 当前选中项对应的SenseTime美颜参数类型
     */
    private int getBeautyOptionType() {
        // Maps the selected option on the visible tab to the numeric type passed to the listener;
        // for example color position 2 gives 3. The default branches cover the last option on each
        // tab.
        int type;
        if (BEAUTY_MODE_COLOR.equals(mCurBeautyMode)) {
            switch (mBeautyColorAdapter.getSelectPos()) {
                case 0:
                    type = 4;
                    break;
                case 1:
                    type = 1;
                    break;
                case 2:
                    type = 3;
                    break;
                default:
                    type = 10;
                    break;
            }
        } else {
            switch (mBeautyShapeAdapter.getSelectPos()) {
                case 0:
                    type = 5;
                    break;
                case 1:
                    type = 12;
                    break;
                case 2:
                    type = 6;
                    break;
                case 3:
                    type = 7;
                    break;
                default:
                    type = 11;
                    break;
            }
        }
        return type;
    }

    public BeautySticker getBeautySticker() {
        // Returns null when no sticker is applied or the sticker adapter has not been built yet.
        if (mCurrentStickerPosition != -1 && mBeautyStickerAdapter != null) {
            return (BeautySticker) mBeautyStickerAdapter.getItem(mCurrentStickerPosition);
        }
        return null;
    }

    @Override
    public void onClick(View view) {

        if (view == mSensetimeColorLayout) {
            // While the sticker list is loading, tab switches are ignored, so the grid keeps its
            // adapter and span count until the request finishes.
            if (isLoadStickerData) {
                return;
            }
            mCurBeautyMode = BEAUTY_MODE_COLOR;
            showBeautyOptionView();
        } else if (view == mSensetimeShapeLayout) {
            if (isLoadStickerData) {
                return;
            }
            mCurBeautyMode = BEAUTY_MODE_SHAPE;
            showBeautyOptionView();
        } else if (view == mSensetimeStickerLayout) {
            if (isLoadStickerData) {
                return;
            }
            mCurBeautyMode = BEAUTY_MODE_STICKER;
            showStickerView();
        } else if (view == mStatusView) {
            // The status view is shown only after a failed load, so tapping it retries the
            // request.
            loadStickerData();
        }
    }

    @Override
    public void onItemClick(Object obj, int pos) {
        // The adapter reports taps to this single listener, so the current mode decides whether
        // obj is a BeautySticker or a BeautyOption.
        if (BEAUTY_MODE_STICKER.equals(mCurBeautyMode)) {
            BeautySticker beautySticker = (BeautySticker) obj;
            // 1 下载中
            if (beautySticker.state == 1) {
                UIUtils.INSTANCE.showShortMessage(mBeautyActivity, R.string.downloading);
                return;
            }
            //再次点击已选中的贴纸则取消选中
            if (mCurrentStickerPosition == pos) {
                // Clearing the position and passing an empty path to switchSticker removes the
                // applied sticker.
                mCurrentStickerPosition = -1;
                mBeautyStickerAdapter.setSelectPos(mCurrentStickerPosition);
                mBeautyStickerAdapter.notifyItemChanged(pos);
                mBeautyActivity.switchSticker("");
                return;
            }
            // Recorded before the download starts, so if the user taps another sticker meanwhile,
            // only the latest tap is applied when its download finishes.
            preStickerId = beautySticker.id;
            if (beautySticker.state == 0) {
                // Marks the sticker as downloading and redraws its cell; the handler later sets it
                // to 2 on success or back to 0 on failure.
                beautySticker.state = 1;
                mBeautyStickerAdapter.notifyItemChanged(pos);
                FileDownloadUtil fileDownloadUtil = new FileDownloadUtil();
                // The position goes along with the download and comes back as msg.obj, so the
                // handler can find the same item in the adapter.
                fileDownloadUtil.download(beautySticker.resource, beautySticker.localPath, mDownloadHandler, pos);
            } else {
                // A downloaded sticker is applied at once from its local zip.
                mCurrentStickerPosition = pos;
                mBeautyActivity.switchSticker(beautySticker.localPath);
                mBeautyStickerAdapter.notifyDataSetChanged();
            }
        } else {
            if (BEAUTY_MODE_COLOR.equals(mCurBeautyMode)) {
                // Redraws the grid so the new selection shows on the visible tab.
                mBeautyColorAdapter.notifyDataSetChanged();
            } else {
                mBeautyShapeAdapter.notifyDataSetChanged();
            }
            BeautyOption beautyOption = (BeautyOption) obj;
            // Moves the seek bar to the tapped option's stored level; this call is not from the
            // user, so no change is sent to the listener.
            mSensetimeSb.getSeekBar().setProgress(beautyOption.getProgress());
            mSensetimeSb.updateTextView(beautyOption.getProgress());
        }
    }

    private boolean isClose() {
        // Used by the handler to drop download results that arrive after the activity has started
        // finishing.
        return mBeautyActivity.isFinishing();
    }

    private static class DownloadHandler extends WeakHandler<SenseTimeBeautyView> {
        private DownloadHandler(SenseTimeBeautyView element) {
            super(element);
        }

        @Override
        public void handleMessage(Message msg) {
            SenseTimeBeautyView owner = getOwner();
            // Results that arrive while the activity is finishing are discarded without touching
            // the adapter.
            if (owner.isClose()) {
                return;
            }
            switch (msg.what) {
                // 下载成功
                case 2:
                    // The position indexes the adapter's current list, the one that was showing
                    // when the download started.
                    int position = (int) msg.obj;
                    BeautySticker sticker = (BeautySticker) owner.mBeautyStickerAdapter.getItem(position);
                    sticker.state = 2;
                    owner.mBeautyStickerAdapter.notifyItemChanged(position);
                    // Applies the sticker only if it is still the last one the user tapped;
                    // otherwise it is just marked downloaded.
                    if (owner.preStickerId.equals(sticker.id)) {
                        owner.mCurrentStickerPosition = position;
                        owner.mBeautyActivity.switchSticker(sticker.localPath);
                    }
                    break;
                // 下载失败
                case 3:
                    position = (int) msg.obj;
                    sticker = (BeautySticker) owner.mBeautyStickerAdapter.getItem(position);
                    // Resetting to 0 lets a later tap start the download again.
                    sticker.state = 0;
                    owner.mBeautyStickerAdapter.notifyItemChanged(position);
                    break;
                default:
                    break;
            }
        }
    }

    private void showBeautyOptionView() {
        BeautyOption beautyOption;
        mSensetimeSb.setVisibility(VISIBLE);
        ((GridLayoutManager) mSenseColorRv.getLayoutManager()).setSpanCount(4);
        if (BEAUTY_MODE_COLOR.equals(mCurBeautyMode)) {
            mSensetimeColorFlagIv.setImageResource(R.mipmap.ic_red_up_arrow);
            mSensetimeColorFlagIv.setVisibility(VISIBLE);
            mSensetimeShapeFlagIv.setVisibility(GONE);
            ((TextView) findViewById(R.id.tv_face_color_name)).setTextColor(getResources().getColor(R.color.color_ff5958));
            ((TextView) findViewById(R.id.tv_face_shape_name)).setTextColor(getResources().getColor(R.color.white));
            // Swapping the adapter on the shared RecyclerView is what switches the grid's content
            // between tabs.
            mSenseColorRv.setAdapter(mBeautyColorAdapter);
            mBeautyColorAdapter.notifyDataSetChanged();
            int selectPos = mBeautyColorAdapter.getSelectPos();
            beautyOption = (BeautyOption) mBeautyColorAdapter.getItem(selectPos);
            mSensetimeSb.getSeekBar().setProgress(beautyOption.getProgress());
            mSensetimeSb.updateTextView(beautyOption.getProgress());
        } else {
            mSensetimeShapeFlagIv.setImageResource(R.mipmap.ic_red_up_arrow);
            mSensetimeShapeFlagIv.setVisibility(VISIBLE);
            mSensetimeColorFlagIv.setVisibility(GONE);
            ((TextView) findViewById(R.id.tv_face_shape_name)).setTextColor(getResources().getColor(R.color.color_ff5958));
            ((TextView) findViewById(R.id.tv_face_color_name)).setTextColor(getResources().getColor(R.color.white));
            mSenseColorRv.setAdapter(mBeautyShapeAdapter);
            mBeautyShapeAdapter.notifyDataSetChanged();
            // The saved selection position is kept per adapter, so each tab reopens on the option
            // last chosen there.
            int selectPos = mBeautyShapeAdapter.getSelectPos();
            beautyOption = (BeautyOption) mBeautyShapeAdapter.getItem(selectPos);
        }
        mSensetimeStickerFlagIv.setVisibility(GONE);
        ((TextView) findViewById(R.id.tv_sticker_name)).setTextColor(getResources().getColor(R.color.white));
        // Syncs the seek bar to the selected option's level; for the color tab this repeats the
        // values set just above.
        mSensetimeSb.getSeekBar().setProgress(beautyOption.getProgress());
        mSensetimeSb.updateTextView(beautyOption.getProgress());
    }

    private void showStickerView() {
        // Stickers have no level, so the seek bar is hidden on this tab.
        mSensetimeSb.setVisibility(GONE);
        ((GridLayoutManager) mSenseColorRv.getLayoutManager()).setSpanCount(5);
        mSensetimeStickerFlagIv.setImageResource(R.mipmap.ic_red_up_arrow);
        mSensetimeStickerFlagIv.setVisibility(VISIBLE);
        mSensetimeColorFlagIv.setVisibility(GONE);
        mSensetimeShapeFlagIv.setVisibility(GONE);
        ((TextView) findViewById(R.id.tv_sticker_name)).setTextColor(getResources().getColor(R.color.color_ff5958));
        ((TextView) findViewById(R.id.tv_face_color_name)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.tv_face_shape_name)).setTextColor(getResources().getColor(R.color.white));
        mSenseColorRv.setAdapter(mBeautyStickerAdapter);
        mBeautyStickerAdapter.notifyDataSetChanged();
        // An empty list, on first open or after a failed load, triggers a fetch; a list that has
        // already loaded is reused.
        if (mBeautyStickerAdapter.getCount() == 0) {
            loadStickerData();
        }
    }

    /**
     * Stores the raw seek-bar progress, before the division by ten, into the selected option and
     * redraws only that cell.
     */
    private void updateBeautyProgress(int value) {
        if (BEAUTY_MODE_COLOR.equals(mCurBeautyMode)) {
            int selectPos = mBeautyColorAdapter.getSelectPos();
            ((BeautyOption) mBeautyColorAdapter.getItem(selectPos)).setProgress(value);
            mBeautyColorAdapter.notifyItemChanged(selectPos);
        } else {
            int selectPos = mBeautyShapeAdapter.getSelectPos();
            ((BeautyOption) mBeautyShapeAdapter.getItem(selectPos)).setProgress(value);
            mBeautyShapeAdapter.notifyItemChanged(selectPos);
        }
    }

    /**
     * 保存美颜参数
     */
    public void saveBeautyParams() {
        //颜色
        BeautyOption beautyOption = (BeautyOption) mBeautyColorAdapter.getItem(0);
        float whiten = beautyOption.getProgress() / 10.0f;
        beautyOption = (BeautyOption) mBeautyColorAdapter.getItem(1);
        float redden = beautyOption.getProgress() / 10.0f;
        beautyOption = (BeautyOption) mBeautyColorAdapter.getItem(2);
        float beauty = beautyOption.getProgress() / 10.0f;
        beautyOption = (BeautyOption) mBeautyColorAdapter.getItem(3);
        float highlight = beautyOption.getProgress() / 10.0f;
        PrefsUtil.saveCommonStringPrefs("flag_live_whiten_level", String.valueOf(whiten));
        PrefsUtil.saveCommonStringPrefs("flag_live_redden_level", String.valueOf(redden));
        PrefsUtil.saveCommonStringPrefs("flag_live_beauty_level", String.valueOf(beauty));
        PrefsUtil.saveCommonStringPrefs("flag_live_highlight_level", String.valueOf(highlight));
        //形状
        beautyOption = (BeautyOption) mBeautyShapeAdapter.getItem(0);
        float eye = beautyOption.getProgress() / 10.0f;
        beautyOption = (BeautyOption) mBeautyShapeAdapter.getItem(1);
        float roundEye = beautyOption.getProgress() / 10.0f;
        beautyOption = (BeautyOption) mBeautyShapeAdapter.getItem(2);
        float face = beautyOption.getProgress() / 10.0f;
        beautyOption = (BeautyOption) mBeautyShapeAdapter.getItem(3);
        float shrink = beautyOption.getProgress() / 10.0f;
        beautyOption = (BeautyOption) mBeautyShapeAdapter.getItem(4);
        float narrowface = beautyOption.getProgress() / 10.0f;
        PrefsUtil.saveCommonStringPrefs("flag_live_eye_level", String.valueOf(eye));
        PrefsUtil.saveCommonStringPrefs("flag_live_round_eye_level", String.valueOf(roundEye));
        PrefsUtil.saveCommonStringPrefs("flag_live_face_level", String.valueOf(face));
        PrefsUtil.saveCommonStringPrefs("flag_live_shrink_level", String.valueOf(shrink));
        PrefsUtil.saveCommonStringPrefs("flag_live_narrow_face_level", String.valueOf(narrowface));
    }

    public void setOnBeautyChangeListener(OnBeautyChangeListener listener) {
        // A single listener is kept; setting a new one replaces the old one, and null stops
        // notifications.
        mOnBeautyChangeListener = listener;
    }

    /**
     * SenseTime美颜美型
     */
    public interface OnBeautyChangeListener {
        /**
         * @param beautyType 美颜参数类型
         * @param progress   进度值除以10
         */
        void onBeautyChange(int beautyType, int progress);
    }

    public void showSenseBeautyView() {
        // Builds data before showing a tab, then reopens whichever tab was last active, so this is
        // the public entry point for displaying the panel.
        checkSenseTimeData();
        if (BEAUTY_MODE_STICKER.equals(mCurBeautyMode)) {
            showStickerView();
        } else {
            showBeautyOptionView();
        }
    }

    /**
     * Adds equal horizontal padding to every grid cell; adjacent cells end up twice the space
     * apart.
     */
    private class BeautyItemDecoration extends RecyclerView.ItemDecoration {
        public int space;

        private BeautyItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Top and bottom come from the default offsets; only left and right are set here.
            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = space;
            outRect.right = space;
        }
    }
}
