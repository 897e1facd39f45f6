/*
 * Shows a task-center screen with a banner and a grid of task buttons, and reloads the task list
 * from the server every time it resumes. loadTask fetches the tasks and, for each task type,
 * checkBtnStatus either locks a finished button or stores the task in the button's tag and
 * attaches the shared clickListener. The listener reads that tag back to start a sign-in request
 * or to open a web page. Task buttons only respond after a load has succeeded, because in this
 * code only checkBtnStatus gives them a listener.
 */
package com.belvilor.android.firebull.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.util.ArrayMap
import android.view.View
import android.widget.TextView

import com.belvilor.android.firebull.R
import com.belvilor.android.firebull.config.ParamBuilder
import com.belvilor.android.firebull.config.PostParams
import com.belvilor.android.firebull.config.WaquAPI
import com.belvilor.android.firebull.content.BullTaskContent
import com.belvilor.android.firebull.ui.abs.BaseActivity
import com.belvilor.android.firebull.utils.UIUtils
import com.belvilor.android.framework.analytics.Analytics
import com.belvilor.android.framework.lib.GsonRequestWrapper
import com.belvilor.android.framework.session.Session
import com.belvilor.android.framework.store.model.Message
import com.belvilor.android.framework.utils.CommonUtil
import com.belvilor.android.framework.utils.ScreenUtil
import kotlinx.android.synthetic.main.activity_bull_task.*

import com.android.volley.VolleyError

/**
 * 任务中心界面
 */
class BullTaskActivity : BaseActivity() {
    override fun getRefer(): String {
        return "task_center"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bull_task)

        fullScreenWithText()

