/* Stand-in server endpoints for the verify dialogs: captcha, SMS and phone validation (issue 5). */
package stubs.server;

final class VerifyEndpoints {
    private VerifyEndpoints() {
    }

    static void install(StubServer server) {
    }
}
