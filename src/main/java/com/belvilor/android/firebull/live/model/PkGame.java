/*
 * Maps a pk game message from JSON: a status string, two top-user lists, the two anchors, the
 * winner uid and the remaining end time. The PK_ string constants name match, invite, accept, end
 * and other steps. pkStatus is a plain String, so comparing it with these constants needs equals,
 * which is case-sensitive.
 */
package com.belvilor.android.firebull.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class PkGame implements Serializable {
	@Expose
	public String pkStatus;
	@Expose
	public List<PkUserInfo> pkTopUsers;
	@Expose
	public List<PkUserInfo> pkInvitedTopUsers;
	@Expose
	public PkUserInfo invitedAnchorInfo;
	@Expose
	public PkUserInfo anchorInfo;
	@Expose
	public String winnerUid;
	@Expose
	public long endRemainingTime;

	public static final long serialVersionUID = -1227939717518142102L;

	public static final String PK_MATCH = "pkMatch";

	public static final String PK_CANCEL = "pkCancel";

	public static final String PK_INVITE = "pkInvited";

	public static final String PK_REFUSE = "pkRefused";

	public static final String PK_READY = "pkReady";

	public static final String PK_ACCEPT = "pkAccept";

	public static final String PK_END = "pkEnd";

	public static final String PK_AGAIN = "pkAgain";

	public static final String PK_UPDATE = "pkUpdate";
}
