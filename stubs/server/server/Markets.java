package server;

/** The server replacement's markets calls. */
class Markets {

    static void register() {
    }
}
