/*
 * Shows the user's saved video drafts newest first and lets the user open one for publishing,
 * delete one with a long press, or clear them all from the title bar action, while mirroring
 * upload progress from UploadSnapHelper. onResume reloads the rows from the VideoRecordDao and
 * registers the activity as the upload listener, and onPause unregisters it, so upload callbacks
 * reach the adapter only while the screen is in front. mVideoRecords holds the last loaded list
 * and is read by the click handlers and by the clear task.
 */
package com.belvilor.android.firebull.snap

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import com.belvilor.android.firebull.R
import com.belvilor.android.firebull.components.PoolManager
import com.belvilor.android.firebull.content.VideoRecord
import com.belvilor.android.firebull.snap.activities.BaseVideoEditActivity
import com.belvilor.android.firebull.snap.adapters.DraftBoxAdapter
import com.belvilor.android.firebull.store.VideoRecordDao
import com.belvilor.android.firebull.utils.UIUtils
import com.belvilor.android.framework.store.db.DaoManager
import com.belvilor.android.framework.utils.CommonUtil
import com.belvilor.android.framework.utils.FileHelper
import kotlinx.android.synthetic.main.activity_draft_box.*
import java.io.File

class DraftBoxActivity : BaseVideoEditActivity(), View.OnClickListener, AdapterView.OnItemClickListener, UploadSnapHelper.OnUploadSnapListener, AdapterView.OnItemLongClickListener {
    private lateinit var mAdapter: DraftBoxAdapter
    /**
     * Assigned only in loadData; onResume runs before any click can arrive, so the handlers always
     * see it set.
     */
    private lateinit var mVideoRecords: List<VideoRecord>

    override fun getRefer(): String {
        return "draft_b"
    }

    override fun onClick(v: View?) {
        // Only the title bar's action text is handled, and it asks for confirmation before
        // clearing everything.
        when(v){
            baseTitleBar.mTextAction ->{
                UIUtils.showYesNoDialog(mContext, getString(R.string.draft_clear_tip), object : View.OnClickListener{
                    override fun onClick(view: View?) {
                        deleteDraftAll()
                    }
                })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_draft_box)
        initTitleBar(1).setTitle(R.string.my_draft).setActionText(R.string.app_clear)
        baseTitleBar.mTextAction.setOnClickListener(this)
        baseTitleBar.mTextAction.setTextColor(ContextCompat.getColor(mContext!!, R.color.red_normal))
        mAdapter = DraftBoxAdapter(mContext)
        draftLV.adapter = mAdapter
        draftLV.onItemClickListener = this
        draftLV.onItemLongClickListener = this
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume picks up rows that changed while the screen was hidden.
        loadData()
    }

    override fun onPause() {
        super.onPause()
        // Cleared here and set again in loadData, so progress is not pushed into the adapter while
        // the activity is in the background.
        UploadSnapHelper.setOnUploadSnapListener(null)
    }

    private fun loadData(){
        // The as-cast throws ClassCastException if getDao returns a different DAO type.
        val videoRecordDao: VideoRecordDao = DaoManager.getInstance().getDao(VideoRecord::class.java) as VideoRecordDao
        mVideoRecords = videoRecordDao.loadAllByDesc() as List<VideoRecord>
        mAdapter.setList(mVideoRecords)
        mAdapter.notifyDataSetChanged()
        // Every reload registers the listener again, including reloads triggered by upload state
        // changes.
        UploadSnapHelper.setOnUploadSnapListener(this)
    }

    /**
     * Rows are removed through deleteAllByUser, but the files removed are those of the list loaded
     * last, not a fresh database query.
     */
    private fun deleteDraftAll(){
        PoolManager.executeIO(Runnable {
            val videoRecordDao: VideoRecordDao = DaoManager.getInstance().getDao(VideoRecord::class.java) as VideoRecordDao
           videoRecordDao.deleteAllByUser()
            if(!CommonUtil.isEmpty(mVideoRecords)) {
                // map is used only for its side effect and its result is discarded.
                mVideoRecords.map {
                   FileHelper.delete(it.draftPath)
                }
            }
            // reloaded once the rows are gone, not while the delete still runs
            runOnUiThread { loadData() }
        })
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (!CommonUtil.isEmpty(mVideoRecords)) {
            mVideoRecords.let {
                // Guards against a position past the end of the list, which leaves the tap
                // ignored.
                if (it.size > position) {
                    val uploadVideo = UploadSnapHelper.getUploadSnap()
                    // the draft that is being uploaded right now can't be opened
                    if (uploadVideo != null && uploadVideo.path == it[position].path) {
                        return
                    }
                    PublishMediaActivity.invoke(mContext, it[position])
                }
            }
        }
    }

    override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
        // The position is captured at long-press time and read only when the user confirms.
        UIUtils.showYesNoDialog(mContext, mContext.getString(R.string.draft_del_item_tip), object : View.OnClickListener {
            override fun onClick(view: View?) {
                val videoRecord: VideoRecord = mAdapter.list[position] as VideoRecord
                // The database row goes first, then the adapter entry, then the draft file, and
                // the file only if its path is non-empty and it exists.
                DaoManager.getInstance().getDao(VideoRecord::class.java).delete(videoRecord)
                mAdapter.list.remove(videoRecord)
                mAdapter.notifyDataSetChanged()
                if(!TextUtils.isEmpty(videoRecord.draftPath)) {
                    val file = File(videoRecord.draftPath)
                    if (file.exists()) {
                        FileHelper.delete(file.absolutePath)
                    }
                }
            }
        })
        // Returning true marks the long press as consumed, so the ListView does not also fire
        // onItemClick.
        return true
    }

    override fun onUploadProgress(progress: Int) {
        mAdapter.updateProgress(progress)
    }

    override fun onUploadState(state: Int) {
        mAdapter.updateState(state)
        // Only state 135 reloads the whole list; every other state just updates the adapter.
        if (state == 135) {
            loadData()
        }
    }

    companion object {
        fun invoke(context: Context) {
            val intent = Intent(context, DraftBoxActivity::class.java)
            context.startActivity(intent)
        }
    }
}
