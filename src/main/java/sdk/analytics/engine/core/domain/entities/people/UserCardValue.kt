package sdk.analytics.engine.core.domain.entities.people

/**
 * A value on the user card: a number, or the mark of a property that was unset.
 */
sealed class UserCardValue

data class LongValue(val value: Long) : UserCardValue()

data class DoubleValue(val value: Double) : UserCardValue()

class UnsetValue : UserCardValue() {
    override fun equals(other: Any?): Boolean = other is UnsetValue
    override fun hashCode(): Int = 0
    override fun toString(): String = "UnsetValue"
}
