/*
 * Resume state for OzNetworkApi.connect, built around a ContinuationImpl completion. invokeSuspend
 * saves the result, sets the top bit of state, and reenters connect with null and itself.
 */
package com.zenmebex.liveness.sdk.network;

// Continuation state of the suspending OzNetworkApi.connect call.
public final class NetworkContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public String savedValue;
    public Object result;
    public int state;
    public final OzNetworkApi owner;

    public NetworkContinuation(OzNetworkApi owner, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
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
