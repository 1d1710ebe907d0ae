package com.zenmebex.internal;

import T6.k_2;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

final class ReleaseEmitter<T> implements k_2 {
    private MediaFlows owner;

    public ReleaseEmitter(MediaFlows data) {
        owner = data;
    }

    private Object emitRelease(MediaEvent release, Continuation<? super Unit> continuation) {
        Object result = MediaFlows.getEventCollector(owner).emit(release, continuation);
        if (result == w6.a_2.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Object emit(Object release, Continuation continuation) {
        return emitRelease((MediaEvent) release, continuation);
    }
}
