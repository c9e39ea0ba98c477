/*
 * Serializes background work by concern: callers hand lambdas to one of three single-thread
 * executors. The executors are created when QueueManager is first used, and their daemon threads
 * do not hold the process open.
 */
package com.eltenix.analytics.internal.queue

import com.eltenix.analytics.internal.logger.Logger
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Three queues, each running its tasks in order on its own background thread.
 */
internal object QueueManager {
    private val incoming = queue("ElteNix-incoming")
    private val antiCheat = queue("ElteNix-anticheat")
    private val network = queue("ElteNix-network")

    fun runIncoming(task: () -> Unit) = run(incoming, task)

    fun runAntiCheatQueue(task: () -> Unit) = run(antiCheat, task)

    fun runNetwork(task: () -> Unit) = run(network, task)

    private fun run(queue: ExecutorService, task: () -> Unit) {
        queue.execute {
            // A failing task is logged here, so the next task on the same queue still runs. Tasks
            // on different queues have no set order relative to each other.
            try {
                task()
            } catch (e: Exception) {
                Logger.error("A queued task has failed", e)
            }
        }
    }

    private fun queue(name: String): ExecutorService =
        Executors.newSingleThreadExecutor { Thread(it, name).apply { isDaemon = true } }
}
