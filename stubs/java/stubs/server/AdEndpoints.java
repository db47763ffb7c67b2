/* Stand-in server endpoints for the ad-config server (issue 3). */
package stubs.server;

final class AdEndpoints {
    private AdEndpoints() {
    }

    static void install(StubServer server) {
    }
}
