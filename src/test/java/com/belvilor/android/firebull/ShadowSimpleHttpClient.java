package com.belvilor.android.firebull;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.belvilor.android.firebull.account.auth.SimpleHttpClient;
import com.belvilor.android.framework.utils.PrefsUtil;

import java.net.URI;

import org.apache.http.HttpHost;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.DefaultHttpClient;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's side of the Weibo API: the app's HttpClient (SimpleHttpClient) is built as the code
 * builds it, and its requests to api.weibo.com are routed to the backend stand-in (the url_waqu_api
 * pref), which answers Weibo's users/show.json and statuses/share.json. The addresses in the code stay
 * as they are.
 */
@Implements(SimpleHttpClient.class)
public class ShadowSimpleHttpClient {

    @RealObject
    private SimpleHttpClient realClient;

    @Implementation
    protected DefaultHttpClient prepare() {
        DefaultHttpClient client = reflector(Prepare.class, realClient).prepare();
        final HttpRoutePlanner planner = client.getRoutePlanner();
        client.setRoutePlanner((target, request, context) -> {
            if ("api.weibo.com".equals(target.getHostName())) {
                URI backend = URI.create(PrefsUtil.getCommonStringPrefs("url_waqu_api", ""));
                return new HttpRoute(new HttpHost(backend.getHost(), backend.getPort(), backend.getScheme()));
            }
            return planner.determineRoute(target, request, context);
        });
        return client;
    }

    @ForType(SimpleHttpClient.class)
    interface Prepare {
        @Direct
        DefaultHttpClient prepare();
    }
}
