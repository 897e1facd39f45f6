// Stand-in for the app's backend (not served here): the endpoints of the publishing jobs: upload STS and OSS, publish, drafts, videos imported by link.
// Registered on stubserver.BackendServer; answers are computed from stubserver.Store and the request.
package stubserver;

class PublishArea {
    private final BackendServer server;
    private final Store store;

    PublishArea(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }
}
