/* Stand-in server endpoints for the operation server's check endpoint and core helpers (issue 2). */
package stubs.server;

final class CoreEndpoints {
    private CoreEndpoints() {
    }

    static void install(StubServer server) {
    }
}
