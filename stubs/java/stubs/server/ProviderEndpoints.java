/* Stand-in server endpoints for init, anti-addiction, reports and label index (issue 4). */
package stubs.server;

final class ProviderEndpoints {
    private ProviderEndpoints() {
    }

    static void install(StubServer server) {
    }
}
