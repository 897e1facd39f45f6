package com.belvilor.android.firebull.live.task;

import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.components.SimpleGsonRequestWrapper;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ResultInfoContent;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 直播PK请求.
 */
public class LivePkTask {


    /**
     * 随机匹配.
     */
    public void pkRandom(final String lsid, final OnLivePkCallBack callBack) {
        // Builds an anonymous GsonRequestWrapper and starts it at once as a POST whose body is
        // parsed into ResultInfoContent. The method returns before the server answers, so the
        // outcome reaches the caller only through callBack. Every method below follows this
        // pattern and differs only in the endpoint and the fields it adds.
        new GsonRequestWrapper<ResultInfoContent>() {

            // The wrapper reads the target address from generalUrl, so this override and
            // getPostParams must name the same WaquAPI constant.
            @Override
            public String generalUrl() {
                // WaquAPI.getInstance() is read when the wrapper asks for the URL, not when
                // pkRandom is called.
                return WaquAPI.getInstance().PK_RANDOM;
            }

            @Override
            public ArrayMap<String, String> getPostParams() {
                // Starts from the base map that PostParams builds for this endpoint and adds the
                // live-session id under "lsid". Because put replaces any existing value, an "lsid"
                // already in the base map would be overwritten here.
                ArrayMap<String, String> postParams = PostParams.getPostParams(WaquAPI
                        .getInstance().PK_RANDOM);
                postParams.put("lsid", lsid);
                return postParams;
            }

            @Override
            public void onError(int errorCode, VolleyError volleyError) {
                // Codes of 600 or more get the timeout message and all lower codes get the
                // server-error message. For example, 600 or 604 shows the timeout text and 500
                // shows the server-error text. When callBack is null, the error is dropped.
                if (errorCode >= 600) {
                    if (null != callBack) {
                        callBack.onError("请求超时,请稍后再试");
                    }
                } else {
                    if (null != callBack) {
                        callBack.onError("服务器错误,请稍后再试");
                    }
                }
            }

            @Override
            public void onAuthFailure(int errorCode) {
                // A 403 logs the user out through BullApplication and never calls callBack, so a
                // caller waiting for onError or onSuccess gets neither in that case. Any other
                // auth code is reported with the timeout message.
                if (errorCode == 403) {
                    BullApplication.getInstance().logout("");
                } else {
                    if (null != callBack) {
                        callBack.onError("请求超时,请稍后再试");
                    }
                }
            }

            @Override
            public void onSuccess(ResultInfoContent content) {
                // A body counts as a failure when it is absent or its success flag is false. The
                // server's msg is passed on unless StringUtil.isNull reports it, and otherwise the
                // generic failure text is used. Only success true reaches callBack.onSuccess(),
                // which carries no data, so any payload in content is discarded here.
                if (content == null || !content.success) {
                    if (null != callBack) {
                        callBack.onError((content != null && !StringUtil.isNull(content.msg)) ? content.msg : "请求失败,请稍后再试");
                    }
                } else {
                    if (null != callBack) {
                        callBack.onSuccess();
                    }
                }
            }

        }.start(Request.Method.POST, ResultInfoContent.class);
    }

