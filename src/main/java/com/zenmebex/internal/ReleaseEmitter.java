/*
 * Forwards each value it is given, cast to MediaEvent, to the collector that
 * MediaFlows.getEventCollector returns for its owner, reusing the caller's continuation. A
 * suspended emit returns COROUTINE_SUSPENDED unchanged, and a completed one yields Unit.
 */
package com.zenmebex.internal;

import kotlinx.coroutines.flow.FlowCollector;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

final class ReleaseEmitter<T> implements FlowCollector {
    private MediaFlows owner;

    public ReleaseEmitter(MediaFlows data) {
        owner = data;
    }

    private Object emitRelease(MediaEvent release, Continuation<? super Unit> continuation) {
        Object result = MediaFlows.getEventCollector(owner).emit(release, continuation);
        if (result == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Object emit(Object release, Continuation continuation) {
        return emitRelease((MediaEvent) release, continuation);
    }
}
