/*
 * Completes a TaskCompletionSource with a token result built from the String a successful task
 * yields; the zzb owner is not stored.
 */
package com.elrolix.guard;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.internal.zzb;

public final class TokenResultListener implements OnSuccessListener {
    public final TaskCompletionSource completionSource;

    public TokenResultListener(zzb owner, TaskCompletionSource taskCompletionSource) {
        this.completionSource = taskCompletionSource;
    }

    @Override
    public final void onSuccess(Object obj) {
        // A non-String success value makes the cast throw ClassCastException before the source is
        // completed.
        this.completionSource.setResult(new TokenResultBuilder().setToken((String) obj).build());
    }
}
