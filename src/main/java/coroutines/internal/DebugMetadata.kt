package coroutines.internal

/**
 * Source location of a continuation. Continuations written by hand carry no debug metadata, so
 * there is none to give.
 */
internal fun BaseContinuation.getStackTraceElementImpl(): StackTraceElement? = null
