package server;

/** The server replacement's news calls. */
class News {

    static void register() {
    }
}
