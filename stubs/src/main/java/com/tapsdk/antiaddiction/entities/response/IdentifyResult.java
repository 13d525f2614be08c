// Stand-in for the anti-addiction kit the UI module drives (not fetched; see README).
package com.tapsdk.antiaddiction.entities.response;

/** identifyState 0 identified, 1 being verified, 2 refused. */
public class IdentifyResult {
    public int identifyState;
    public int ageLimit;
    public String antiAddictionToken = "";
}
