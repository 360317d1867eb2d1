/*
 * Part of the stand-in for the app's REST backend, which cannot be had here (see README).
 */
package stub.backend;

final class ChannelApi {
    private ChannelApi() {
    }

    static void register(BackendServer server) {
    }
}
