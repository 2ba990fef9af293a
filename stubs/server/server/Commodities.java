package server;

/** The server replacement's commodities calls. */
class Commodities {

    static void register() {
    }
}
