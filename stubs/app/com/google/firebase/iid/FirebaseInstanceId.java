// Stand-in for the push service's FirebaseInstanceId: hands out a token made on the device, as no
// push server can be reached; not the real library.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Gives the push token. Having no context to store anything in, the stand-in makes the token
 * once per process, as a random UUID, and hands out that same token until the process ends.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId sInstance;

    private final String mToken = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) sInstance = new FirebaseInstanceId();
        return sInstance;
    }

    /**
     * A task already completed with this process' token. Listeners added without an executor
     * are called on the main thread, as the task library posts them to the main looper.
     */
    public Task<InstanceIdResult> getInstanceId() {
        final String token = mToken;
        InstanceIdResult result = new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        };
        return Tasks.forResult(result);
    }
}
