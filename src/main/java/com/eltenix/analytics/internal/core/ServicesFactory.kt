/*
 * Builds each service on first access and keeps it for the life of this factory. Every service
 * shares the same state manager, and the storages and backend come from the core factory.
 * ReportService is given this factory's peopleService, so both use one people service instance.
 */
package com.eltenix.analytics.internal.core

import com.eltenix.analytics.internal.managers.StateManager
import com.eltenix.analytics.internal.services.ActivityService
import com.eltenix.analytics.internal.services.AntiCheatService
import com.eltenix.analytics.internal.services.IActivityService
import com.eltenix.analytics.internal.services.IAntiCheatService
import com.eltenix.analytics.internal.services.IPeopleService
import com.eltenix.analytics.internal.services.MessagingService
import com.eltenix.analytics.internal.services.PeopleService
import com.eltenix.analytics.internal.services.ReportService

/**
 * The services of one start, each built once from the factory's repositories and backend.
 */
internal class ServicesFactory private constructor(
    val stateManager: StateManager,
    val coreFactory: ICoreFactory
) {
    val activityService: IActivityService by lazy { ActivityService(stateManager, coreFactory.userStorage) }
    val antiCheatService: IAntiCheatService by lazy {
        AntiCheatService(stateManager, coreFactory.projectStorage, coreFactory.backend)
    }
    val peopleService: IPeopleService by lazy { PeopleService(stateManager, coreFactory.peopleCardStorage) }
    val messagingService: MessagingService by lazy {
        MessagingService(stateManager, coreFactory.backend, coreFactory.projectStorage, coreFactory.messagingCategoryStorage)
    }
    val reportService: ReportService by lazy {
        // Reading reportService forces peopleService to be created first, if it hasn't been
        // already.
        ReportService(coreFactory.eventStorage, coreFactory.reportStorage, stateManager, coreFactory.backend, peopleService)
    }

    companion object {
        /**
         * Builds a new factory on every call; nothing is cached here.
         */
        fun getInstance(stateManager: StateManager, coreFactory: ICoreFactory) = ServicesFactory(stateManager, coreFactory)
    }
}
