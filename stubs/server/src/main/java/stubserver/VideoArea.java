// Stand-in for the app's backend (not served here): the endpoints of the video jobs: play by id, works lists, like, vote, comments, share, report, delete, video gifts, rewards while watching.
// Registered on stubserver.BackendServer; answers are computed from stubserver.Store and the request.
package stubserver;

class VideoArea {
    private final BackendServer server;
    private final Store store;

    VideoArea(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }
}
