package com.belvilor.android.firebull.ui.widget.like;

/**
 * Told when a {@link LikeButton} is switched by a tap (or a call of its onClick).
 */
public interface OnLikeListener {

    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
