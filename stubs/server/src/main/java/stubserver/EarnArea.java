// Stand-in for the app's backend (not served here): the endpoints of the earning and shop jobs: the bull-coin page, tasks, VIP application, shop window and goods, invitations.
// Registered on stubserver.BackendServer; answers are computed from stubserver.Store and the request.
package stubserver;

class EarnArea {
    private final BackendServer server;
    private final Store store;

    EarnArea(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }
}
