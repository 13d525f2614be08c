// Stand-in for the anti-addiction kit the UI module drives (not fetched; see README).
package com.tapsdk.antiaddiction.config;

public class AntiAddictionFunctionConfig {
    /** Whether the reminder dialogs offer "switch account". */
    public final boolean showSwitchAccount;

    public AntiAddictionFunctionConfig(boolean showSwitchAccount) {
        this.showSwitchAccount = showSwitchAccount;
    }
}
