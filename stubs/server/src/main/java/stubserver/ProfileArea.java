// Stand-in for the app's backend (not served here): the endpoints of the profile, search and message jobs: edit profile, followers and following, other users' pages, search, message lists.
// Registered on stubserver.BackendServer; answers are computed from stubserver.Store and the request.
package stubserver;

class ProfileArea {
    private final BackendServer server;
    private final Store store;

    ProfileArea(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }
}
