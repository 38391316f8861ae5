// Stand-in for the Facebook Audience Network SDK: with no ads served, test devices need no record.
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceIdHash) {
    }
}
