/*
 * Holds the result of a finished progression: whether it succeeded, its duration, and resource
 * amounts spent and earned, keyed by resource name. toString renders these as indented multi-line
 * text, and the internal clone copies every field into a new instance.
 */
package com.eltenix.analytics.external.analytics

class DTDFinishProgressionEventParameters {

    var successfulCompletion = false
    var duration = 0
    var spent: Map<String, Long> = emptyMap()
    var earned: Map<String, Long> = emptyMap()

    /**
     * The maps are assigned by reference, so the clone and the original share the same map
     * instances until either field is reassigned.
     */
    internal fun clone(): DTDFinishProgressionEventParameters {
        val cl = DTDFinishProgressionEventParameters()
        cl.successfulCompletion = successfulCompletion
        cl.duration = duration
        cl.spent = spent
        cl.earned = earned
        return cl
    }

    override fun toString(): String {
        val sb = StringBuffer()
        sb.append("\n")
        sb.append("\t successfulCompletion: $successfulCompletion\n")
        sb.append("\t duration: $duration\n")
        // The spent and earned sections are written only when their map has entries.
        if (spent.isNotEmpty()){
            sb.append("\t spent: \n")
            spent.forEach { resource ->
                sb.append("\t\tresource: ${resource.key} amount: ${resource.value} \n")
            }
        }
        if (earned.isNotEmpty()){
            sb.append("\t earned: \n")
            earned.forEach { resource ->
                sb.append("\t\tresource: ${resource.key} amount: ${resource.value} \n")
            }
        }

        return sb.toString()
    }
}
