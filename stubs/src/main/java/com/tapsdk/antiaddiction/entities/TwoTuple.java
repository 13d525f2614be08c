// Stand-in for the anti-addiction kit the UI module drives (not fetched; see README).
package com.tapsdk.antiaddiction.entities;

public class TwoTuple<A, B> {
    public final A firstParam;
    public final B secondParam;

    public TwoTuple(A firstParam, B secondParam) {
        this.firstParam = firstParam;
        this.secondParam = secondParam;
    }
}
