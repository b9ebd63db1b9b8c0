/*
 * Stateless singleton function that initializes whatever runtime instance it is given.
 */
package com.h2o.services

internal object InitializeApplicationRuntime : (H2oApplicationRuntime) -> Unit {
    override fun invoke(runtime: H2oApplicationRuntime) {
        runtime.initialize()
    }
}
