package com.eltenix.analytics.internal.services

import app.storage.events.DeleteEventAction
import app.storage.model.StoredEvent
import com.eltenix.analytics.internal.backend.IBackend
import com.eltenix.analytics.internal.managers.IStateManager
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.IRepository
import com.eltenix.analytics.internal.storage.sqlite.DeleteMode
import com.eltenix.analytics.internal.storage.sqlite.FilterValue
import helpers.analytics.engine.core.values.format
import org.json.JSONArray
import org.json.JSONObject

/**
 * Queues events, packs them with the user card's pending changes into stored reports, and sends
 * those to the server.
 *
 * @property eventRepository the events table
 */
class ReportService internal constructor(
    val eventRepository: IRepository,
    private val reportRepository: IRepository,
    private val stateManager: IStateManager,
    private val backend: IBackend,
    private val peopleService: IPeopleService
) {

    fun addEvent(json: String) {
        eventRepository.insert(StoredEvent(json = json))
    }

    fun getEvents(): List<StoredEvent> = eventRepository.getAll(StoredEvent.columnsTypes).filterIsInstance<StoredEvent>()

    fun getReports(): List<StoredEvent> =
        reportRepository.getAll(StoredEvent.columnsTypes).filterIsInstance<StoredEvent>()

    fun removeAllEvents() = eventRepository.deleteAll()

    fun removeAllReports() = reportRepository.deleteAll()

    /**
     * Packs the queued events and the card's changes into one stored report; each packed event is
     * deleted. Nothing is stored when there is nothing to send.
     */
    fun packReport() {
        val events = getEvents()
        val cleared = peopleService.isNeedToClear()
        val needToSend = peopleService.isNeedToSend()
        val people = if (needToSend) peopleService.getParameters(false) else mutableMapOf()
        if (needToSend) {
            peopleService.removeNulls()
            peopleService.unmarkUpdated()
        }
        if (events.isEmpty() && people.isEmpty() && !cleared) {
            return
        }
        storeReport(events.map { it.json }, JSONObject(format(people)), cleared)
        events.forEach { DeleteEventAction(this, it).invoke() }
    }

    internal fun storeReport(events: List<String>, people: JSONObject = JSONObject(), cleared: Boolean = false) {
        val report = JSONObject()
            .put("sessionId", stateManager.activeUser.sessionId)
            .put("events", JSONArray(events.map { JSONObject(it) }))
            .put("people", people)
            .put("peopleCleared", cleared)
        reportRepository.insert(StoredEvent(json = report.toString()))
    }

    /**
     * Sends the stored reports in order and deletes each one the server took; the first one it
     * does not take stays, with the rest, for the next send.
     */
    fun sendReports() {
        val appKey = stateManager.activeProject.applicationKey
        val identifiers = stateManager.getIdentifiers(stateManager.activeUser)
        for (report in getReports()) {
            if (!backend.sendReport(appKey, identifiers, report.json)) {
                return
            }
            reportRepository.delete(
                listOf(report), listOf(EventParam("_id", FilterValue.IdFilterValue(report.idKey))), DeleteMode.JEST_ONE
            )
        }
    }
}
