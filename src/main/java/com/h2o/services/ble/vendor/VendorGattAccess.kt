/*
 * Reaches the Android BluetoothGatt held inside the vendor SDK's Movement object and uses it to
 * tune the live link: connection priority, MTU and preferred PHY. Each public request first checks
 * the BLUETOOTH_CONNECT permission, then walks from Movement to its SDK, from the SDK to its
 * BleHelper and from the BleHelper to its BluetoothGatt through reflection, and finally calls the
 * platform API. The three Field objects found on that walk are cached in shared volatile slots, so
 * class members are scanned only until a lookup succeeds. A missing link, a denied permission or a
 * thrown exception is logged and returned as false instead of reaching the caller.
 */
package com.h2o.services.ble.vendor

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.gzgamut.demo.helper.SDK
import com.gzgamut.demo.model.Movement
import com.h2o.logging.AppLogger
import java.lang.reflect.Field

object VendorGattAccess {
    private const val TAG = "H2O BleGattOptimizer"
    /**
     * Default for requestMtu; it lies inside the 23..517 clamp there and is sent unchanged.
     */
    private const val TARGET_MTU = 247

    @Volatile
    private var movementSdkField: Field? = null

    @Volatile
    private var sdkBleHelperField: Field? = null

    @Volatile
    private var bleHelperGattField: Field? = null

