package com.h2o.services

import com.h2o.services.ble.api.BleGateway
import java.lang.reflect.Proxy

/** Stands where the BLE layer would be: every command counts as sent, and each call is recorded. */
class FakeBleGateway {
    val calls = mutableListOf<String>()

    val gateway: BleGateway = Proxy.newProxyInstance(
        BleGateway::class.java.classLoader,
        arrayOf(BleGateway::class.java)
    ) { _, method, args ->
        calls += method.name + args.orEmpty().joinToString(",", "(", ")")
        if (method.returnType == Boolean::class.javaPrimitiveType) true else null
    } as BleGateway
}
