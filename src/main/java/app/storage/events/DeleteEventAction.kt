/*
 * Packages the deletion of one stored event as a no-argument callable that runs it later through
 * the report service's event repository.
 */
package app.storage.events

import com.eltenix.analytics.internal.storage.sqlite.DeleteMode
import com.eltenix.analytics.internal.storage.sqlite.FilterValue
import app.storage.model.StoredEvent
import com.eltenix.analytics.internal.services.ReportService
import com.eltenix.analytics.internal.storage.EventParam

/**
 * Implementing Function0<Unit> lets callers run an instance like a lambda, as action(), wherever a
 * () -> Unit is expected.
 */
class DeleteEventAction(
    private val service: ReportService,
    private val event: StoredEvent
) : Function0<Unit> {

    // Removes exactly this stored event, matched by its "_id" column.
    override fun invoke() {
        // Passes the event as a one-item list together with a one-item filter list built from its
        // idKey.
        service.eventRepository.delete(
            listOf(event),
            listOf(
                EventParam(
                    "_id",
                    FilterValue.IdFilterValue(event.idKey)
                )
            ),
            DeleteMode.JEST_ONE
        )
    }
}
