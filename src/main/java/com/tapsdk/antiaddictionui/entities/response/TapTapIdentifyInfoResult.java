package com.tapsdk.antiaddictionui.entities.response;

/** The real-name identity of the platform account, and the code that lets the kit identify the user. */
public class TapTapIdentifyInfoResult {
    public String name;
    public String idCard;
    public String code;
}
