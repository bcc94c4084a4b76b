package pellevan.shared.common

/** The source of the current date and time: the system clock; a caller may hand in another. */
open class CurrentDateTime {

    /** The current time, in milliseconds since the epoch. */
    open fun now(): Long = System.currentTimeMillis()
}
