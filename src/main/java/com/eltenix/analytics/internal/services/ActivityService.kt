package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.managers.IStateManager
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.IRepository
import com.eltenix.analytics.internal.storage.sqlite.FilterValue
import kotlin.math.floor

/**
 * Сервис для работы с активностью
 *
 * @param stateManager Менеджер состояния
 * @param userRepository Репозиторий для работы с пользователями
 */
internal class ActivityService(
    private val stateManager: IStateManager, private val userRepository: IRepository
) : IActivityService {
    /**
     * Сессия начата
     */
    private var active: Boolean = false

    /**
     * Only this in-memory flag marks the activity as running; it is not read back from the user
     * record.
     */
    override fun isActive(): Boolean {
        return active
    }

    override fun startActivity(): Boolean {
        // Проверка активности сессии
        if (isActive()) {
            // Сессия уже начата
            Logger.debug("Activity has already started", null)
            // A repeated start reports false, the same as resuming an existing session.
            return false
        }

        val project = stateManager.activeProject
        val user = stateManager.activeUser

        val currentTimestamp = System.currentTimeMillis()

        // Записать время входы в сессию
        user.lastForegroundTime = currentTimestamp

        // Новая сессия
        // -> установлено время выхода из сессии
        // -> есть интервал бездействия
        // -> больше чем session timeout проекта
        val isNewSession =
            user.lastBackgroundTime?.run { currentTimestamp - this > project.configuration.sessionTimeout }
                ?: true

        // A new session starts when no background time was ever recorded or the gap since it
        // strictly exceeds the project's session timeout in milliseconds: background at 1000, now
        // 5000, timeout 3000 gives a gap of 4000, so a new session.
        if (isNewSession) {
            // Обновить время старта тек. сессии и время последнего контакт
            user.sessionId = currentTimestamp
            // Resetting the background time here makes later gap checks count from this session's
            // start.
            user.lastBackgroundTime = currentTimestamp
            // Обновить данные пользователя
            userRepository.update(
                listOf(EventParam("_id", FilterValue.IdFilterValue(user.idKey))), user
            )
        }

        // Сессия начата
        active = true
        // True only when a new session id was assigned.
        return isNewSession
    }

    override fun stopActivity(): Long? {
        if (!isActive()) {
            return null
        }

        val user = stateManager.activeUser
        // Проверить наличие LastForegroundTime
        val lastForegroundTime = user.lastForegroundTime
        // On this path the activity stays active and nothing is saved.
        if (lastForegroundTime == null) {
            Logger.error("LastForegroundTime is lost!", null)
            return null
        }

        val currentTimestamp = System.currentTimeMillis()
        // Whole seconds, rounded down: 2999 ms gives 2.
        val elapsedDuration = floor(((currentTimestamp - lastForegroundTime).toDouble()) / 1000)

        // Записать время выхода из сессии
        user.lastBackgroundTime = currentTimestamp

        // Обновить данные пользователя
        userRepository.update(
            listOf(EventParam("_id", FilterValue.IdFilterValue(user.idKey))), user
        )

        // Сессия приостановлена
        active = false
        return elapsedDuration.toLong()
    }

    override fun getSessionId(): Long? {
        return stateManager.activeUser.sessionId
    }

    override fun updateLastBackgroundTime() {
        val user = stateManager.activeUser
        // Записать время выхода из сессии
        user.lastBackgroundTime = System.currentTimeMillis()

        // Обновить данные пользователя
        userRepository.update(
            listOf(EventParam("_id", FilterValue.IdFilterValue(user.idKey))), user
        )
    }
}
