// Stand-in for Google Play services' Task: a result that is already complete, as every stand-in
// here answers at once. Listeners run when they are added.
package m3

import android.app.Activity

class h_2<T> private constructor(private val result: T?, private val exception: Exception?) {

    fun interface OnComplete<T> {
        fun a(task: h_2<T>)
    }

    fun interface OnSuccess<T> {
        fun a(result: T)
    }

    fun interface OnFailure {
        fun a(e: Exception)
    }

    /** Whether the task succeeded. */
    fun q(): Boolean = exception == null

    fun m(): T? = result

    /** The result, or the failure thrown when it is of the given class. */
    fun <X : Throwable> n(exceptionClass: Class<X>): T? {
        if (exceptionClass.isInstance(exception)) throw exceptionClass.cast(exception)!!
        if (exception != null) throw IllegalStateException(exception)
        return result
    }

    fun b(activity: Activity, listener: OnComplete<T>): h_2<T> = apply { listener.a(this) }

    @Suppress("UNCHECKED_CAST")
    fun h(listener: OnSuccess<T>): h_2<T> = apply { if (q()) listener.a(result as T) }

    fun f(listener: OnFailure): h_2<T> = apply { exception?.let { listener.a(it) } }

    companion object {
        fun <T> success(result: T?) = h_2(result, null)
        fun <T> failure(exception: Exception) = h_2<T>(null, exception)
    }
}
