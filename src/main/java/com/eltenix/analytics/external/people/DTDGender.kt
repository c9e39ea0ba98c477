/*
 * Gender values, each mapped to a fixed numeric code, with Unknown as 0.
 */
package com.eltenix.analytics.external.people

enum class DTDGender(val value: Long) {
    Unknown(0),
    Male(1),
    Female(2)
}
