package com.lanbevex.server;

/** The server replacement's endpoints for running along a system, playground or custom trace. */
final class TraceRunApi {
    private TraceRunApi() {
    }

    static void register(StubServer server) {
    }
}
