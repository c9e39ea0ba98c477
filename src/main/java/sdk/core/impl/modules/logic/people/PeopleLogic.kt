/*
 * Holds the people service, which must be assigned before its first read.
 */
package sdk.core.impl.modules.logic.people

import com.eltenix.analytics.internal.services.IPeopleService

internal class PeopleLogic {
    lateinit var peopleService: IPeopleService
}
