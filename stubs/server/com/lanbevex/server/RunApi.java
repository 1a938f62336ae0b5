package com.lanbevex.server;

/** The server replacement's endpoints for the run tab and a free run. */
final class RunApi {
    private RunApi() {
    }

    static void register(StubServer server) {
    }
}
