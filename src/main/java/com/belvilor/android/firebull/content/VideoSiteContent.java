/*
 * Carries a response made of a success flag, a message and a list of sites, each with a picture
 * and a name. Gson maps the fields marked @Expose.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.io.Serializable;
import java.util.List;

public class VideoSiteContent extends DataContent {
    @Expose
    public boolean success;
    @Expose
    public String msg;
    @Expose
    public List<Site> dataList;
    public class Site implements Serializable{
        @Expose
        public String pic;
        @Expose
        public String name;
    }

}
