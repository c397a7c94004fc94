// Stand-in for Unity's SCAR common classes: the collectors' base. The host's ad unit ids are not
// here, so each format's name stands as its ad unit id.
package i.b.a.a.a.p;

public class e {

    public String e(i.b.a.a.a.o.d adFormat) {
        return adFormat.name();
    }
}
