/* Stand-in server endpoints for account login, protocol notice, OAuth and verify (issue 5). */
package stubs.server;

final class AccountEndpoints {
    private AccountEndpoints() {
    }

    static void install(StubServer server) {
    }
}
