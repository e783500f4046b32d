package stubserver;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the backend's merchant register: the merchants (game platforms) the stand-in
 * backend knows. The single source of their ids: the merchant ("account") side keeps the state of
 * each of them (MerchantApi), and the player side binds account tokens to the same ids.
 */
public final class Merchants {
    /** The pay password every seeded merchant starts with (withdraw, settle, pay-for-another). */
    public static final String PAY_PASSWORD = "123456";

    /** The seeded merchants, in a fixed order. */
    public static final List<Seed> SEEDS = Collections.unmodifiableList(Arrays.asList(
            new Seed("M10001", "星辰游戏", "merchant/M10001.png"),
            new Seed("M10002", "青云互娱", "merchant/M10002.png")));

    private Merchants() {
    }

    /** The seed of a merchant id, or null. */
    public static Seed find(String merchantId) {
        for (Seed s : SEEDS) {
            if (s.merchantId.equals(merchantId)) return s;
        }
        return null;
    }

    /** One seeded merchant: its id, its display name and the file name of its icon. */
    public static final class Seed {
        public final String merchantId;
        public final String name;
        public final String iconPath;

        Seed(String merchantId, String name, String iconPath) {
            this.merchantId = merchantId;
            this.name = name;
            this.iconPath = iconPath;
        }
    }
}
