package sdk.core.impl.modules.logic.analytics

import com.eltenix.analytics.internal.backend.SdkConfig
import com.eltenix.analytics.internal.queue.QueueManager
import sdk.core.impl.modules.entities.events.AliveEvent
import sdk.core.impl.modules.entities.events.CurrencyAccrualEvent

/**
 * Records an alive event while a session is active.
 */
internal class AliveTimerHandler(private val logic: AnalyticsLogic) : () -> Unit {
    override fun invoke() {
        val activityService = logic.servicesFactory.activityService
        if (activityService.isActive()) {
            logic.events.addEvent(AliveEvent(activityService.getSessionId()))
        }
    }
}

/**
 * Keeps the user's last background time current while the app runs.
 */
internal class ActivityTimerHandler(private val logic: AnalyticsLogic) : () -> Unit {
    override fun invoke() {
        if (logic.servicesFactory.activityService.isActive()) {
            logic.servicesFactory.activityService.updateLastBackgroundTime()
        }
    }
}

internal class RequestTimerHandler(private val logic: AnalyticsLogic) : () -> Unit {
    override fun invoke() = logic.reports.packAndSend()
}

internal class FullStackHandler(private val logic: AnalyticsLogic) : () -> Unit {
    override fun invoke() = logic.reports.packAndSend()
}

/**
 * Sends the stored reports on the network queue.
 */
internal class ReportSendHandler(private val logic: AnalyticsLogic) : () -> Unit {
    override fun invoke() = QueueManager.runNetwork { logic.servicesFactory.reportService.sendReports() }
}

/**
 * Turns the stored currency accruals into one event and empties them.
 */
internal class CurrencyAccrualTimerHandler(private val logic: AnalyticsLogic) : () -> Unit {
    override fun invoke() {
        val accruals = logic.currencyAccrualResources.getAll()
        if (accruals.isNotEmpty()) {
            logic.events.addEvent(CurrencyAccrualEvent(accruals.map { it.json }))
            logic.currencyAccrualResources.removeAllResources()
        }
    }
}

/**
 * Applies the server's config to the project and tells the identifier listener of the new ids.
 */
internal class ConfigUpdateHandler(private val logic: AnalyticsLogic) : (SdkConfig) -> Unit {
    override fun invoke(config: SdkConfig) {
        val stateManager = logic.servicesFactory.stateManager
        stateManager.coreManager.applySdkConfig(stateManager.activeProject, config)
        logic.sdkEvents.onSdkBackendIdentifierUpdate?.invoke(
            config.eltenixId, config.crossPlatformEltenixId, config.eltenixIdTimestamp
        )
    }
}

/**
 * Sends a report at once, so the server learns of the clear.
 */
internal class ClearedCardHandler(private val logic: AnalyticsLogic) : () -> Unit {
    override fun invoke() = logic.reports.packAndSend()
}
