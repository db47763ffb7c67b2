/* Stand-in server endpoints for account login, protocol notice and game-center OAuth (issue 5). */
package stubs.server;

final class AccountEndpoints {
    private AccountEndpoints() {
    }

    static void install(StubServer server) {
    }
}
