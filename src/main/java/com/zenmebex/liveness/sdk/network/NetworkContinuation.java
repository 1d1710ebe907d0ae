package com.zenmebex.liveness.sdk.network;

// Continuation state of the suspending OzNetworkApi.send call.
public final class NetworkContinuation extends x6.c_2 {
    public String savedValue;
    public Object result;
    public int state;
    public final OzNetworkApi owner;

    public NetworkContinuation(OzNetworkApi owner, x6.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        return this.owner.send(null, this);
    }
}
