package com.lanbevex.server;

/** The server replacement's endpoints for the me page, profile, settings, help pages, favourites, applications, published traces. */
final class CenterApi {
    private CenterApi() {
    }

    static void register(StubServer server) {
    }
}
