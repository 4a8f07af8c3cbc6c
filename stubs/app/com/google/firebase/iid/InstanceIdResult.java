// Stand-in for the push service's InstanceIdResult; not the real library.
package com.google.firebase.iid;

/** What an instance id request completes with: the push token of this install. */
public interface InstanceIdResult {

    String getToken();
}
