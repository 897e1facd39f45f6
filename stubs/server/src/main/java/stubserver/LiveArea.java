// Stand-in for the app's backend (not served here): the endpoints of the live jobs: live lists, watching a room, going live, moderation, PK, auction red envelopes.
// Registered on stubserver.BackendServer; answers are computed from stubserver.Store and the request.
package stubserver;

class LiveArea {
    private final BackendServer server;
    private final Store store;

    LiveArea(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }
}
