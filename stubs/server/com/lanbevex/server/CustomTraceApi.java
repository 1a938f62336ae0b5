package com.lanbevex.server;

/** The server replacement's endpoints for designing and keeping custom routes and playground shapes. */
final class CustomTraceApi {
    private CustomTraceApi() {
    }

    static void register(StubServer server) {
    }
}
