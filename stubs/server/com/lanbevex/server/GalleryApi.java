package com.lanbevex.server;

/** The server replacement's endpoints for gallery, trace lists, runners on a trace, rewards, the paywall on opening a trace. */
final class GalleryApi {
    private GalleryApi() {
    }

    static void register(StubServer server) {
    }
}
