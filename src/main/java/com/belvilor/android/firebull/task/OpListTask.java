/*
 * Requests the op list of a given type and hands the parsed OpListContent to a LoadOpListListener.
 * start(type, listener) stores both fields before starting the request, because generalUrl reads
 * mType to add the type parameter. A 403 auth failure logs the user out before the listener
 * receives its error callback.
 */
package com.belvilor.android.firebull.task;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.OpListContent;
import com.belvilor.android.framework.lib.GsonRequestWrapper;

/**
 * OpList TASK
 */
public class OpListTask extends GsonRequestWrapper<OpListContent>{

    public String mType;
    public LoadOpListListener mListener;

    @Override
    public String generalUrl() {
        ParamBuilder builder = new ParamBuilder();
        builder.append("type", mType);
        return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().OPLIST);
    }

    public void start(String type,LoadOpListListener listener) {
        this.mType = type;
        this.mListener = listener;
        start(OpListContent.class);
    }

    @Override
    public void onSuccess(OpListContent content) {
        // A null content produces no callback at all, neither success nor error, so a waiting
        // listener hears nothing.
        if(content != null && mListener != null) {
            mListener.loadOpListSuccess(content);
        }
    }

    @Override
    public void onError(int errorNo, VolleyError error) {
        if(mListener != null) {
            mListener.loadOpListError();
        }
    }

    @Override
    public void onAuthFailure(int errorNo) {
        // Only status 403 triggers logout; every other auth failure code just reports an error to
        // the listener.
        if(errorNo == 403) {
            BullApplication.getInstance().logout("");
        }

        if(mListener != null) {
            mListener.loadOpListError();
        }
    }


    public interface LoadOpListListener{

        public void loadOpListSuccess(OpListContent content);

        public void loadOpListError();
    }
}
