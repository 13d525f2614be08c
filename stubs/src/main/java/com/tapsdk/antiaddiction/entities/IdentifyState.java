// Stand-in for the anti-addiction kit the UI module drives (not fetched; see README).
package com.tapsdk.antiaddiction.entities;

/** The kit's identity record of one user: authState 0 verified, 1 verifying, 2 failed; -1 without a record. */
public class IdentifyState {
    public int authState = -1;
    public boolean hasAuthRecord;
    public int ageLimit;
    public String antiAddictionToken = "";

    @Override
    public String toString() {
        return "authState=" + authState + ", hasAuthRecord=" + hasAuthRecord + ", ageLimit=" + ageLimit;
    }
}
