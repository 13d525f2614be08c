// Stand-in for the anti-addiction kit the UI module drives (not fetched; see README).
package com.tapsdk.antiaddiction.entities;

public class Prompt {
    public String title;
    public String description;
    public String negativeButton;
    public String positiveButton;
}
