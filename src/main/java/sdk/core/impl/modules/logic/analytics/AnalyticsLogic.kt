/*
 * Ties one run of the analytics SDK together. startSession begins the activity, queues a
 * session-start event and starts four fixed-rate timers whose handlers run on the incoming queue.
 * It then fetches the SDK config on the network queue and hands the config back on the incoming
 * queue. Queued events go to the report service, and reaching the limit fires the full-stack
 * action. stopSession records engagement, stops the timers, packs a report and calls the send
 * action. Handlers are set from outside; until one is set, its tick or action does nothing.
 */
package sdk.core.impl.modules.logic.analytics

import android.content.Context
import app.storage.model.StoredEvent
import com.eltenix.analytics.internal.backend.SdkConfig
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.storage.IRepository
import sdk.core.impl.modules.entities.events.Event
import sdk.core.impl.modules.entities.events.SessionStartEvent
import sdk.core.impl.modules.entities.events.UserEngagementEvent
import sdk.core.impl.modules.logic.observer.LogicBroadcaster
import java.util.Timer
import kotlin.concurrent.fixedRateTimer

/**
 * The analytics of one start: its timers, event queue, reports, user card and tracking flag, each
 * acting through the services.
 */
internal class AnalyticsLogic(val servicesFactory: ServicesFactory, val context: Context) {
    private val stateManager = servicesFactory.stateManager
    private val coreFactory = servicesFactory.coreFactory

    val timers = Timers()
    val events = Events()
    val sdkEvents = SdkEvents()
    val reports = Reports()
    val cards = Cards()
    val tracking = Tracking()
    val currencyAccrualResources = Resources(coreFactory.currencyAccrualResourcesStorage)
    val levelResource = Resources(coreFactory.levelResourceStorage)
    val users = Users()
    var logicBroadcaster: LogicBroadcaster? = null

    /**
     * Kept with the project, so it lasts across starts.
     */
    var currentLevel: Int
        get() = stateManager.activeProject.currentLevel ?: 0
        set(value) {
            // A null stored level reads as 0. Each assignment saves the whole project right away,
            // so the level lasts across starts.
            stateManager.activeProject.currentLevel = value
            saveProject()
        }

    /**
     * Starts the activity (a new session records its start), the timers, and asks the server for
     * the SDK config.
     */
    fun startSession() {
        // When no new session began, no second SessionStartEvent is queued. addEvent still drops
        // the event while tracking is off.
        if (servicesFactory.activityService.startActivity()) {
            events.addEvent(SessionStartEvent(currentLevel))
        }
        timers.start()
        // The key, identifiers and versions are read here on the caller's thread, so the later
        // network request uses the state as it was when the session started.
        val appKey = stateManager.activeProject.applicationKey
        val identifiers = stateManager.getIdentifiers(stateManager.activeUser)
        val versions = stateManager.getVersion()
        QueueManager.runNetwork {
            // A null result skips the handler. A config is posted back to the incoming queue, so
            // its handler runs in order with the timer ticks.
            coreFactory.backend.requestSdkConfig(appKey, identifiers, versions)?.let { config ->
                QueueManager.runIncoming { sdkEvents.onSdkConfigUpdate?.invoke(config) }
            }
        }
    }

    /**
     * Stops the activity, records the session's length, and sends what is queued.
     */
    fun stopSession() {
        // Only a non-null length queues a UserEngagementEvent.
        servicesFactory.activityService.stopActivity()?.let { events.addEvent(UserEngagementEvent(it)) }
        timers.stopTimers()
        // Packing comes after the engagement event is queued, so that event is included in the
        // report.
        reports.packAndSend()
    }

    private fun saveProject() = stateManager.coreManager.saveProject(stateManager.activeProject)