    /**
     * Returns the platform's boolean, which only says whether the priority request was sent, not
     * which connection interval the link ended up with.
     */
    fun requestHighPriority(context: Context, movement: Movement?): Boolean {
        if (!hasBluetoothConnectPermission(context)) {
            AppLogger.w(TAG, "High BLE connection priority skipped: BLUETOOTH_CONNECT permission missing")
            return false
        }

        val gatt = getGatt(movement) ?: return false
        return try {
            val requested = gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH)
            AppLogger.i(TAG, "High BLE connection priority requested=$requested")
            requested
        } catch (e: SecurityException) {
            AppLogger.w(TAG, "High BLE connection priority skipped: BLUETOOTH_CONNECT permission denied", e)
            false
        } catch (e: Exception) {
            AppLogger.e(TAG, "Unable to request high BLE connection priority", e)
            false
        }
    }

    /**
     * Mirrors requestHighPriority with the balanced constant; the two share no state, so nothing
     * here enforces that one follows the other.
     */
    fun requestBalancedPriority(context: Context, movement: Movement?): Boolean {
        if (!hasBluetoothConnectPermission(context)) {
            AppLogger.w(TAG, "Balanced BLE connection priority skipped: BLUETOOTH_CONNECT permission missing")
            return false
        }

        val gatt = getGatt(movement) ?: return false
        return try {
            val requested = gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_BALANCED)
            AppLogger.i(TAG, "Balanced BLE connection priority requested=$requested")
            requested
        } catch (e: SecurityException) {
            AppLogger.w(TAG, "Balanced BLE connection priority skipped: BLUETOOTH_CONNECT permission denied", e)
            false
        } catch (e: Exception) {
            AppLogger.e(TAG, "Unable to request balanced BLE connection priority", e)
            false
        }
    }

    fun requestMtu(context: Context, movement: Movement?, mtu: Int = TARGET_MTU): Boolean {
        if (!hasBluetoothConnectPermission(context)) {
            AppLogger.w(TAG, "BLE MTU request skipped: BLUETOOTH_CONNECT permission missing")
            return false
        }

        val gatt = getGatt(movement) ?: return false
        // Clamps before asking: 600 becomes 517, 10 becomes 23, and the default 247 passes as is.
        // The result only says whether the request started; the negotiated MTU arrives later
        // through the GATT callback, which this object does not observe.
        val targetMtu = mtu.coerceIn(23, 517)
        return try {
            val requested = gatt.requestMtu(targetMtu)
            AppLogger.i(TAG, "BLE MTU requested: mtu=$targetMtu, accepted=$requested")
            requested
        } catch (e: SecurityException) {
            AppLogger.w(TAG, "BLE MTU request skipped: BLUETOOTH_CONNECT permission denied", e)
            false
        } catch (e: Exception) {
            AppLogger.e(TAG, "Unable to request BLE MTU", e)
            false
        }
    }

    fun request2MPhy(context: Context, movement: Movement?): Boolean {
        if (!hasBluetoothConnectPermission(context)) {
            AppLogger.w(TAG, "BLE 2M PHY skipped: BLUETOOTH_CONNECT permission missing")
            return false
        }

        val gatt = getGatt(movement) ?: return false
        // setPreferredPhy returns nothing, so true here means only that the call did not throw;
        // the PHY actually chosen is reported later through the GATT callback.
        return try {
            gatt.setPreferredPhy(
                BluetoothDevice.PHY_LE_2M_MASK,
                BluetoothDevice.PHY_LE_2M_MASK,
                BluetoothDevice.PHY_OPTION_NO_PREFERRED
            )
            AppLogger.i(TAG, "BLE 2M PHY preference requested")
            true
        } catch (e: SecurityException) {
            AppLogger.w(TAG, "BLE 2M PHY skipped: BLUETOOTH_CONNECT permission denied", e)
            false
        } catch (e: Exception) {
            AppLogger.e(TAG, "Unable to request BLE 2M PHY", e)
            false
        }
    }

    /**
     * Sets both transmit and receive preferences back to 1M; true has the same "no exception"
     * meaning as in request2MPhy.
     */
    fun request1MPhy(context: Context, movement: Movement?): Boolean {
        if (!hasBluetoothConnectPermission(context)) {
            AppLogger.w(TAG, "BLE 1M PHY restore skipped: BLUETOOTH_CONNECT permission missing")
            return false
        }

        val gatt = getGatt(movement) ?: return false
        return try {
            gatt.setPreferredPhy(
                BluetoothDevice.PHY_LE_1M_MASK,
                BluetoothDevice.PHY_LE_1M_MASK,
                BluetoothDevice.PHY_OPTION_NO_PREFERRED
            )
            AppLogger.i(TAG, "BLE 1M PHY preference restored")
            true
        } catch (e: SecurityException) {
            AppLogger.w(TAG, "BLE 1M PHY restore skipped: BLUETOOTH_CONNECT permission denied", e)
            false
        } catch (e: Exception) {
            AppLogger.e(TAG, "Unable to restore BLE 1M PHY", e)
            false
        }
    }

    /**
     * Returns null for a null Movement, for a field missing or null at any step, or for a
     * reflection exception, and each public method turns that null into false.
     */
    private fun getGatt(movement: Movement?): BluetoothGatt? {
        if (movement == null) {
            AppLogger.w(TAG, "GATT request skipped: Movement is null")
            return null
        }

        // Reflection errors such as IllegalAccessException stop here, so the public methods only
        // ever see null.
        return try {
            val sdk = getSdk(movement) ?: return null
            val bleHelper = getBleHelper(sdk) ?: return null
            getBluetoothGatt(bleHelper)
        } catch (e: Exception) {
            AppLogger.e(TAG, "Unable to resolve BluetoothGatt from SDK", e)
            null
        }
    }

    /**
     * Looked up once, by the name "sdk" or else by the SDK type, and then reused for every later
     * Movement.
     */
    private fun getSdk(movement: Movement): Any? {
        var field = movementSdkField
        if (field == null) {
            field = findField(movement::class.java, "sdk", SDK::class.java)?.also {
                movementSdkField = it
            } ?: return null
        }
        return field.get(movement)
    }

    /**
     * Matched by field name or by the BleHelper class name given as a string, since no class
     * reference to that type is used here; the first match is made accessible and cached.
     */
    private fun getBleHelper(sdk: Any): Any? {
        var field = sdkBleHelperField
        if (field == null) {
            field = sdk::class.java.declaredFields.firstOrNull {
                it.name == "mBleHelper" || it.type.name == "com.gzgamut.demo.helper.BleHelper"
            }?.also {
                it.isAccessible = true
                sdkBleHelperField = it
            } ?: return null
        }
        return field.get(sdk)
    }

    private fun getBluetoothGatt(bleHelper: Any): BluetoothGatt? {
        var field = bleHelperGattField
        if (field == null) {
            field = findField(bleHelper::class.java, "mBluetoothGatt", BluetoothGatt::class.java)
                ?.also {
                    bleHelperGattField = it
                } ?: return null
        }
        // The as? cast yields null instead of throwing when the value is not a BluetoothGatt.
        return field.get(bleHelper) as? BluetoothGatt
    }

    /**
     * Prefers the field with the given name when its type fits; otherwise takes the first field
     * from declaredFields whose type is assignable to expectedType. Only fields declared on
     * targetClass itself are searched, not those of superclasses, and the field returned is made
     * accessible.
     */
    private fun findField(targetClass: Class<*>, preferredName: String, expectedType: Class<*>): Field? {
        // getDeclaredField throws NoSuchFieldException when the name is absent; runCatching turns
        // that into null so that the type-based search runs.
        val direct = runCatching { targetClass.getDeclaredField(preferredName) }.getOrNull()
        if (direct != null && expectedType.isAssignableFrom(direct.type)) {
            direct.isAccessible = true
            return direct
        }
        return targetClass.declaredFields.firstOrNull { expectedType.isAssignableFrom(it.type) }?.apply {
            isAccessible = true
        }
    }

    private fun hasBluetoothConnectPermission(context: Context): Boolean {
        // Below Android 12, BLUETOOTH_CONNECT is not a runtime permission, so the check passes
        // without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true
        return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) ==
            PackageManager.PERMISSION_GRANTED
    }
}
