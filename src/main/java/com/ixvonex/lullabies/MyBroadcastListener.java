/*
 * Callback that receives a text value to display, used by MainActivity's broadcast receiver.
 */
package com.ixvonex.lullabies;

public interface MyBroadcastListener {
    void updateUi(String value);
}