    inner class Timers {
        private var onAliveTick: (() -> Unit)? = null
        private var onCurrencyAccrualTick: (() -> Unit)? = null
        private var onRequestTick: (() -> Unit)? = null
        private var onActivityTick: (() -> Unit)? = null
        private val running = mutableListOf<Timer>()

        fun setOnAliveTimerTick(handler: () -> Unit) { onAliveTick = handler }
        fun setOnCurrencyAccrualTimerTick(handler: () -> Unit) { onCurrencyAccrualTick = handler }
        fun setOnRequestTimerTick(handler: () -> Unit) { onRequestTick = handler }
        fun setOnActivityTimerTick(handler: () -> Unit) { onActivityTick = handler }

        /**
         * Each tick runs its handler on the incoming queue.
         */
        @Synchronized
        fun start() {
            // Stopping first keeps a repeated start from leaving two timers running for one
            // period.
            stopTimers()
            // Each pair captures its handler's value at this moment, so a handler set after start
            // takes effect only on the next start.
            listOf(
                ALIVE_PERIOD to onAliveTick,
                CURRENCY_ACCRUAL_PERIOD to onCurrencyAccrualTick,
                REQUEST_PERIOD to onRequestTick,
                ACTIVITY_PERIOD to onActivityTick
            ).forEach { (period, handler) ->
                running.add(fixedRateTimer(daemon = true, initialDelay = period, period = period) {
                    // The timer thread only posts the handler, which then runs on the incoming
                    // queue. The first tick comes one period after start: 10 s for activity, 30 s
                    // for requests, and 60 s for alive and currency accrual.
                    handler?.let { QueueManager.runIncoming(it) }
                })
            }
        }

        @Synchronized
        fun stopTimers() {
            // cancel stops future ticks, but a handler already posted to the incoming queue still
            // runs.
            running.forEach { it.cancel() }
            running.clear()
        }

        val isRunning: Boolean
            // True from start until stopTimers, since start always adds four timers.
            @Synchronized get() = running.isNotEmpty()
    }

    inner class Events {
        var onFullStackAction: (() -> Unit)? = null
            private set

        fun setOnFullStackAction(handler: () -> Unit) { onFullStackAction = handler }

        /**
         * Queues the event while tracking is on; a full queue calls the full-stack action.
         */
        fun addEvent(event: Event) {
            // With tracking off the event is dropped, not kept for later.
            if (!tracking.trackingAvailable) {
                return
            }
            servicesFactory.reportService.addEvent(event.toJson())
            // The count is taken after the insert, so the 50th queued event fires the action, and
            // so does each later event until the queue is emptied.
            if (servicesFactory.reportService.getEvents().size >= EVENTS_LIMIT) {
                onFullStackAction?.invoke()
            }
        }

        fun removeAllEvents() = servicesFactory.reportService.removeAllEvents()
    }

    inner class SdkEvents {
        var onSdkConfigUpdate: ((SdkConfig) -> Unit)? = null
            private set
        var onSdkBackendIdentifierUpdate: ((Long?, Long?, Long?) -> Unit)? = null
            private set

        fun setOnSdkConfigUpdate(handler: (SdkConfig) -> Unit) { onSdkConfigUpdate = handler }
        fun setOnSdkBackendIdentifierUpdate(listener: (Long?, Long?, Long?) -> Unit) { onSdkBackendIdentifierUpdate = listener }
    }

    inner class Reports {
        var onReportSendAction: (() -> Unit)? = null
            private set

        fun setOnReportSendAction(handler: () -> Unit) { onReportSendAction = handler }

        fun removeAllReports() = servicesFactory.reportService.removeAllReports()

        /**
         * Packs the queued events into a report and sends the stored reports.
         */
        fun packAndSend() {
            servicesFactory.reportService.packReport()
            // The send action does the sending; if it is unset, the packed report stays stored.
            onReportSendAction?.invoke()
        }

        /**
         * Sends the event at once, in a report of its own, past the event queue.
         */
        fun sendFlashEvent(event: Event) {
            // A report built from events alone carries an empty people object and peopleCleared
            // false. Queued events and card changes are left for the next pack.
            servicesFactory.reportService.storeReport(listOf(event.toJson()))
            onReportSendAction?.invoke()
        }
    }

    inner class Cards {
        fun setOnClearedCard(handler: () -> Unit) {
            // The handler is held by the people service, which calls it when the card is cleared.
            servicesFactory.peopleService.onClearedCard = handler
        }
    }

    inner class Tracking {
        /**
         * Reads and writes go straight to the active project, and each set saves it, so the flag
         * lasts across starts.
         */
        var trackingAvailable: Boolean
            get() = stateManager.activeProject.trackingAvailable
            set(value) {
                stateManager.activeProject.trackingAvailable = value
                saveProject()
            }
    }

    inner class Resources(private val repository: IRepository) {
        /**
         * Only StoredEvent models are kept from what the table's init builds.
         */
        fun getAll(): List<StoredEvent> = repository.getAll(StoredEvent.columnsTypes).filterIsInstance<StoredEvent>()

        fun removeAllResources() = repository.deleteAll()
    }

    inner class Users {
        fun activateUser(userId: String) = stateManager.activateUser(userId)
    }

    companion object {
        /**
         * The periods are in milliseconds; EVENTS_LIMIT counts queued events.
         */
        const val EVENTS_LIMIT = 50
        const val ALIVE_PERIOD = 60_000L
        const val CURRENCY_ACCRUAL_PERIOD = 60_000L
        const val REQUEST_PERIOD = 30_000L
        const val ACTIVITY_PERIOD = 10_000L
    }
}
