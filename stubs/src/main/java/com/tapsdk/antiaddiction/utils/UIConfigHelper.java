// Stand-in for the anti-addiction kit the UI module drives (not fetched; see README).
package com.tapsdk.antiaddiction.utils;

import com.tapsdk.antiaddiction.entities.Prompt;

import java.util.HashMap;
import java.util.Map;

/** The prompts of the kit's data file, set by ConfigModel. */
public enum UIConfigHelper {
    INSTANCE;

    public Prompt gameRealNameTipsPrompt;
    public Prompt hasAuthRecordTipsPrompt;
    public Prompt duringCertificationPrompt;
    public Prompt tapAuthorizationTipsPrompt;
    public Prompt tapAuthorizationInfoPrompt;
    public Prompt noTapAuthorizationInfoPrompt;
    /** Every prompt of the data file by its key, including those the kit sends with its codes. */
    public Map<String, Prompt> prompts = new HashMap<>();
}
