// Stand-in servers: starts every server that stands in for one the app calls (see README, "Stand-ins").
package standin;

public final class Servers {
    private static boolean started;

    private Servers() {
    }

    /** Starts each stand-in once; the host names in stubs/hosts point the app at them. */
    public static synchronized void startAll() throws Exception {
        if (started) {
            return;
        }
        started = true;
        NottyServer.start();
        FamilyProfileServer.start();
        HomeAccessPoint.start();
        WisprGateway.start();
        HotspotPortal.start();
        UpdateServer.start();
        SsidListServer.start();
        NepitalStandins.start();
        SpotApiServer.start();
        RulesServer.start();
        CheckerServer.start();
        SignupServer.start();
    }
}
