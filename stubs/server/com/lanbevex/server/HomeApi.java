package com.lanbevex.server;

/** The server replacement's endpoints for main tabs, privacy texts, home feed, update check, leaderboards. */
final class HomeApi {
    private HomeApi() {
    }

    static void register(StubServer server) {
    }
}
