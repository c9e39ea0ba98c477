/*
 * Performs the queued SDK startup: it applies the log level, validates the key and configuration,
 * and wires CoreFactory, the managers, ServicesFactory and AnalyticsLogic. It then reconciles the
 * stored tracking flag with the configured status and applies the user and level. Finally it
 * starts a session or reports tracking as disabled, then publishes the logic objects into the Core
 * singletons.
 */
package com.eltenix.analytics.internal.core

import android.content.Context
import com.eltenix.analytics.external.DTDLogLevel
import com.eltenix.analytics.external.DTDTrackingStatus
import com.eltenix.analytics.external.analytics.DTDAnalyticsConfiguration
import com.eltenix.analytics.internal.managers.CoreManager
import com.eltenix.analytics.internal.managers.DeviceManager
import com.eltenix.analytics.internal.managers.StateManager
import com.eltenix.analytics.internal.migrator.Migration
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.validator.ValidatorRules
import sdk.core.impl.modules.entities.events.TrackingStatusEvent
import sdk.core.impl.modules.logic.analytics.ActivityTimerHandler
import sdk.core.impl.modules.logic.analytics.AliveTimerHandler
import sdk.core.impl.modules.logic.analytics.AnalyticsLogic
import sdk.core.impl.modules.logic.analytics.ClearedCardHandler
import sdk.core.impl.modules.logic.analytics.ConfigUpdateHandler
import sdk.core.impl.modules.logic.analytics.CurrencyAccrualTimerHandler
import sdk.core.impl.modules.logic.analytics.FullStackHandler
import sdk.core.impl.modules.logic.analytics.ReportSendHandler
import sdk.core.impl.modules.logic.analytics.RequestTimerHandler
import sdk.core.impl.modules.logic.messaging.MessagingLogic
import sdk.core.impl.modules.logic.observer.LogicBroadcaster

/**
 * Keeps the arguments of Core.initialize until the queue invokes it. Implementing () -> Unit lets
 * it be passed directly to QueueManager.runIncoming.
 */
internal class CoreInitializer(private val analyticsConfiguration: DTDAnalyticsConfiguration,
                              private val context: Context,
                              private val appKey: String
                              ) : () -> Unit {

    override fun invoke() {
        // Unknown means no level was chosen, so the logger keeps its current level.
        if (analyticsConfiguration.logLevel != DTDLogLevel.Unknown) {
            Logger.setLogLevel(analyticsConfiguration.logLevel)
        }

        val ctx = context.applicationContext
        val validateInitializeKey = ValidatorRules.validateInitializeKey(appKey)
        val validateInitialize = ValidatorRules.validateInitialize(analyticsConfiguration)

        // A null validated key stops startup before any factory, storage or logic is created. The
        // Core proxies then keep the values they already had.
        if (null == validateInitializeKey){
            return
        }

        //core factory
        val coreFactory = CoreFactory(context = ctx)

        //managers
        val deviceManager = DeviceManager(
                platform = coreFactory.platform,
                identifiersRepository = coreFactory.identifiersStorage,
                elteNixUuidRepository = coreFactory.elteNixUuidStorage,
                toolsStorage = coreFactory.toolsStorage)
        val coreManager = CoreManager(
                appKey = validateInitializeKey,
                projectStorage = coreFactory.projectStorage,
                userStorage = coreFactory.userStorage)
        val migrationManager = Migration(appKey=validateInitializeKey, coreFactory=coreFactory, context=ctx)
        val stateManager = StateManager(
                deviceManager = deviceManager,
                coreManager = coreManager,
                userId = validateInitialize.userId,
                migration = migrationManager)

        //services
        val servicesFactory = ServicesFactory.getInstance(stateManager, coreFactory)

        //analytics logic
        val analyticsLogic = AnalyticsLogic(servicesFactory = servicesFactory, context = ctx)
                .apply {
                    // Handlers are attached inside apply, before any tracking, user or session
                    // change below. Timer ticks, full event stacks, config updates, report sends
                    // and cleared cards are therefore routed back into this same analyticsLogic.
                    timers.setOnAliveTimerTick(AliveTimerHandler(this))
                    timers.setOnCurrencyAccrualTimerTick(CurrencyAccrualTimerHandler(this))
                    timers.setOnRequestTimerTick(RequestTimerHandler(this))
                    timers.setOnActivityTimerTick(ActivityTimerHandler(this))

                    events.setOnFullStackAction(FullStackHandler(this))

                    sdkEvents.setOnSdkConfigUpdate(ConfigUpdateHandler(this))

                    reports.setOnReportSendAction(ReportSendHandler(this))

                    cards.setOnClearedCard(ClearedCardHandler(this))
                }

        // If the flag is false and Enable is configured, the flag flips to true and
        // TrackingStatusEvent(true) is queued. One status can never satisfy both checks.
        if (!analyticsLogic.tracking.trackingAvailable && validateInitialize.trackingAvailability == DTDTrackingStatus.Enable) {
            analyticsLogic.tracking.trackingAvailable = true
            analyticsLogic.events.addEvent(TrackingStatusEvent(true))
        }
        // If the flag is true and Disable is configured, events, reports and both resource stores
        // are emptied and the timers stopped before the flag is cleared. Any other status leaves
        // the flag unchanged.
        if (analyticsLogic.tracking.trackingAvailable && validateInitialize.trackingAvailability == DTDTrackingStatus.Disable) {
            analyticsLogic.events.removeAllEvents()
            analyticsLogic.reports.removeAllReports()
            analyticsLogic.currencyAccrualResources.removeAllResources()
            analyticsLogic.levelResource.removeAllResources()
            analyticsLogic.timers.stopTimers()
            analyticsLogic.tracking.trackingAvailable = false
        }
        // Each optional setting applies only when present; a null userId or currentLevel keeps
        // what analyticsLogic already holds.
        validateInitialize.userId?.let {
            analyticsLogic.users.activateUser(it)
        }

        validateInitialize.currentLevel?.let {
            analyticsLogic.currentLevel = it
        }

        // This choice is made after reconciliation. For example, a stored true with Disable
        // configured lands in the else branch, which sends TrackingStatusEvent(false) as a flash
        // event.
        if (analyticsLogic.tracking.trackingAvailable) {
            analyticsLogic.startSession()
        } else {
            analyticsLogic.reports.sendFlashEvent(TrackingStatusEvent(false))
            Logger.info("SDK not active!\n\tTracking status is Disable!", null)
        }

        // The proxy receives the logic only after tracking, user and level are settled, and the
        // lifecycle listener is registered after that.
        Core.analyticsProxy.analyticsLogic = analyticsLogic
        coreFactory.lifeCycle.setLifeCycleListener(Core.analyticsProxy.lifeCycleListener)

        //analytics observer
        Core.analyticsObserver.analyticsLogic = analyticsLogic
        val logicBroadcaster = LogicBroadcaster(Core.analyticsObserver)
        analyticsLogic.logicBroadcaster = logicBroadcaster
        analyticsLogic.sdkEvents.setOnSdkBackendIdentifierUpdate(logicBroadcaster)

        //people
        Core.peopleLogic.peopleService = servicesFactory.peopleService
        //anti cheat
        Core.antiCheatLogic.antiCheatService = servicesFactory.antiCheatService
        //message
        val messagingLogic = MessagingLogic(servicesFactory = servicesFactory, context = ctx)
        // Messaging is built from the same servicesFactory instance used for analytics, people and
        // anti-cheat.
        Core.messagingProxy.messagingLogic = messagingLogic
    }
}