    /**
     * 同意/拒绝PK.
     */
    public void pkOrNot(final boolean isAccept, final OnLivePkCallBack callBack) {
        // Accepts or declines a PK with the same request shape as pkRandom, but sends no lsid; the
        // only field added to the base map is the decision.
        new GsonRequestWrapper<ResultInfoContent>() {

            @Override
            public String generalUrl() {
                return WaquAPI.getInstance().PK_OR_NOT;
            }

            @Override
            public ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> postParams = PostParams.getPostParams(WaquAPI
                        .getInstance().PK_OR_NOT);
                // Maps the flag to the string the endpoint receives: true becomes "1" and false
                // becomes "0".
                postParams.put("type", isAccept ? "1" : "0");
                return postParams;
            }

            @Override
            public void onError(int errorCode, VolleyError volleyError) {
                // Uses the same 600 threshold as the other requests: a 602 is shown as a timeout
                // and a 503 as a server error.
                if (errorCode >= 600) {
                    if (null != callBack) {
                        callBack.onError("请求超时,请稍后再试");
                    }
                } else {
                    if (null != callBack) {
                        callBack.onError("服务器错误,请稍后再试");
                    }
                }
            }

            @Override
            public void onAuthFailure(int errorCode) {
                // As elsewhere, a 403 ends the session with no callback, so UI state tied to this
                // request must not depend on hearing back.
                if (errorCode == 403) {
                    BullApplication.getInstance().logout("");
                } else {
                    if (null != callBack) {
                        callBack.onError("请求超时,请稍后再试");
                    }
                }
            }

            @Override
            public void onSuccess(ResultInfoContent content) {
                // Success carries no body to the caller. A caller that needs server data has to
                // use a request built like searchPKorNot.
                if (content == null || !content.success) {
                    if (null != callBack) {
                        callBack.onError((content != null && !StringUtil.isNull(content.msg)) ? content.msg : "请求失败,请稍后再试");
                    }
                } else {
                    if (null != callBack) {
                        callBack.onSuccess();
                    }
                }
            }

        }.start(Request.Method.POST, ResultInfoContent.class);
    }

    /**
     * 成功匹配.
     */
    public void pkMatch(final String lsid, final String invitedUid, final OnLivePkCallBack callBack) {
        // Reports a completed match by posting both the caller's live-session id and the
        // opponent's uid to PK_MATCH.
        new GsonRequestWrapper<ResultInfoContent>() {

            @Override
            public String generalUrl() {
                return WaquAPI.getInstance().PK_MATCH;
            }

            @Override
            public ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> postParams = PostParams.getPostParams(WaquAPI
                        .getInstance().PK_MATCH);
                postParams.put("lsid", lsid);
                // The opponent id goes under "invitedUid", the same key used by pkInvited,
                // giveUpPk, pkAgain, pkReady and pkEnd. It is taken from the argument as given,
                // with no check for null or empty.
                postParams.put("invitedUid", invitedUid);
                return postParams;
            }

            @Override
            public void onError(int errorCode, VolleyError volleyError) {
                if (errorCode >= 600) {
                    if (null != callBack) {
                        callBack.onError("请求超时,请稍后再试");
                    }
                } else {
                    if (null != callBack) {
                        callBack.onError("服务器错误,请稍后再试");
                    }
                }
            }

            @Override
            public void onAuthFailure(int errorCode) {
                // Only exactly 403 triggers logout; a 401, for example, falls to the else branch
                // and shows the timeout message.
                if (errorCode == 403) {
                    BullApplication.getInstance().logout("");
                } else {
                    if (null != callBack) {
                        callBack.onError("请求超时,请稍后再试");
                    }
                }
            }

            @Override
            public void onSuccess(ResultInfoContent content) {
                if (content == null || !content.success) {
                    if (null != callBack) {
                        // The failure text comes from the response when present, so the wording
                        // the user sees depends on the server.
                        callBack.onError((content != null && !StringUtil.isNull(content.msg)) ? content.msg : "请求失败,请稍后再试");
                    }
                } else {
                    if (null != callBack) {
                        callBack.onSuccess();
                    }
                }
            }

        }.start(Request.Method.POST, ResultInfoContent.class);
    }

    /**
     * 主播邀请PK.
     */
    public void pkInvited(final String lsid, final String invitedUid, final OnLivePkCallBack callBack) {
        // An anchor invites a chosen user. The fields are identical to pkMatch and only the
        // PK_INVITED endpoint differs, so keep both in step when the field names change.
        new GsonRequestWrapper<ResultInfoContent>() {

            @Override
            public String generalUrl() {
                return WaquAPI.getInstance().PK_INVITED;
            }

            @Override
            public ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> postParams = PostParams.getPostParams(WaquAPI
                        .getInstance().PK_INVITED);
                postParams.put("lsid", lsid);
                // invitedUid is the user being invited, supplied by the caller. Compare pkAccept
                // and pkRefused, where the invited side sends its own uid.
                postParams.put("invitedUid", invitedUid);
                return postParams;
            }

            @Override
            public void onError(int errorCode, VolleyError volleyError) {
                if (errorCode >= 600) {
                    if (null != callBack) {
                        callBack.onError("请求超时,请稍后再试");
                    }
                } else {
                    if (null != callBack) {
                        // Any code below 600, including ordinary HTTP statuses such as 404 or 500,
                        // is reported with the server-error text.
                        callBack.onError("服务器错误,请稍后再试");
                    }
                }
            }

            @Override
            public void onAuthFailure(int errorCode) {
                if (errorCode == 403) {
                    BullApplication.getInstance().logout("");
                } else {
                    if (null != callBack) {
                        callBack.onError("请求超时,请稍后再试");
                    }
                }
            }

            @Override
            public void onSuccess(ResultInfoContent content) {
                if (content == null || !content.success) {
                    if (null != callBack) {
                        // A success flag of false with an empty msg falls back to the generic
                        // failure text rather than an empty string.
                        callBack.onError((content != null && !StringUtil.isNull(content.msg)) ? content.msg : "请求失败,请稍后再试");
                    }
                } else {
                    if (null != callBack) {
                        callBack.onSuccess();
                    }
                }
            }

        }.start(Request.Method.POST, ResultInfoContent.class);
    }

    /**
     * 取消PK.
     */
    public void giveUpPk(final String lsid, final String invitedUid, final OnLivePkCallBack callBack) {
        // Cancels a PK by posting lsid and invitedUid. The method is named giveUpPk while the
        // endpoint constant is PK_CANCEL, so search for either when tracing callers.
        new GsonRequestWrapper<ResultInfoContent>() {

            @Override
            public String generalUrl() {
                return WaquAPI.getInstance().PK_CANCEL;
            }

            @Override
            public ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> postParams = PostParams.getPostParams(WaquAPI
                        .getInstance().PK_CANCEL);
                postParams.put("lsid", lsid);
                postParams.put("invitedUid", invitedUid);
                // The returned map is the one PostParams produced, with the two entries added on
                // top.
                return postParams;
            }

            @Override
            public void onError(int errorCode, VolleyError volleyError) {
                if (errorCode >= 600) {
                    if (null != callBack) {
                        callBack.onError("请求超时,请稍后再试");
                    }
                } else {
                    if (null != callBack) {
                        callBack.onError("服务器错误,请稍后再试");
                    }
                }
            }

            @Override
            public void onAuthFailure(int errorCode) {
                if (errorCode == 403) {
                    BullApplication.getInstance().logout("");
                } else {
                    if (null != callBack) {
                        // Non-403 auth failures reuse the timeout wording, so the user cannot tell
                        // them apart from a real timeout.
                        callBack.onError("请求超时,请稍后再试");
                    }
                }
            }

            @Override
            public void onSuccess(ResultInfoContent content) {
                if (content == null || !content.success) {
                    if (null != callBack) {
                        callBack.onError((content != null && !StringUtil.isNull(content.msg)) ? content.msg : "请求失败,请稍后再试");
                    }
                } else {
                    if (null != callBack) {
                        callBack.onSuccess();
                    }
                }
            }

        }.start(Request.Method.POST, ResultInfoContent.class);
    }

    /**
     * 接受邀请.
     */
    public void pkAccept(final String lsid, final OnLivePkCallBack callBack) {
        // The invited user accepts an invitation. Only lsid comes from the caller; the uid is
        // taken from the session.
        new GsonRequestWrapper<ResultInfoContent>() {

            @Override
            public String generalUrl() {
                return WaquAPI.getInstance().PK_ACCEPT;
            }

            @Override
            public ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> postParams = PostParams.getPostParams(WaquAPI
                        .getInstance().PK_ACCEPT);
                postParams.put("lsid", lsid);
                // invitedUid is read from the current user in Session inside getPostParams rather
                // than captured when pkAccept is called. Whatever user the session holds at that
                // moment is the one sent, and the current user answers as the invited party.
                postParams.put("invitedUid", Session.getInstance().getCurUserInfo().uid);
                return postParams;
            }

            @Override
            public void onError(int errorCode, VolleyError volleyError) {
                if (errorCode >= 600) {
                    if (null != callBack) {
                        callBack.onError("请求超时,请稍后再试");
                    }
                } else {
                    if (null != callBack) {
                        callBack.onError("服务器错误,请稍后再试");
                    }
                }
            }

            @Override
            public void onAuthFailure(int errorCode) {
                if (errorCode == 403) {
                    // Logout is called with an empty string argument and no message is routed to
                    // callBack.
                    BullApplication.getInstance().logout("");
                } else {
                    if (null != callBack) {
                        callBack.onError("请求超时,请稍后再试");
                    }
                }
            }

            @Override
            public void onSuccess(ResultInfoContent content) {
                if (content == null || !content.success) {
                    if (null != callBack) {
                        // The same success test as every other request: success true is the only
                        // path to onSuccess().
                        callBack.onError((content != null && !StringUtil.isNull(content.msg)) ? content.msg : "请求失败,请稍后再试");
                    }
                } else {
                    if (null != callBack) {
                        callBack.onSuccess();
                    }
                }
            }

        }.start(Request.Method.POST, ResultInfoContent.class);
    }

    /**
     * 拒绝邀请.
     */
    public void pkRefused(final String lsid, final OnLivePkCallBack callBack) {
        // Mirrors pkAccept field for field and differs only in posting to PK_REFUSED, so the two
        // must change together if the server's fields change.
        new GsonRequestWrapper<ResultInfoContent>() {

            @Override
            public String generalUrl() {
                return WaquAPI.getInstance().PK_REFUSED;
            }

            @Override
            public ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> postParams = PostParams.getPostParams(WaquAPI
                        .getInstance().PK_REFUSED);
                postParams.put("lsid", lsid);
                // As in pkAccept, the session user is sent as the invited party, so this must run
                // while that user is still signed in to the session.
                postParams.put("invitedUid", Session.getInstance().getCurUserInfo().uid);
                return postParams;
            }

            @Override
            public void onError(int errorCode, VolleyError volleyError) {
                if (errorCode >= 600) {
                    if (null != callBack) {
                        callBack.onError("请求超时,请稍后再试");
                    }
                } else {
                    if (null != callBack) {
                        // Refusal errors reach the same onError as refusal success reaches
                        // onSuccess; callers distinguish them only by which method fires.
                        callBack.onError("服务器错误,请稍后再试");
                    }
                }
            }

            @Override
            public void onAuthFailure(int errorCode) {
                if (errorCode == 403) {
                    BullApplication.getInstance().logout("");
                } else {
                    if (null != callBack) {
                        callBack.onError("请求超时,请稍后再试");
                    }
                }
            }

            @Override
            public void onSuccess(ResultInfoContent content) {
                if (content == null || !content.success) {
                    if (null != callBack) {
                        callBack.onError((content != null && !StringUtil.isNull(content.msg)) ? content.msg : "请求失败,请稍后再试");
                    }
                } else {
                    if (null != callBack) {
                        callBack.onSuccess();
                    }
                }
            }

        }.start(Request.Method.POST, ResultInfoContent.class);
    }

    /**
     * Requests another round against the same opponent by posting lsid and invitedUid to PK_AGAIN.
     */
    public void pkAgain(final String lsid, final String invitedUid, final OnLivePkCallBack callBack) {
        // Uses SimpleGsonRequestWrapper and overrides only the URL, params, onError and onSuccess.
        // Auth failures are left to SimpleGsonRequestWrapper's own handling, so the 403 logout
        // written in the GsonRequestWrapper methods does not appear here.
        new SimpleGsonRequestWrapper<ResultInfoContent>() {

            @Override
            public String generalUrl() {
                return WaquAPI.getInstance().PK_AGAIN;
            }

            @Override
            public ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> postParams = PostParams.getPostParams(WaquAPI
                        .getInstance().PK_AGAIN);
                postParams.put("lsid", lsid);
                postParams.put("invitedUid", invitedUid);
                // Same two fields as pkMatch and pkInvited under the same keys.
                return postParams;
            }

            @Override
            public void onError(int errorCode, VolleyError volleyError) {
                // Network or HTTP errors follow the shared rule: 600 and above show the timeout
                // text, lower codes show the server-error text.
                if (errorCode >= 600) {
                    if (null != callBack) {
                        callBack.onError("请求超时,请稍后再试");
                    }
                } else {
                    if (null != callBack) {
                        callBack.onError("服务器错误,请稍后再试");
                    }
                }
            }

            @Override
            public void onSuccess(ResultInfoContent content) {
                // Failure and success handling match the other requests; onSuccess() is called
                // with no data.
                if (content == null || !content.success) {
                    if (null != callBack) {
                        callBack.onError((content != null && !StringUtil.isNull(content.msg)) ? content.msg : "请求失败,请稍后再试");
                    }
                } else {
                    if (null != callBack) {
                        callBack.onSuccess();
                    }
                }
            }

        }.start(Request.Method.POST, ResultInfoContent.class);

    }

    /**
     * Signals readiness for a PK by posting lsid and invitedUid to PK_READY. It is built on
     * SimpleGsonRequestWrapper like pkAgain, so it has no 403 logout branch of its own.
     */
    public void pkReady(final String lsid, final String invitedUid, final OnLivePkCallBack callBack) {
        new SimpleGsonRequestWrapper<ResultInfoContent>() {

            @Override
            public String generalUrl() {
                return WaquAPI.getInstance().PK_READY;
            }

            @Override
            public ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> postParams = PostParams.getPostParams(WaquAPI
                        .getInstance().PK_READY);
                postParams.put("lsid", lsid);
                postParams.put("invitedUid", invitedUid);
                // Both ids are taken as passed, with no check for null or empty.
                return postParams;
            }

            @Override
            public void onError(int errorCode, VolleyError volleyError) {
                if (errorCode >= 600) {
                    if (null != callBack) {
                        callBack.onError("请求超时,请稍后再试");
                    }
                } else {
                    if (null != callBack) {
                        callBack.onError("服务器错误,请稍后再试");
                    }
                }
            }

            @Override
            public void onSuccess(ResultInfoContent content) {
                if (content == null || !content.success) {
                    if (null != callBack) {
                        // A missing body and a success-false body both end in onError, so the
                        // caller sees one failure path for both.
                        callBack.onError((content != null && !StringUtil.isNull(content.msg)) ? content.msg : "请求失败,请稍后再试");
                    }
                } else {
                    if (null != callBack) {
                        callBack.onSuccess();
                    }
                }
            }

        }.start(Request.Method.POST, ResultInfoContent.class);

    }

    /**
     * Ends a PK by posting lsid and invitedUid to PK_END. It returns to GsonRequestWrapper, so a
     * 403 here logs the user out as in the earlier requests.
     */
    public void pkEnd(final String lsid, final String invitedUid, final OnLivePkCallBack callBack) {
        new GsonRequestWrapper<ResultInfoContent>() {

            @Override
            public String generalUrl() {
                return WaquAPI.getInstance().PK_END;
            }

            @Override
            public ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> postParams = PostParams.getPostParams(WaquAPI
                        .getInstance().PK_END);
                postParams.put("lsid", lsid);
                postParams.put("invitedUid", invitedUid);
                return postParams;
            }

            @Override
            public void onError(int errorCode, VolleyError volleyError) {
                if (errorCode >= 600) {
                    if (null != callBack) {
                        callBack.onError("请求超时,请稍后再试");
                    }
                } else {
                    if (null != callBack) {
                        callBack.onError("服务器错误,请稍后再试");
                    }
                }
            }

            @Override
            public void onAuthFailure(int errorCode) {
                if (errorCode == 403) {
                    // On a 403 the caller is not told the end request failed; only the logout
                    // happens.
                    BullApplication.getInstance().logout("");
                } else {
                    if (null != callBack) {
                        callBack.onError("请求超时,请稍后再试");
                    }
                }
            }

            @Override
            public void onSuccess(ResultInfoContent content) {
                if (content == null || !content.success) {
                    if (null != callBack) {
                        callBack.onError((content != null && !StringUtil.isNull(content.msg)) ? content.msg : "请求失败,请稍后再试");
                    }
                } else {
                    if (null != callBack) {
                        callBack.onSuccess();
                    }
                }
            }

        }.start(Request.Method.POST, ResultInfoContent.class);
    }

    /**
     * 是否和对方对战.
     */
    public void searchPKorNot(final OnLivePkCallBackResponse callBack) {
        // Asks the server whether a PK with the other side is active. This is the only request
        // that hands the parsed ResultInfoContent to the caller, through OnLivePkCallBackResponse,
        // and it adds no fields of its own to the base map.
        new GsonRequestWrapper<ResultInfoContent>() {

            @Override
            public ArrayMap<String, String> getPostParams() {
                return PostParams.getPostParams(WaquAPI.getInstance().PK_RANDOM);
            }

            @Override
            public String generalUrl() {
                // The address comes from the SEARCH_PKORNOT constant on the WaquAPI singleton.
                return WaquAPI.getInstance().SEARCH_PKORNOT;
            }

            @Override
            public void onSuccess(ResultInfoContent content) {
                if (content == null || !content.success) {
                    if (null != callBack) {
                        callBack.onError((content != null && !StringUtil.isNull(content.msg)) ? content.msg : "请求失败,请稍后再试");
                    }
                } else {
                    if (null != callBack) {
                        // Reached only when content is non-null and success is true, so the
                        // receiver can read it without a null check.
                        callBack.onSuccess(content);
                    }
                }
            }

            @Override
            public void onError(int errorCode, VolleyError volleyError) {
                // Error mapping is identical to the other requests; the caller gets only text,
                // never the code or the VolleyError.
                if (errorCode >= 600) {
                    if (null != callBack) {
                        callBack.onError("请求超时,请稍后再试");
                    }
                } else {
                    if (null != callBack) {
                        callBack.onError("服务器错误,请稍后再试");
                    }
                }
            }

            @Override
            public void onAuthFailure(int errorCode) {
                if (errorCode == 403) {
                    // A 403 logs out with no callback, so a screen polling this state should not
                    // block on a reply.
                    BullApplication.getInstance().logout("");
                } else {
                    if (null != callBack) {
                        callBack.onError("请求超时,请稍后再试");
                    }
                }
            }

        }.start(Request.Method.POST, ResultInfoContent.class);
    }

    /**
     * Callback for requests whose outcome is only success or failure. onError receives text ready
     * to show: the server's msg, or the fixed timeout, server-error or generic failure message.
     * After a 403 logout, or when the SimpleGsonRequestWrapper requests hit an auth failure,
     * neither method may be called.
     */
    public interface OnLivePkCallBack {
        void onError(String error);

        void onSuccess();
    }

    /**
     * Callback for searchPKorNot. It has the same error contract as OnLivePkCallBack, but
     * onSuccess receives the full parsed body, which is always non-null with success true when
     * delivered.
     */
    public interface OnLivePkCallBackResponse {
        void onError(String error);

        void onSuccess(ResultInfoContent content);
    }
}
