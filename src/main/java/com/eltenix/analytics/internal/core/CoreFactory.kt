/*
 * Lazily creates and caches the platform, the backend and the lifecycle repository. It also builds
 * one Repository per name, and every one of them shares a single SQLiteProvider-backed database.
 * CoreInitializer builds one factory and passes its members to the managers, the migration and
 * ServicesFactory.
 */
package com.eltenix.analytics.internal.core

import android.app.Application
import android.content.Context
import com.eltenix.analytics.internal.backend.IBackend
import com.eltenix.analytics.internal.lifecycle.ILifecycleRepository
import com.eltenix.analytics.internal.lifecycle.LifecycleRepository
import com.eltenix.analytics.internal.platform.IPlatform
import com.eltenix.analytics.internal.platform.Platform
import com.eltenix.analytics.internal.storage.IDatabase
import com.eltenix.analytics.internal.storage.IRepository
import com.eltenix.analytics.internal.storage.Repository
import com.eltenix.analytics.internal.storage.SQLiteProvider
import sdk.core.impl.modules.storage.sqlite.DatabaseConfig
import sdk.core.impl.modules.storage.sqlite.SqliteOpenHelper
import kotlin.LazyThreadSafetyMode.PUBLICATION

internal class CoreFactory(private val context: Context) : ICoreFactory {

    /**
     * PUBLICATION mode lets concurrent first reads each run the initializer, but every caller then
     * sees the first value stored. Nothing is created until its first read.
     */
    override val platform: IPlatform by lazy(PUBLICATION) { Platform(context) }
    /**
     * BackendProvider is itself the () -> Backend initializer, so Network, RetryPolicy and
     * DataEncoder are built only on first access.
     */
    override val backend: IBackend by lazy(PUBLICATION, BackendProvider)
    /**
     * Every repository below reads this one private property, so they all share the value it
     * keeps. The helper is built only when the first repository is first read.
     */
    private val database: IDatabase by lazy(PUBLICATION) { SQLiteProvider(SqliteOpenHelper(context, DatabaseConfig.instance)) }
    override val projectStorage: IRepository by lazy(PUBLICATION) { Repository("projects", database) }
    override val userStorage: IRepository by lazy(PUBLICATION) { Repository("users", database) }
    override val identifiersStorage: IRepository by lazy(PUBLICATION) { Repository("deviceIdentifiers", database) }
    override val elteNixUuidStorage: IRepository by lazy(PUBLICATION) { Repository("elteNixUuid", database) }
    override val paymentMarkStorage: IRepository by lazy(PUBLICATION) { Repository("paymentMarks", database) }
    override val tutorialMarkStorage: IRepository by lazy(PUBLICATION) { Repository("tutorialMarkEntry", database) }
    override val eventStorage: IRepository by lazy(PUBLICATION) { Repository("events", database) }
    override val reportStorage: IRepository by lazy(PUBLICATION) { Repository("reports", database) }
    override val toolsStorage: IRepository by lazy(PUBLICATION) { Repository("sdkTools", database) }
    override val levelResourceStorage: IRepository by lazy(PUBLICATION) { Repository("levelResource", database) }
    override val currencyAccrualResourcesStorage: IRepository by lazy(PUBLICATION) { Repository("currencyAccrualResources", database) }
    override val peopleCardStorage: IRepository by lazy(PUBLICATION) { Repository("peopleCards", database) }
    /**
     * This casts applicationContext to Application. If a context's applicationContext is not an
     * Application, the first read throws ClassCastException.
     */
    override val lifeCycle: ILifecycleRepository by lazy(PUBLICATION) { LifecycleRepository(context.applicationContext as Application) }
    override val subscriptionRepository: IRepository by lazy(PUBLICATION) { Repository("subscriptions", database) }
    override val messagingCategoryStorage: IRepository by lazy(PUBLICATION) { Repository("messagingCategory", database) }
}
