/* Stand-in server endpoints for the project server's carrier-login endpoints (issue 6). */
package stubs.server;

final class OnekeyEndpoints {
    private OnekeyEndpoints() {
    }

    static void install(StubServer server) {
    }
}
