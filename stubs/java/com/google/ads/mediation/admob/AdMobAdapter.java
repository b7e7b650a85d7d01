/*
 * Stand-in for the AdMob mediation adapter class, which the ad request names for its extras.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
