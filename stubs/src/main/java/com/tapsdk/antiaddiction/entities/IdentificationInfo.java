// Stand-in for the anti-addiction kit the UI module drives (not fetched; see README).
package com.tapsdk.antiaddiction.entities;

public class IdentificationInfo {
    public String name;
    public String idCard;
}
