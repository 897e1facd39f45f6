package com.belvilor.android.framework.lib.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Base of the Gson response models. GsonRequestWrapper reads status: 0 (absent), a negative value
 * or 200 means success, any other value is passed to onAuthFailure.
 */
public class DataContent implements Serializable {

    public static final long serialVersionUID = -1227939717518142102L;

    @Expose
    public int status;
}
