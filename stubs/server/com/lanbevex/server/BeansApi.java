package com.lanbevex.server;

/** The server replacement's endpoints for beans and VIP: earning, buying, selling, the trading hall, payments. */
final class BeansApi {
    private BeansApi() {
    }

    static void register(StubServer server) {
    }
}
