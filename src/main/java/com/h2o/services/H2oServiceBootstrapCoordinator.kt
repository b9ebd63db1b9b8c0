/*
 * Runs a fixed startup sequence for a generic runtime, logging a diagnostic label after each step,
 * and allows a single later shutdown of the runtime it produced. The order is create, assign,
 * bind, start, complete, so bindings are created after the runtime is assigned and before it is
 * started. If a step throws, bootstrap stops, and the later steps and labels are skipped.
 */
package com.h2o.services

import java.util.concurrent.atomic.AtomicBoolean

class H2oServiceBootstrapCoordinator<RuntimeT : Any>(
    private val diagnostic: (String) -> Unit,
    private val createRuntime: () -> RuntimeT,
    private val assignRuntime: (RuntimeT) -> Unit,
    private val createRuntimeDependentBindings: () -> Unit,
    private val startRuntime: (RuntimeT) -> Unit,
    private val completeBootstrap: () -> Unit,
) {
    /**
     * Ensures the shutdown action runs once, even across repeated or concurrent calls.
     */
    private val shutdownStarted = AtomicBoolean(false)

    /**
     * Volatile so that a shutdown call on another thread sees the runtime stored by bootstrap.
     */
    @Volatile
    private var assignedRuntime: RuntimeT? = null

    fun bootstrap(): RuntimeT {
        diagnostic("composition_start")
        val runtime = createRuntime()
        diagnostic("application_runtime_created")
        // Stored before assignRuntime, so shutdownAssigned can still reach the runtime if a later
        // step throws.
        assignedRuntime = runtime
        assignRuntime(runtime)
        diagnostic("application_runtime_assigned")
        createRuntimeDependentBindings()
        diagnostic("bindings_created")
        startRuntime(runtime)
        diagnostic("runtime_started")
        completeBootstrap()
        diagnostic("completed")
        return runtime
    }

    // Returns true when a runtime was assigned; the shutdown action runs at most once.
    fun shutdownAssigned(shutdown: (RuntimeT) -> Unit): Boolean {
        val runtime = assignedRuntime ?: return false
        // If shutdown throws, the flag stays set, so a retry will not call it again.
        if (shutdownStarted.compareAndSet(false, true)) {
            shutdown(runtime)
        }
        return true
    }
}
