package stubserver;

/**
 * The endpoint groups of the stand-in backend; each registers its routes on a fresh state
 * (see StubServer.reset).
 */
class Apis {
    static void register(StubServer server) {
        // One line per group, e.g.: server.add(new PlayerApi(server)).register();
        server.add(new PlayerApi(server)).register();
        server.add(new WalletApi(server)).register();
        server.add(new PayApi(server)).register();
        server.add(new MerchantApi(server)).register();
    }
}
