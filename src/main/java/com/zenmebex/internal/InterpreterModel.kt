package com.zenmebex.internal

import android.content.Context
import com.zenmebex.liveness.sdk.core.Wb9F
import org.tensorflow.lite.Interpreter
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * A TensorFlow Lite model of the SDK's assets: the interpreter of the asset named by [getModelName]
 * is loaded once, on a thread of its own, by the SDK's native loader (Wb9F); [evaluate] runs the
 * model on one input.
 */
internal abstract class InterpreterModel<I, O>(context: Context) {

    private val interpreterFuture: Future<Interpreter?> =
        loader.submit(Callable { Wb9F.e2Mw(context.assets, getModelName()) })

    abstract fun evaluate(data: I?): O?

    abstract fun getModelName(): String

    fun getInterpreterFuture(): Future<Interpreter?> = interpreterFuture

    private companion object {
        val loader = Executors.newSingleThreadExecutor()
    }
}
