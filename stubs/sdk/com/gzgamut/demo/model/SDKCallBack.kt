// Stand-in for the wearable maker's SDK (com.gzgamut.demo), which can't be had: only the members
// the app calls, written from its callers, answering as the one simulated wearable does.
package com.gzgamut.demo.model

import org.json.JSONObject

/**
 * The SDK's callback, one per [Movement]. Every answer of the wearable arrives here, posted to the
 * main looper the way the device's notifications reach the app.
 */
abstract class SDKCallBack {
    /** One scan sighting: the advertised name and the MAC that connect takes. */
    class FoundDevice(val name: String?, val mac: String)

    abstract fun onDeviceFound(device: FoundDevice, rssi: Int, scanRecord: ByteArray)

    /** 0 connected, 1 connection failed, 2 disconnected, 3 already connected. */
    abstract fun onConnectionStateChange(status: Int)

    /** GATT status of the notification descriptor write; 0 means notifications are on. */
    abstract fun onDescriptorWrite(status: Int)

    /** A decoded answer; the second argument is the response type (114 time set, 138 heart, 143 temperature). */
    abstract fun onSDKDeviceResponse(response: JSONObject, deviceType: Int)

    /** Raw notification bytes: battery replies and PPG or sensor-stream frames. */
    abstract fun onSelfDeviceResponse(data: ByteArray?)
}
