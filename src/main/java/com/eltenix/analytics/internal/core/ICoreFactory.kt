/*
 * Declares what a core factory supplies: a platform, a backend, a lifecycle repository and the
 * named IRepository storages. CoreInitializer hands these to managers, migration and
 * ServicesFactory.
 */
package com.eltenix.analytics.internal.core

import com.eltenix.analytics.internal.backend.IBackend
import com.eltenix.analytics.internal.lifecycle.ILifecycleRepository
import com.eltenix.analytics.internal.platform.IPlatform
import com.eltenix.analytics.internal.storage.IRepository

/**
 * All members are read-only properties, so each implementation decides when they are created;
 * CoreFactory builds them lazily on first read.
 */
internal interface ICoreFactory {
    val platform: IPlatform
    val backend: IBackend
    val projectStorage: IRepository
    val userStorage: IRepository
    val identifiersStorage: IRepository
    val elteNixUuidStorage: IRepository
    val paymentMarkStorage: IRepository
    val tutorialMarkStorage: IRepository
    val eventStorage: IRepository
    val reportStorage: IRepository
    val toolsStorage: IRepository
    val levelResourceStorage: IRepository
    val currencyAccrualResourcesStorage: IRepository
    val peopleCardStorage: IRepository
    val lifeCycle: ILifecycleRepository
    val subscriptionRepository: IRepository
    val messagingCategoryStorage: IRepository
}
