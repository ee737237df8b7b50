// Stand-in for the ad network's listener: no ad network can be reached from this build.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
