// Stand-in for the app's backend (not served here): the endpoints of the settings, feedback, update and web jobs: notification switches, invite codes, feedback sessions.
// Registered on stubserver.BackendServer; answers are computed from stubserver.Store and the request.
package stubserver;

class SettingsArea {
    private final BackendServer server;
    private final Store store;

    SettingsArea(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }
}
