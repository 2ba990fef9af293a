package server;

/** The server replacement's company calls. */
class Company {

    static void register() {
    }
}
