/*
 * Stand-in for the ads SDK's RequestConfiguration (obfuscated name g0.p_2) and its Builder (a_2:
 * b = setTestDeviceIds, a = build). Part of the plain ads stand-in.
 */
package g0;

import java.util.ArrayList;
import java.util.List;

public final class p_2 {
    private final List<String> testDeviceIds;

    private p_2(List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }

    public static final class a_2 {
        private final List<String> testDeviceIds = new ArrayList<>();

        /** Sets the devices that get test ads. */
        public a_2 b(List<String> ids) {
            testDeviceIds.clear();
            if (ids != null) {
                testDeviceIds.addAll(ids);
            }
            return this;
        }

        /** Builds the configuration. */
        public p_2 a() {
            return new p_2(new ArrayList<>(testDeviceIds));
        }
    }
}
