/*
 * Answers anti-cheat queries from the state manager's active project and user. Receipt checks go
 * to the backend with the project's application key and the user's identifiers. Server time is
 * read from the project configuration. A saved time is kept on the project and written to the
 * repository by application key.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.external.anticheat.DTDVerifyResponse
import com.eltenix.analytics.internal.backend.IBackend
import com.eltenix.analytics.internal.managers.IStateManager
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.IRepository
import sdk.core.module.data.billing.receipt.Receipt
import com.eltenix.analytics.internal.storage.sqlite.FilterValue

/**
 * Сервис для работы с античитом
 *
 * @property stateManager Менеджер состояния
 * @property projectRepository Репозиторий проекта
 * @property backend Бэк
 */
internal class AntiCheatService(
    private val stateManager: IStateManager,
    private val projectRepository: IRepository,
    private val backend: IBackend
) : IAntiCheatService {
    
    override fun receiveReceiptStatus(receipt: Receipt): DTDVerifyResponse {
        val project = stateManager.activeProject
        val user = stateManager.activeUser

        // Identifiers are built from the active user read just above, so they match the user
        // active at this call.
        val identifiers = stateManager.getIdentifiers(user)
        return backend.sendVerifyReceipt(project.applicationKey, receipt, identifiers)
    }
    
    override fun receiveServerTime(): Long {
        return stateManager.activeProject.configuration.serverTime
    }
    
    override fun receiveSavedTime(): Long {
        // With no saved time this returns the current clock in milliseconds, which callers cannot
        // tell apart from a stored value.
        return stateManager.activeProject.savedTime ?: System.currentTimeMillis()
    }
    
    override fun saveTime(time: Long) {
        val project = stateManager.activeProject
        // The field is set before the update so the written project already holds the new time.
        project.savedTime = time

        // Обновить данные проекта
        projectRepository.update(
            listOf(EventParam(
                "applicationKey",
                FilterValue.ApplicationKeyFilterValue(project.applicationKey)
            )), project
        )
    }
}
