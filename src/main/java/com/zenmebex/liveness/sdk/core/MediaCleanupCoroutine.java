/*
 * A Kotlin suspend lambda of arity two that sets up MediaCleaner with the app context and the
 * container name and path from LivenessSdk's action companion, then runs its cleanup. The
 * two-argument invoke casts its arguments and calls the typed invoke, which builds a fresh copy
 * through create and runs invokeSuspend on it. Every method also steps the static counters
 * savedState and nextState modulo 128, and the parity of each step decides whether the call
 * returns or throws.
 */
package com.zenmebex.liveness.sdk.core;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import android.content.Context;

import com.zenmebex.internal.MediaCleaner;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

public final class MediaCleanupCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements Function2<Object, Object, Object> {
    public final Context appContext;
    public final LivenessSdk mediaTask;

    // Counters whose parity selects the throwing branches
    public static int savedState = 0;
    public static int nextState = 1;

    static {
        initKeys();
    }

    /**
     * Arity 2 matches Function2; the context and SDK are kept so that create can copy them into a
     * new instance.
     */
    public MediaCleanupCoroutine(Context context, LivenessSdk livenessSdk, Continuation continuation) {
        super(2, (Continuation<Object>) (Continuation) continuation);
        this.appContext = context;
        this.mediaTask = livenessSdk;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        MediaCleanupCoroutine mediaCleanup = new MediaCleanupCoroutine(this.appContext, this.mediaTask, continuation);
        // With nextState at its starting value 1, i is 54: savedState becomes 54, and the even
        // value lets the new instance be returned.
        int i = nextState + 53;
        savedState = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
        return (Continuation) mediaCleanup;
    }

    public final Object invoke(CoroutineScope scope,
                              Continuation<? super Unit> continuation) {
        int i = nextState + 83;
        savedState = i % 128;
        int parity = i % 2;
        MediaCleanupCoroutine cleanup = (MediaCleanupCoroutine) (Object) create(scope, continuation);
        Unit unitResult = Unit.INSTANCE;
        if (parity != 0) {
            cleanup.invokeSuspend(unitResult);
            throw null;
        }
        Object result = cleanup.invokeSuspend(unitResult);
        savedState = (nextState + 115) % 128;
        return result;
    }

    @Override
    public Object invoke(Object obj, Object continuation) {
        nextState = (savedState + 113) % 128;
        Object result = invoke((CoroutineScope) obj, (Continuation) continuation);
        nextState = (savedState + 123) % 128;
        return result;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        int i = savedState + 83;
        nextState = i % 128;
        if (i % 2 == 0) {
            kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
            int trap = 84 / 0;
        } else {
            kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        }
        // throwOnFailure rethrows when the incoming result holds an exception, so a failed resume
        // never reaches the cleanup.
        kotlin.ResultKt.throwOnFailure(obj);
        MediaCleaner removeMedia = MediaCleaner.INSTANCE;
        Context context = this.appContext;
        String container = LivenessSdk.getActionCompanion().getContainer();
        String path = LivenessSdk.getActionCompanion().getContainerPath();
        removeMedia.setUp(context, container, path);
        removeMedia.cleanUp();
        // The work finishes without suspending, so Unit is returned directly instead of
        // COROUTINE_SUSPENDED.
        Unit unitResult = Unit.INSTANCE;
        savedState = (nextState + 11) % 128;
        return unitResult;
    }

    public static void initKeys() {
    }
}
