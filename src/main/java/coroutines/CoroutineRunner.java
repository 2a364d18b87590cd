/*
 * Starts a suspend function that takes a receiver, sends its first step through the coroutine's
 * interceptor, and fails the coroutine if startup throws.
 */
package coroutines;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.AbstractCoroutine;
import kotlinx.coroutines.internal.DispatchedContinuationKt;

public abstract class CoroutineRunner {
	public static void runCoroutine(Function2 func, AbstractCoroutine parent, AbstractCoroutine coroutine) {
		try {
			// parent becomes the function's receiver and coroutine its completion, so the
			// interceptor comes from coroutine's context.
			Continuation continuation = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(func, parent, coroutine));
			DispatchedContinuationKt.resumeCancellableWith(continuation, Unit.INSTANCE, null);
		} catch (Throwable e) {
			// Report the failure to the coroutine, then rethrow it
			coroutine.resumeWith(ResultKt.createFailure(e));
			throw e;
		}
	}
}
