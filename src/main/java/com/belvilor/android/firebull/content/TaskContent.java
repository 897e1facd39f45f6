/*
 * Holds a task page reply: a success flag, floating OpContent entries, top Banner entries, a list
 * of TasksBean items and a userActivity string. Each TasksBean describes one task with its ids,
 * texts, links and int counters; it is Serializable so a single task can be written out on its
 * own.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Banner;

import java.io.Serializable;
import java.util.List;

public class TaskContent extends DataContent {

    @Expose
    public boolean success;
    @Expose
    public List<OpContent> opFloat;
    @Expose
    public List<Banner> opTop;
    @Expose
    public List<TasksBean> tasks;
    @Expose
    public String userActivity;

    /**
     * Static nested, so it does not depend on a TaskContent instance; its counters status, reward,
     * haveNum and totalNum are ints that default to 0 when absent.
     */
    public static class TasksBean implements Serializable{

        @Expose
        public String taskId;
        @Expose
        public String taskName;
        @Expose
        public String taskType;
        @Expose
        public String icon;
        @Expose
        public String goUrl;
        @Expose
        public String remark;
        @Expose
        public int status;
        @Expose
        public int reward;
        @Expose
        public int haveNum;
        @Expose
        public int totalNum;
        @Expose
        public String userId;
        @Expose
        public int adInterval;

    }
}
