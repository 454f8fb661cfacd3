/*
 * Passes lifecycle events from the owner to the held AdsApplication, calling its
 * onMoveToForeground only for ON_START and ignoring the any-event pass and every other event.
 */
package com.tormezo;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AdsApplication_LifecycleAdapter implements GeneratedAdapter {
    public final AdsApplication app;

    public AdsApplication_LifecycleAdapter(AdsApplication app) {
        this.app = app;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // With a logger present, the call runs only if approveCall agrees for this method
            // name.
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                this.app.onMoveToForeground();
            }
            return;
        }
    }
}
