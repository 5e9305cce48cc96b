package coroutines.internal

/**
 * A frame of a coroutine's call stack, walked through its callers.
 */
interface CoroutineStackFrame {
    fun getCallerFrame(): CoroutineStackFrame?

    fun getStackTraceElement(): StackTraceElement?
}
