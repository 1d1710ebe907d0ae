package com.zenmebex.internal;

import T6.k_2;

import kotlin.coroutines.Continuation;

import q6.K_2;

final class ReleaseEmitter<T> implements k_2 {
    private MediaFlows owner;

    public ReleaseEmitter(MediaFlows data) {
        owner = data;
    }

    private Object emitRelease(MediaEvent release, Continuation<? super K_2> continuation) {
        Object result = MediaFlows.getEventCollector(owner).emit(release, continuation);
        if (result == w6.a_2.COROUTINE_SUSPENDED) {
            return result;
        }
        return K_2.a;
    }

    @Override
    public final Object emit(Object release, Continuation continuation) {
        return emitRelease((MediaEvent) release, continuation);
    }
}
