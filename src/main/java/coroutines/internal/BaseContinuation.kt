package coroutines.internal

import java.io.Serializable
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

abstract class BaseContinuation(private val completion: Continuation<Any?>?) : Continuation<Any?>, CoroutineStackFrame, Serializable {

    final override fun resumeWith(result: Result<Any?>) {
        // This loop unrolls recursion in current.resumeWith(param)
        var current = this
        var param = result
        while (true) {
            // Invoke "resume" debug probe on every resumed continuation
            probeCoroutineResumed(current)
            with(current) {
                val completion = completion!! // fail fast when trying to resume continuation without completion
                val outcome: Result<Any?> =
                    try {
                        val outcome = invokeSuspend(param)
                        if (outcome === COROUTINE_SUSPENDED) return
                        Result.success(outcome)
                    } catch (exception: Throwable) {
                        Result.failure(exception)
                    }
                releaseIntercepted() // this state machine instance is terminating
                if (completion is BaseContinuation) {
                    // unrolling recursion via loop
                    current = completion
                    param = outcome
                } else {
                    // top-level completion reached -- invoke and return
                    completion.resumeWith(outcome)
                    return
                }
            }
        }
    }

    protected abstract fun invokeSuspend(result: Result<Any?>): Any?

    protected open fun releaseIntercepted() {
        // does nothing here
    }

    public override fun getCallerFrame(): CoroutineStackFrame? = completion as? CoroutineStackFrame

    public override fun getStackTraceElement(): StackTraceElement? = getStackTraceElementImpl()

    override fun toString(): String =
        "Continuation at ${getStackTraceElement() ?: BaseContinuation::class.java.name}"
}
