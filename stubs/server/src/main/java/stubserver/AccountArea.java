// Stand-in for the app's backend (not served here): the endpoints of the account jobs: set and reset password, sign-out, WeChat/Weibo/Alipay sign-in, country codes.
// Registered on stubserver.BackendServer; answers are computed from stubserver.Store and the request.
package stubserver;

class AccountArea {
    private final BackendServer server;
    private final Store store;

    AccountArea(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }
}
