package coroutines.internal

import kotlin.coroutines.Continuation

/**
 * Hook called each time a continuation is resumed; nothing listens to it here.
 */
internal fun probeCoroutineResumed(frame: Continuation<*>) {
}
