package com.belvilor.android.framework.parser;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.PlayUrl;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the auth service: the play addresses of one video per quality, sd (normal), hd
 * (high) and hd2 (super); VideoResolu.index picks the entry within a list.
 */
public class PlayUrlsContent implements Serializable {

    public static final long serialVersionUID = -1227939717518142102L;

    @Expose
    public boolean success;

    @Expose
    public String msg;

    @Expose
    public List<PlayUrl> sd;

    @Expose
    public List<PlayUrl> hd;

    @Expose
    public List<PlayUrl> hd2;
}
