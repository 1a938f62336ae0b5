package com.lanbevex.server;

/** The server replacement's endpoints for run records: upload, view, delete, publish, history. */
final class RecordApi {
    private RecordApi() {
    }

    static void register(StubServer server) {
    }
}
