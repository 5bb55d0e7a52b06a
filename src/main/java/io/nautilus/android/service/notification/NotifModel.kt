package io.nautilus.android.service.notification

/**
 * Pure-data notification model. Plain text only — never references Android classes.
 */
internal data class NotifModel(
    val channel: NotifChannelKind,
    /** String resource id for the body text, or null. */
    val textRes: Int?,
    val textArgs: List<Any?>,
    val showStopAction: Boolean,
    val useChronometer: Boolean,
    /** Wall-clock millis the chronometer counts from, or null. */
    val chronometerBaseWallMs: Long?,
) {
    /**
     * String key built from every field, joined with `|`.
     */
    val contentKey: String =
        buildString {
            // Fields render via toString, so a null textRes or chronometer base shows as "null",
            // and args 1 and 2 give "1,2" in the third slot.
            append(channel)
            append('|')
            append(textRes)
            append('|')
            append(textArgs.joinToString(","))
            append('|')
            append(showStopAction)
            append('|')
            append(useChronometer)
            append('|')
            append(chronometerBaseWallMs)
        }
}
