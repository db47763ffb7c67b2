/* Stand-in server endpoints for face detection and the other tools (issue 7). */
package stubs.server;

final class ToolEndpoints {
    private ToolEndpoints() {
    }

    static void install(StubServer server) {
    }
}
