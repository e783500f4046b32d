package me.jessyan.autosize;

/**
 * Stand-in for AndroidAutoSize's AutoSizeConfig (a library that rescales screen density to a
 * design width). This one is a plain no-op: nothing is rescaled, the app keeps the device's own
 * density.
 */
public final class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    private AutoSizeConfig() {
    }

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    /** Whether fragments get their own size adaptation; ignored here (no-op). */
    public AutoSizeConfig setCustomFragment(boolean customFragment) {
        return this;
    }
}
