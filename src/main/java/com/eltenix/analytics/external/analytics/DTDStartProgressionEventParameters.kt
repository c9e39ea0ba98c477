/*
 * Holds optional start settings, a difficulty and a source, both null until set; outside the
 * module, difficulty can only be written through setDifficulty.
 */
package com.eltenix.analytics.external.analytics

class DTDStartProgressionEventParameters {

    internal var difficulty: Int? = null

    var source: String? = null

    fun setDifficulty(difficulty: Int) {
        this.difficulty = difficulty
    }

    internal fun clone(): DTDStartProgressionEventParameters {
        val cl = DTDStartProgressionEventParameters()
        cl.difficulty = difficulty
        cl.source = source
        return cl
    }

    override fun toString(): String {
        return "difficulty:$difficulty\nsource:$source\n"
    }
}
