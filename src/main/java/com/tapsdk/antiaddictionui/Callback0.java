/*
 * Parameterless notification; AntiAlertDialog runs it when its single button is pressed.
 */
package com.tapsdk.antiaddictionui;

public interface Callback0 {
    void onResult();
}
