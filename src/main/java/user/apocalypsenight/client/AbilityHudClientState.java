/*
 * Holds the latest ability snapshot for the client HUD in static fields. apply replaces every
 * value in one call, and ClientHud reads the getters each frame to pick an icon set and grey out
 * slots. Nothing here counts down, so values change only when apply runs again.
 */
package user.apocalypsenight.client;

public final class AbilityHudClientState {
    /**
     * These are the ids stored by apply. ClientHud shows builder or scanner icons for 2 and 3, and
     * stealth icons for any other value, including 0 and 1.
     */
    public static final int ICON_SET_NONE = 0;
    public static final int ICON_SET_STEALTH = 1;
    public static final int ICON_SET_BUILDER = 2;
    public static final int ICON_SET_SCANNER = 3;

    private static long leapRemainingTicks = 0L;
    private static long dualRemainingTicks = 0L;
    private static int ultimateCharge = 0;
    private static int ultimateMaxCharge = 100;
    private static boolean hasLeap = false;
    private static boolean hasDual = false;
    private static boolean hasUltimate = false;
    private static boolean movementOnlyMode = false;
    private static boolean ultimateActive = false;
    private static int iconSet = ICON_SET_NONE;
    private static long globalLockRemainingTicks = 0L;

    private AbilityHudClientState() {}

    /**
     * Durations and charge are clamped to zero or more, and the maximum to at least one. For
     * example, leapRemaining -5 with maxCharge 0 stores 0 ticks and a maximum of 1, so zero charge
     * reads as not ready. iconSetId is stored unchecked.
     */
    public static void apply(long leapRemaining, long dualRemaining, int charge, int maxCharge, boolean leapUnlocked, boolean dualUnlocked,
                             boolean ultimateUnlocked, boolean movementOnly, boolean ultimateRunning, int iconSetId, long globalLockRemaining) {
        leapRemainingTicks = Math.max(0L, leapRemaining);
        dualRemainingTicks = Math.max(0L, dualRemaining);
        ultimateCharge = Math.max(0, charge);
        ultimateMaxCharge = Math.max(1, maxCharge);
        hasLeap = leapUnlocked;
        hasDual = dualUnlocked;
        hasUltimate = ultimateUnlocked;
        movementOnlyMode = movementOnly;
        ultimateActive = ultimateRunning;
        iconSet = iconSetId;
        globalLockRemainingTicks = Math.max(0L, globalLockRemaining);
    }

    public static long leapRemainingTicks() {
        return leapRemainingTicks;
    }

    public static long dualRemainingTicks() {
        return dualRemainingTicks;
    }

    public static int ultimateCharge() {
        return ultimateCharge;
    }

    public static int ultimateMaxCharge() {
        return ultimateMaxCharge;
    }

    public static boolean hasLeap() {
        return hasLeap;
    }

    public static boolean hasDual() {
        return hasDual;
    }

    public static boolean hasUltimate() {
        return hasUltimate;
    }

    public static boolean isMovementOnlyMode() {
        return movementOnlyMode;
    }

    public static boolean isUltimateActive() {
        return ultimateActive;
    }

    public static int iconSet() {
        return iconSet;
    }

    public static long globalLockRemainingTicks() {
        return globalLockRemainingTicks;
    }
}
