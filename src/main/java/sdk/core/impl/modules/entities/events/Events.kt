package sdk.core.impl.modules.entities.events

import org.json.JSONArray
import org.json.JSONObject

/**
 * An analytics event: its code, the time it happened and its parameters, as JSON.
 */
internal abstract class Event(private val code: String) {
    private val timestamp = System.currentTimeMillis()

    protected abstract fun parameters(): JSONObject

    fun toJson(): String = JSONObject()
        .put("code", code)
        .put("timestamp", timestamp)
        .put("parameters", parameters())
        .toString()
}

internal class TrackingStatusEvent(private val trackingAllowed: Boolean) : Event("ts") {
    override fun parameters(): JSONObject = JSONObject().put("trackingAllowed", trackingAllowed)
}

internal class SessionStartEvent(private val level: Int) : Event("ss") {
    override fun parameters(): JSONObject = JSONObject().put("level", level)
}

internal class AliveEvent(private val sessionId: Long?) : Event("al") {
    override fun parameters(): JSONObject = JSONObject().putOpt("sessionId", sessionId)
}

/**
 * The length of the session's foreground time, in seconds.
 */
internal class UserEngagementEvent(private val length: Long) : Event("ue") {
    override fun parameters(): JSONObject = JSONObject().put("length", length)
}

/**
 * The currency accruals stored since the last tick, each as its JSON text.
 */
internal class CurrencyAccrualEvent(private val accruals: List<String>) : Event("ca") {
    override fun parameters(): JSONObject = JSONObject().put("accruals", JSONArray(accruals.map { JSONObject(it) }))
}
