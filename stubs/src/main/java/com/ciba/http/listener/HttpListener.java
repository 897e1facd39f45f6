// Stand-in for the ciba HTTP helper the bundled ad SDK uses (not served here): request outcome.
package com.ciba.http.listener;

public interface HttpListener {
    void onRequestSuccess(String response);

    /** code: the HTTP status, or -1 when no response came. */
    void onRequestFailed(int code, String message);
}