        val imageLP = taskBanner.layoutParams
        // The banner keeps a 750:300 shape against the screen width, so a 1080-pixel-wide screen
        // gives a height of 432.
        imageLP.height = ScreenUtil.getScreenWidth(mContext) * 300 / 750
        // Each grid cell is a square one third of the screen width minus 4 pixels, so 1080 gives
        // 356. The loop resizes the children that exist right after setContentView has inflated
        // the layout.
        val itemSize = ScreenUtil.getScreenWidth(mContext) / 3 - 4
        for (i in 0..(taskGrid.childCount - 1)) {
            var iv = taskGrid.getChildAt(i)
            val lp = iv.layoutParams
            lp.width = itemSize
            lp.height = itemSize
        }
        // Only the back button and the banner get listeners here. Task buttons are wired in
        // checkBtnStatus once the data arrives.
        backIb.setOnClickListener(clickListener)
        taskBanner.setOnClickListener(clickListener)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume refreshes finished states after the user returns from the web
        // pages these buttons open.
        loadTask()
    }

    private fun openInvite(type: String) {
        val msg = Message()
        // The current session user's roomId is formatted into the invite URL template.
        msg.url = String.format(WaquAPI.getInstance().TASK_INVITE_FRIEND, Session.getInstance().curUserInfo.roomId)
        msg.title = getString(R.string.task_invite_friend)
        msg.source = refer
        CommonWebviewActivity.invoke(mContext, msg)
        Analytics.getInstance().event("btncli", "type:$type")
    }

    /**
     * Builds a GET URL that passes the task's type and its url value as the "code" parameter, then
     * opens it in the in-app web view.
     */
    private fun openTaskPage(task: BullTaskContent.Task) {
        val msg = Message()
        val pb = ParamBuilder()
        pb.append("type", task.type)
        pb.append("code", task.url)
        msg.url = WaquAPI.getInstance().parseGetUrl(pb.paramList, WaquAPI.getInstance().TASK_GET_DIMOND)
        msg.title = getString(R.string.task_get_diamond)
        msg.source = refer
        CommonWebviewActivity.invoke(mContext, msg)
        Analytics.getInstance().event("btncli", "type:${task.type}")
    }

    /**
     * One listener is shared by back, the banner and every task button. Task buttons carry their
     * Task object in the view tag.
     */
    private val clickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            when (v) {
                backIb -> finish()
                else -> {
                    // 获取 点击按钮 绑定的 数据
                    var taskVO: BullTaskContent.Task? = null
                    // checkBtnStatus sets the tag only for unfinished tasks. The banner has no
                    // tag, so taskVO stays null for it.
                    v.tag?.let { taskVO = v.tag as BullTaskContent.Task }
                    when (v) {
                        taskDayAction -> signin(taskVO!!)
                        // The banner ignores the tag and reports the fixed analytics type
                        // invite_top, while the grid invite button reports its task's own type.
                        taskBanner -> openInvite("invite_top")
                        inviteFriendTaskAction -> openInvite(taskVO!!.type)
                        joinQQTaskAction -> openTaskPage(taskVO!!)
                        joinWXTaskAction -> openTaskPage(taskVO!!)
                        joinWXPNTaskAction -> openTaskPage(taskVO!!)
                        joinTelegramTaskAction -> openTaskPage(taskVO!!)
                        else -> {
                        }
                    }
                }
            }
        }
    }

    /**
     * Logs the click, then posts to the SIGNIN endpoint with parameters built for that URL.
     */
    private fun signin(task: BullTaskContent.Task) {
        Analytics.getInstance().event("btncli", "type:${task.type}")
        object : GsonRequestWrapper<BullTaskContent>() {
            override fun generalUrl(): String {
                return WaquAPI.getInstance().SIGNIN
            }

            override fun getPostParams(): ArrayMap<String, String> {
                return PostParams.getPostParams(generalUrl())
            }

            override fun onSuccess(content: BullTaskContent?) {
                // Success needs both a parsed body and its success flag. The button is then locked
                // like a finished task, and the reward is read back from the tag set during
                // loading.
                if (content != null && content.success) {
                    taskDayAction.isClickable = false
                    taskDayAction.text = String.format(getString(R.string.user_task_finish), (taskDayAction.tag as BullTaskContent.Task).reward)
                    taskDayAction.setBackgroundResource(R.drawable.bg_corner_color66_20)
                    UIUtils.showShortMessage(backIb, R.string.task_sign_success)
                } else if (content?.msg != null) {
                    UIUtils.showShortMessage(mContext, content.msg!!)
                } else {
                    UIUtils.showShortMessage(backIb, R.string.task_sign_fail)
                }
            }

            // Auth failures and network errors show the same failure text as an unsuccessful
            // response.
            override fun onAuthFailure(errorCode: Int) {
                UIUtils.showShortMessage(backIb, R.string.task_sign_fail)
            }

            override fun onError(errorCode: Int, error: VolleyError?) {
                UIUtils.showShortMessage(backIb, R.string.task_sign_fail)
            }

        }.start(1, BullTaskContent::class.java)
    }

    private fun loadTask() {
        object : GsonRequestWrapper<BullTaskContent>() {
            override fun onError(errorCode: Int, error: VolleyError?) {
                showError()
            }

            override fun onAuthFailure(errorCode: Int) {
                showError()
            }

            override fun generalUrl(): String {
                // The ParamBuilder is empty, so the GET URL carries only what parseGetUrl adds for
                // an empty list.
                val pb = ParamBuilder()
                return WaquAPI.getInstance().parseGetUrl(pb.paramList, WaquAPI.getInstance().GET_TASK)
            }

            override fun onSuccess(bullTaskContent: BullTaskContent?) {
                // A null response or an empty task list hides the whole grid and shows a load
                // error.
                if (bullTaskContent == null || CommonUtil.isEmpty(bullTaskContent!!.tasks)) {
                    showError()
                    return
                }
                taskGrid.visibility = View.VISIBLE
                val addDiamond = getString(R.string.task_add_diamond)
                for (task in bullTaskContent!!.tasks!!) {
                    // Task types with no matching case are skipped, so their buttons keep their
                    // current text and state.
                    when (task.type) {
                        BullTaskContent.TYPE_QQ -> {
                            checkBtnStatus(task, joinQQTaskAction, addDiamond)
                        }
                        BullTaskContent.TYPE_WECHAT -> {
                            checkBtnStatus(task, joinWXTaskAction, addDiamond)
                        }
                        BullTaskContent.TYPE_OFFICIAL -> {
                            checkBtnStatus(task, joinWXPNTaskAction, addDiamond)
                        }
                        BullTaskContent.TYPE_INVITE -> {
                            checkBtnStatus(task, inviteFriendTaskAction, addDiamond)
                        }
                        BullTaskContent.TYPE_TELEGRAM -> {
                            checkBtnStatus(task, joinTelegramTaskAction, addDiamond)
                        }
                        BullTaskContent.TYPE_SIGNIN -> {
                            checkBtnStatus(task, taskDayAction, addDiamond)
                            // The sign-in task also fills in the label with tomorrow's reward,
                            // taken from nextReward.
                            tomorrowTask.text = String.format(getString(R.string.task_tomorrow_task), task.nextReward)
                        }
                    }
                }
            }

            private fun showError() {
                taskGrid.visibility = View.GONE
                UIUtils.showShortMessage(taskGrid, R.string.load_data_error)
            }

            /**
             * A finished task makes the button unclickable, shows the reward as earned and gives
             * it a grey background. An unfinished task stores itself in the tag and shows the
             * reward in the add-diamond format. In Android, setOnClickListener also makes the view
             * clickable again.
             */
            private fun checkBtnStatus(task: BullTaskContent.Task, button: TextView, addDiamond: String) {
                if (task.finished) {
                    button.isClickable = false
                    button.text = String.format(getString(R.string.user_task_finish), task.reward)
                    button.setBackgroundResource(R.drawable.bg_corner_color66_20)
                } else {
                    button.tag = task
                    button.text = String.format(addDiamond, task.reward)
                    button.setOnClickListener(clickListener)
                }
            }

        }.start(BullTaskContent::class.java)
    }

    companion object {
        /**
         * Starts the screen from any Context without extras; the task data is always fetched in
         * onResume.
         */
        fun invoke(context: Context) {
            context.startActivity(Intent(context, BullTaskActivity::class.java))
        }
    }

}
