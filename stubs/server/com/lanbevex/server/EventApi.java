package com.lanbevex.server;

/** The server replacement's endpoints for events, trace detail, comments, likes, notices. */
final class EventApi {
    private EventApi() {
    }

    static void register(StubServer server) {
    }
}
