package server;

/** The server replacement's account calls. */
class Account {

    static void register() {
    }
}
