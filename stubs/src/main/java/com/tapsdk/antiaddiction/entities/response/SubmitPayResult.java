// Stand-in for the anti-addiction kit the UI module drives (not fetched; see README).
package com.tapsdk.antiaddiction.entities.response;

/** The kit's answer once a payment is recorded; callers read no field of it. */
public class SubmitPayResult {
}
