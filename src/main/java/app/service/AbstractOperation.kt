/*
 * Defines a base for operations that wrap a single untyped host object, fixed by one of three
 * constructors. Most open methods throw UnsupportedOperationException, and the environment getters
 * throw NullPointerException, so a subclass overrides only what it supports. Only isVisible and
 * stopAll do real work, and each first casts _host to its own type: y0_2 and AppService
 * respectively. Subclasses must supply the key size, callback, reset, dispose and the encrypt,
 * validate and decrypt steps for Z_2 payloads.
 */
package app.service

import androidx.fragment.app.A0_2
import androidx.fragment.app.y0_2
import androidx.fragment.app.z0_2
import android.content.Context
import android.graphics.Bitmap
import android.view.Surface
import callbacks.CallbackRegistry
import com.google.crypto.tink.shaded.protobuf.K_2
import com.google.crypto.tink.shaded.protobuf.Z_2
import com.google.crypto.tink.shaded.protobuf.i_2
import common.Checks
import config.Settings
import java.security.GeneralSecurityException
import java.util.Collections
import media.Frame
import playback.Callback
import playback.Listener
import playback.State
import util.Options

abstract class AbstractOperation : ServiceEnvironment, Listener {
    /**
     * Methods cast this host to the type they need, so the constructor used decides which methods
     * can succeed; any other host fails with ClassCastException.
     */
    val _host: Any

    constructor(host: Any) { _host = host
    }

    /**
     * A null service is rejected here, before it is stored.
     */
    constructor(q2: AppService) { Checks.checkNotNull(q2)
        _host = q2
    }

    constructor(operation: y0_2) { _host = operation
    }

    open fun setState(state: State) { throw UnsupportedOperationException()
    }

    /**
     * The environment getters throw instead of returning, so a subclass that is asked for a
     * logger, dispatcher, settings, callbacks or context must override them.
     */
    override fun getLogger(): Logger { throw NullPointerException()
    }

    abstract fun getKeySize(): Int

    open fun setPosition(position: Long, index: Int) { throw UnsupportedOperationException()
    }

    open fun attach(frame: Frame) { throw UnsupportedOperationException()
    }

    open fun drawBitmap(bitmap: Bitmap, frame: Frame, options: Options) { throw UnsupportedOperationException()
    }

    override fun getDispatcher(): ServiceDispatcher { throw NullPointerException()
    }

    /**
     * This is a no-op by default, so subclasses may ignore change notifications.
     */
    open fun onChanged(frame: Frame, flag: Boolean) {}

    open fun getSurface(): Surface { throw UnsupportedOperationException()
    }

    // False only when the view's state and the final state differ and one of them is visible.
    open fun isVisible(): Boolean {
        // This cast succeeds only when the object was built from a y0_2.
        val operation = _host as y0_2
        val view = operation.c.I0
        // A detached view yields a null current state. For example, a null state with final
        // VISIBLE returns false, while a null state with a non-visible final state returns true.
        val currentState = if (view == null) null else z0_2.a(view)
        val finalState = operation.a
        return if (currentState != finalState && (currentState == A0_2.VISIBLE || finalState == A0_2.VISIBLE)) false else true
    }

    override fun getSettings(): Settings { throw NullPointerException()
    }

    override fun getCallbacks(): CallbackRegistry { throw NullPointerException()
    }

    /**
     * By default this returns the shared immutable empty map, so callers must not add headers to
     * it.
     */
    open fun getHeaders(): Map<*, *> { return Collections.EMPTY_MAP
    }

    open fun stopAll() {
        val app = _host as AppService
        val dispatcher = app.dispatcher
        // The dispatcher is checked for initialization before stopAll is forwarded to it.
        AppService.checkInitialized(dispatcher)
        dispatcher.stopAll()
    }

    abstract fun setCallback(callback: Callback)

    override fun getContext(): Context { throw NullPointerException()
    }

    abstract fun encrypt(payload: Z_2): Z_2

    abstract fun reset()

    @Throws(GeneralSecurityException::class)
    abstract fun validate(payload: Z_2)

    @Throws(K_2::class)
    abstract fun decrypt(data: i_2): Z_2

    abstract fun dispose()
}
