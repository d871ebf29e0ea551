/*
 * Job completion handler that resumes a waiting continuation with the job's final outcome. It
 * ignores the cause it is given and reads the job's state instead: an exceptional completion
 * resumes with a failure carrying that exception, anything else resumes with the unboxed result
 * value.
 */
package com.elrolix.guard;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.JobNode;
import kotlinx.coroutines.JobSupportKt;

public final class ResumeOnCompletion extends JobNode {
    public final CancellableContinuationImpl continuation;

    public ResumeOnCompletion(CancellableContinuationImpl continuation) {
        this.continuation = continuation;
    }

    @Override
    public Object invoke(Object cause) {
        // The untyped function entry point forwards to the Throwable overload and returns Unit.
        invoke((Throwable) cause);
        return Unit.INSTANCE;
    }

    @Override
    public void invoke(Throwable cause) {
        // The state is read when the handler runs, so it holds the job's completed outcome.
        Object state = getJob().getState$kotlinx_coroutines_core();
        if (state instanceof CompletedExceptionally) {
            continuation.resumeWith(Result.constructor_impl(
                    ResultKt.createFailure(((CompletedExceptionally) state).cause)));
        } else {
            // unboxState removes any internal wrapper around the stored result before the
            // continuation receives it.
            continuation.resumeWith(Result.constructor_impl(
                    JobSupportKt.unboxState(state)));
        }
    }
}
