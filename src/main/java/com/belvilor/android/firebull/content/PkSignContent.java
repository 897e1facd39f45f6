/*
 * Wraps a nested PkSign object holding a room id, a key string and an lsid, next to a success
 * flag.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class PkSignContent extends DataContent {

    public static class PkSign {

        @Expose
        public int roomId;

        @Expose
        public String pkAuthenticKey;

        @Expose
        public String lsid;
    }

    @Expose
    public boolean success;

    @Expose
    public PkSign pkAuthenticWrapper;

}
