// Stand-in for Unity's SCAR common classes: the ad formats.
package i.b.a.a.a.o;

public enum d {
    BANNER, INTERSTITIAL, REWARDED
}
