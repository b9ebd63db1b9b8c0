// Stand-in for the wearable maker's SDK (com.gzgamut.demo), which can't be had: only the members
// the app calls, written from its callers, answering as the one simulated wearable does.
package com.gzgamut.demo.helper

import com.gzgamut.demo.model.SDKCallBack

/**
 * Holds the link helper. The app reaches it by reflection (field `mBleHelper`) to close the GATT
 * and tune the connection, so the field keeps that name.
 */
class SDK(callback: SDKCallBack) {
    internal val mBleHelper = BleHelper(callback)
}
