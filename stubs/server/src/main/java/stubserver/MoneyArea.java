// Stand-in for the app's backend (not served here): the endpoints of the money jobs: wallets, recharge, withdraw, exchange, pattern lock.
// Registered on stubserver.BackendServer; answers are computed from stubserver.Store and the request.
package stubserver;

class MoneyArea {
    private final BackendServer server;
    private final Store store;

    MoneyArea(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }
}
