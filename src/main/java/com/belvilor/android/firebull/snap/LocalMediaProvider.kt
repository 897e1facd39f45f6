/*
 * Builds a list of playable local videos from the device's MediaStore, newest modified first, for
 * other code to display. getLocalVideos walks the video cursor and drops rows whose path is empty,
 * lies under the session root path, no longer exists on disk, or is not .mp4 or .3gp. It also
 * drops rows whose id reads -1 and rows whose size or duration is out of range. For each row still
 * in play it runs a second MediaStore query through queryVideoThumbnailByPath to attach a
 * thumbnail path, which may be null.
 */
package com.belvilor.android.firebull.snap

import android.content.Context
import android.provider.MediaStore
import android.text.TextUtils
import com.belvilor.android.firebull.content.MediaFile
import com.belvilor.android.framework.session.Session
import com.belvilor.android.framework.utils.LogUtil
import java.io.File

class LocalMediaProvider {

    fun getLocalVideos(context: Context): ArrayList<MediaFile> {
        val videoList = ArrayList<MediaFile>()
        val projection = arrayOf(MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.TITLE,
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.DURATION,
                MediaStore.Video.VideoColumns.SIZE,
                MediaStore.Video.VideoColumns.DATE_TAKEN,
                MediaStore.Video.VideoColumns.DATE_MODIFIED)
        // A null cursor yields an empty list rather than an exception.
        val cursor = context.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Video.VideoColumns.DATE_MODIFIED + " DESC") ?: return videoList

        try {
            // Read once before the loop, so every row is compared against the same root.
            val rootPath = Session.getInstance().rootPath
            while (cursor.moveToNext()) {
                val videoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA))
                // Since && binds tighter than ||, a row is skipped when its path is empty, or when
                // a root is set and the path starts with it.
                if (TextUtils.isEmpty(videoPath)
                        || rootPath != ""
                        && videoPath.startsWith(rootPath)) {
                    continue
                }

                val file = File(videoPath)
                // MediaStore rows can outlive their files, so existence is checked on disk.
                if (!file.exists()) {
                    continue
                }

                if (!videoPath.endsWith(".mp4")
                        && !videoPath.endsWith(".3gp")) {
                    continue
                }
                val id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID))
                if (id == -1L) {
                    continue
                }

                val title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE))
                val videoDuration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION)).toLong()
                val size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE))
                val date = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_TAKEN))
                // This runs before the size and duration checks below, so rows later skipped still
                // cost one thumbnail query.
                val thumbPath = queryVideoThumbnailByPath(context, id)
                // Skip oversized, empty and zero-length videos
                if (size > 500000000 || size <= 0 || videoDuration <= 0) {
                    continue
                }
                videoList.add(MediaFile(title, videoPath, thumbPath, size, videoDuration, date))
            }
        } finally {
            // The finally block closes the cursor even if a column lookup throws.
            cursor.close()
        }
        return videoList
    }

    /**
     * Returns the DATA path of the first thumbnail row whose VIDEO_ID equals videoId. Returns null
     * when the query gives no cursor or no matching row.
     */
    private fun queryVideoThumbnailByPath(context: Context, videoId: Long): String? {
        val projection = arrayOf(MediaStore.Video.Thumbnails.DATA)
        val selectionArgs = arrayOf(videoId.toString())
        val cursor = context.contentResolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Video.Thumbnails.VIDEO_ID + " =  ? ",
                selectionArgs, null) ?: return null
        var thumbPath: String? = null
        try {
            if (cursor.moveToFirst()) {
                thumbPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA))
            }
        } catch (ex: Exception) {
            // Read errors are logged and not rethrown, so the caller gets whatever thumbPath held,
            // normally null.
            LogUtil.e(ex)
            cursor.close()
        } finally {
            cursor.close()
        }
        return thumbPath
    }
}
