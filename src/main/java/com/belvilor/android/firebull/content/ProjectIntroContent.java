/*
 * Holds intro text, a success flag, Consultant entries under the key advisers, Banner entries
 * under the key op, and an officialUrl string.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.model.Consultant;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Banner;

import java.util.List;

public class ProjectIntroContent extends DataContent {

    @Expose
    public String intro;

    @Expose
    public boolean success;

    @Expose
    public List<Consultant> advisers;

    @Expose
    public List<Banner> op;

    @Expose
    public String officialUrl;

}
