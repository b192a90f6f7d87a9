// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members the game calls.
package com.google.android.gms.ads;

/** An ad request; the stand-in only keeps the test devices named in it. */
public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    private final java.util.List<String> testDevices;

    private AdRequest(java.util.List<String> testDevices) {
        this.testDevices = testDevices;
    }

    @Override
    public String toString() {
        return "AdRequest" + testDevices;
    }

    public static class Builder {
        private final java.util.List<String> testDevices = new java.util.ArrayList<String>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(testDevices);
        }
    }
}
