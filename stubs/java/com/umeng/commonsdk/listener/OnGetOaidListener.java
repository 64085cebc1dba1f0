// Stand-in for the Umeng common SDK (com.umeng.commonsdk.listener.OnGetOaidListener).
package com.umeng.commonsdk.listener;

/**
 * Receives the device's OAID, or null when there is none.
 */
public interface OnGetOaidListener {
    void onGetOaid(String oaid);
}
