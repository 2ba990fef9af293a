package server;

/** The server replacement's categories calls. */
class Categories {

    static void register() {
    }
}
