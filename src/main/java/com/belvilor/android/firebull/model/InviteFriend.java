/*
 * Invited friend entry: a UserInfo plus the invitee's contribution at two levels, as doubles.
 * isExpand has no @Expose and starts false, so it is local state only.
 */
package com.belvilor.android.firebull.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.UserInfo;

import java.io.Serializable;

public class InviteFriend extends UserInfo {

    public static final long serialVersionUID = -1227939717518142102L;

    public InviteFriend() {
    }

    @Expose
    public InviteeContribute inviteeCon;

    public boolean isExpand = false;


    public static class InviteeContribute implements Serializable {

        public static final long serialVersionUID = -1227939717518142102L;


        @Expose
        public double levelOne;

        @Expose
        public double levelTwo;

    }

}
