/*
 * Listener for a successful Firebase sign-in task that passes the AuthResult on to a
 * TaskCompletionSource and then calls zzax.zza with the stored Context.
 */
package com.elrolix.guard;

import android.content.Context;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.internal.zzax;

public final class AuthSuccessListener implements OnSuccessListener {
    public final TaskCompletionSource completionSource;
    public final Context context;

    /**
     * The owner argument is not kept; only the completion source and the context are stored.
     */
    public AuthSuccessListener(zzax owner, TaskCompletionSource taskCompletionSource, Context context) {
        this.completionSource = taskCompletionSource;
        this.context = context;
    }

    @Override
    public final void onSuccess(Object obj) {
        // The cast throws ClassCastException if the task succeeds with anything other than an
        // AuthResult.
        AuthResult authResult = (AuthResult) obj;
        // The result is set before zzax.zza runs, so the completion task is finished first;
        // setResult throws if the source was already completed.
        this.completionSource.setResult(authResult);
        zzax.zza(this.context);
    }
}
