// Stand-in for the ciba HTTP helper the bundled ad SDK uses (not served here): the listener base
// callers extend.
package com.ciba.http.listener;

public abstract class SimpleHttpListener implements HttpListener {
}
