/*
 * Card for one sticker in a SimpleRecAdapter list. It loads the sticker picture and marks the icon
 * selected when its position matches the adapter's selection. It also reflects the sticker's state
 * field through three overlay views. bindState maps state 0 to the normal marker and state 1 to
 * the activated downloading marker plus its loading container; state 2 hides all of them, and
 * other values leave the overlays unchanged. Clicking stores this card's position as the adapter's
 * selection before the base card handles the click.
 */
package com.belvilor.android.firebull.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.live.model.BeautySticker;
import com.belvilor.android.firebull.ui.adapter.SimpleRecAdapter;
import com.belvilor.android.firebull.ui.card.AbstractCard;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

/**
 * 贴纸Card
 *
 */

public class BeautyStickerView extends AbstractCard<BeautySticker> {

    /**
     * Sticker picture; its selected flag marks the adapter's current choice.
     */
    public ImageView imageView;

    /**
     * Overlay views switched by bindState according to the sticker's download state.
     */
    public ImageView normalState;
    public ImageView downloadingState;
    public ViewGroup loadingStateParent;

    /**
     * All three constructors inflate the same layout and look up the icon and the three overlay
     * views.
     */
    public BeautyStickerView(Context context, String from) {
        super(context, from);
        RelativeLayout.inflate(getContext(), R.layout.include_beauty_sticker_view, this);

        imageView = (ImageView) findViewById(R.id.icon);
        normalState = (ImageView) findViewById(R.id.normalState);
        downloadingState = (ImageView) findViewById(R.id.downloadingState);
        loadingStateParent = (ViewGroup) findViewById(R.id.loadingStateParent);
    }

    public BeautyStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout.inflate(getContext(), R.layout.include_beauty_sticker_view, this);

        imageView = (ImageView) findViewById(R.id.icon);
        normalState = (ImageView) findViewById(R.id.normalState);
        downloadingState = (ImageView) findViewById(R.id.downloadingState);
        loadingStateParent = (ViewGroup) findViewById(R.id.loadingStateParent);
    }

    public BeautyStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        RelativeLayout.inflate(getContext(), R.layout.include_beauty_sticker_view, this);

        imageView = (ImageView) findViewById(R.id.icon);
        normalState = (ImageView) findViewById(R.id.normalState);
        downloadingState = (ImageView) findViewById(R.id.downloadingState);
        loadingStateParent = (ViewGroup) findViewById(R.id.loadingStateParent);
    }

    @Override
    public void setCardContent(BeautySticker bs, int position, ViewGroup parentView) {
        mItemObj = bs;
        mPosition = position;

        ImageLoaderUtil.loadImage(mItemObj.pic, imageView);
        bindState(mItemObj);
        // The selected flag is set on every bind, so a reused card drops a selection that belonged
        // to its previous position.
        imageView.setSelected(position == ((SimpleRecAdapter)mAdapter).getSelectPos());
    }

    private void bindState(BeautySticker beautySticker) {
        // A null sticker leaves the overlays exactly as they were.
        if (beautySticker == null) return;
        // 0: normal, 1: loading, 2: done
        switch (beautySticker.state) {
            case 0:
                // Each case writes the views only when the current visibility differs from its
                // target, so rebinding the same state neither logs nor rewrites them; this guard
                // looks at normalState alone, so when it is already visible nothing here changes.
                if (normalState.getVisibility() != View.VISIBLE) {
                    normalState.setVisibility(View.VISIBLE);
                    downloadingState.setVisibility(View.INVISIBLE);
                    downloadingState.setActivated(false);
                    loadingStateParent.setVisibility(View.INVISIBLE);
                }
                break;
            case 1:
                // Guarded on downloadingState, so the LOADING_STATE log line appears only on the
                // switch into this state.
                if (downloadingState.getVisibility() != View.VISIBLE) {
                    Log.i("StickerAdapter", "LOADING_STATE");
                    normalState.setVisibility(View.INVISIBLE);
                    downloadingState.setActivated(true);
                    downloadingState.setVisibility(View.VISIBLE);
                    loadingStateParent.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                // Acts when either marker is still shown; for example, a sticker bound with state
                // 0 (normal marker visible) and then rebound with state 2 gets both markers and
                // the loading container hidden.
                if (normalState.getVisibility() != View.INVISIBLE || downloadingState.getVisibility() != View.INVISIBLE) {
                    Log.i("StickerAdapter", "DONE_STATE");
                    normalState.setVisibility(View.INVISIBLE);
                    downloadingState.setVisibility(View.INVISIBLE);
                    downloadingState.setActivated(false);
                    loadingStateParent.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    /**
     * The selection is stored before super.onClick runs, so code reached from there reads the new
     * position; the adapter must be a SimpleRecAdapter.
     */
    @Override
    public void onClick(View v) {
        ((SimpleRecAdapter)mAdapter).setSelectPos(mPosition);
        super.onClick(v);
        return;
    }
}
