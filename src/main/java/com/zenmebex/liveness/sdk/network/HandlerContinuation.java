/*
 * Holds resume state for OzNetworkApi.connect. When resumed, invokeSuspend stores the incoming
 * result, sets the sign bit of state, and calls connect again with a null first argument and this
 * continuation.
 */
package com.zenmebex.liveness.sdk.network;

import kotlin.coroutines.Continuation;

// Continuation state of the suspending OzNetworkApi.connect call.
public final class HandlerContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public String savedValue;
    public Object result;
    public int state;
    public final OzNetworkApi owner;

    public HandlerContinuation(OzNetworkApi owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        return this.owner.connect(null, this);
    }
}
