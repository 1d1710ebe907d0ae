/*
 * Wraps one target object and a numeric kind so that one class can serve many unrelated callback
 * interfaces, with each method casting target to the type that callback needs. The secondary
 * constructors fix the kind: 23 for a bitmap, 21 for a signal source, 19 for a component binding,
 * 0 for shared preferences, 8 for a protobuf output, 12 for a layout backend and 24 for a
 * ContentInfo. Other kinds, such as 3 and 17, come through the primary constructor. A method works
 * only when target has the type it casts to, and otherwise throws ClassCastException. Kind changes
 * behaviour only in onMenuItemSelected, onMenuModeChange, get, toString and clone.
 */
package app.bridge

import actionbar.ItemSelectionHandler
import actionbar.MenuModeHandler

import android.content.ClipData
import android.content.ContentProviderClient
import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.RemoteException
import android.util.Log
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View
import android.view.Window

import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.datastore.preferences.protobuf.Z_2
import androidx.datastore.preferences.protobuf.l0_2
import androidx.datastore.preferences.protobuf.r_2

import backend.LayoutBackend

import callbacks.RegistrationCallback

import channels.EventSink
import channels.StreamHandler

import checks.Require

import collection.CompactMap

import com.google.android.gms.internal.measurement.I2_2
import com.google.android.gms.internal.measurement.X3_2
import com.google.android.gms.internal.measurement.h4_2

import common.BoundsTracker

import components.ComponentBinding

import contentinfo.ContentInfoAccess

import failures.SdkFailure

import handlers.SignalOptions
import handlers.SignalSource

import input.InputTarget

import io.flutter.plugin.editing.f_2
import io.flutter.plugin.editing.k_2

import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.CountDownLatch

import layout.LayoutTracker
import layout.MetricsCalculator

import listeners.SignalListener

import menu.MenuCallback
import menu.MenuModel

import modules.ContextHolder
import modules.ValueProvider

import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface

import providers.Provider
import providers.SourceProvider

import queue.WorkQueue

import receivers.SignalReceiver

import registry.Registrar

import state.StateHandle
import state.StateSource

import streams.StreamPlugin

import tasks.CompletionListener
import tasks.Task

import textinput.EditingState
import textinput.InputConfiguration
import textinput.ReplyCallback

import widget.MenuItemClickListener

/**
 * Multi-purpose adapter: [kind] selects which role [target] plays for the implemented callbacks.
 */
class TaggedWrapper(val target: Any, val kind: Int) :
    Provider, ValueProvider, X3_2, LayoutTracker, StreamHandler, CompletionListener,
    com.zenmebex.liveness.sdk.core.h_2, MenuCallback, SignalListener, ContentInfoAccess, MenuItemClickListener,
    Cloneable {
    /**
     * Rejects a null bitmap and any config other than ARGB_8888. clone builds its copies through
     * this constructor, so each copy is checked again and keeps kind 23.
     */
    constructor(bitmap: Bitmap) : this(bitmap, 23) {
        Require.notNull(bitmap, "Cannot load null bitmap.");
        Require.argument("Only supports loading ARGB_8888 bitmaps.", bitmap.config.equals(Bitmap.Config.ARGB_8888));
    }
    /**
     * options is not kept; only the source is stored, under kind 21.
     */
    constructor(source: SignalSource, options: SignalOptions) : this(source, 21)
    /**
     * Stores the binding as target, then gives the registrar a RegistrationCallback built on this
     * wrapper before the constructor returns.
     */
    constructor(registrar: Registrar, binding: ComponentBinding) : this(binding, 19) {
        registrar.register(RegistrationCallback(this));
    }
    /**
     * Targets the shared preferences and uses a marker file in the no-backup directory to spot a
     * restore. Files in that directory are not backed up, so after a restore the marker is missing
     * while the preferences may still hold restored entries. When the marker is newly created and
     * the preferences are not empty, every entry is cleared with a synchronous commit.
     */
    constructor(context: Context) : this(context.getSharedPreferences("com.google.android.gms.appid", 0), 0) {
        val file = File(context.noBackupFilesDir, "com.google.android.gms.appid-no-backup");
        if (!file.exists()) {
            try {
                if (file.createNewFile()) {
                    // The emptiness check and the clear both lock on this wrapper, so they cannot
                    // interleave with other code that locks on the same instance.
                    val empty = synchronized(this) {
                        (target as SharedPreferences).all.isEmpty()
                    }
                    if (!empty) {
                        Log.i(
                            "FirebaseMessaging",
                            "App restored, clearing state"
                        );
                        synchronized(this) {
                            (target as SharedPreferences).edit().clear().commit()
                        }
                    }
                }
            } catch (other: IOException) {
                // A failure to create the file is only logged, at debug level (3), and the
                // preferences are left unchanged.
                if (Log.isLoggable(
                        "FirebaseMessaging",
                        3
                    )
                ) {
                    Log.d(
                        "FirebaseMessaging",
                        "Error creating file in no backup dir: " + other.message
                    );
                }
            }

        }
    }
    /**
     * Passes output to J_2.a with the label "output", then stores this wrapper in output.a.
     * writeMessageField later passes output.a to the schema.
     */
    constructor(output: r_2) : this(output, 8) {
        androidx.datastore.preferences.protobuf.J_2.a(output, "output");
        output.a = this;
    }
    /**
     * windowMetricsCalculator is not kept; only the backend is stored, under kind 12.
     */
    constructor(windowMetricsCalculator: MetricsCalculator, backend: LayoutBackend) : this(backend, 12)
    constructor(info: ContentInfo) : this(info, 24);

    companion object {
        /** Joins two parts into a key of the form `first|T|second|*`. */
        @JvmStatic
        fun buildTaggedKey(first: String?, second: String?): String {
            return "$first|T|$second|*"
        }
    }

    /**
     * Treats target as an array of X3_2 and asks only entries 0 and 1, in that order. It returns
     * true as soon as one returns true from a(type). An array shorter than two throws.
     */
    override fun a(type: Class<*>): Boolean {
        for (index in 0..<2) {
            if ((target as Array<X3_2>)[index].a(type)) {
                return true
            }
        }
        return false
    }

    /**
     * Uses the first of the two entries whose a(type) is true, so entry 0 wins when both accept
     * the type. If neither accepts it, this throws UnsupportedOperationException with the type
     * name.
     */
    override fun b(type: Class<*>): h4_2 {
        for (index in 0..<2) {
            val factory: X3_2 = (target as Array<X3_2>)[index]
            if (factory.a(type)) {
                return factory.b(type)
            }
        }
        throw UnsupportedOperationException(
            "No factory is available for message type: ".plus(
                type.name
            )
        )
    }

    override fun onSignal(code: Int) {
        (target as SignalReceiver).onSignal(code)
    }

    override fun getClip(): ClipData {
        return (target as ContentInfo).clip
    }

    override fun onFinished() {
        (target as SignalReceiver).onFinished();
    }

    /**
     * Kind 17 never handles an item. For other kinds, F0 of the ActionMenuView must be another
     * TaggedWrapper that wraps a Toolbar. A null F0 or N0 gives false.
     */
    override fun onMenuItemSelected(menu: MenuModel, item: MenuItem): Boolean {
        when (kind) {
            17 -> {
                return false
            }
        }
        val listener = (target as ActionMenuView).F0
        return listener?.run {
            val toolbar = (this as TaggedWrapper).target as Toolbar
            // Because of ||, the window callback hears about the item as a feature 0 selection
            // only when L0.a() returns false.
            toolbar.L0.a() || (toolbar.N0 as ItemSelectionHandler?)?.run {
                actionBar.windowCallback.onMenuItemSelected(0, item)
            } ?: false
        } ?: false
    }

    /**
     * The sink is stored on the plugin; onCancel sets it back to null.
     */
    override fun onListen(arguments: Any?, sink: EventSink?) {
        (target as StreamPlugin).eventSink = sink
    }

    /**
     * Kind 3 builds a new StateHandle around the provided StateSource on every call. Any other
     * kind returns the package name of the held context and throws NullPointerException if that
     * name is null.
     */
    override fun get(): Any {
        return when (kind) {
            3 -> StateHandle((target as SourceProvider).get() as StateSource)
            else -> ((target as ContextHolder).value as Context).packageName
                ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
        }
    }

    /**
     * The task is ignored, so each completion counts the latch down once whatever its outcome.
     */
    override fun onComplete(task: Task?) {
        (target as CountDownLatch).countDown()
    }

    /**
     * For kind 17, a showing toolbar menu is reported as panel 108 closed. Otherwise panel 108 is
     * reported opened only if onPreparePanel for feature 0 returns true. Other kinds forward to A0
     * of the ActionMenuView and do nothing when A0 is null.
     */
    override fun onMenuModeChange(menu: MenuModel) {
        when (kind) {
            17 -> {
                val callback = target as MenuModeHandler
                val menuShowing = callback.actionBar.toolbar.isMenuShowing()
                val windowCallback: Window.Callback = callback.windowCallback
                if (menuShowing) {
                    windowCallback.onPanelClosed(108, menu)
                } else if (windowCallback.onPreparePanel(0, null, menu)) {
                    windowCallback.onMenuOpened(108, menu)
                }
            }
            else -> {
            (target as ActionMenuView).A0?.run {
                onMenuModeChange(menu)
            }

            }
        }
    }

    /**
     * getFlags, getClip, getSource and getWrapped all read the same ContentInfo, which kind 24
     * also prints in toString.
     */
    override fun getFlags(): Int {
        return (target as ContentInfo).flags
    }

    override fun onCancel(arguments: Any?) {
        (target as StreamPlugin).eventSink = null;
    }

    override fun getWrapped(): ContentInfo {
        return target as ContentInfo
    }

    override fun getSource(): Int {
        return (target as ContentInfo).source
    }

    /**
     * Sets flushRequested first. If nothing is pending, the listener is told the queue is idle and
     * flush is skipped; otherwise flush runs.
     */
    fun drainQueue() {
        val queue = target as WorkQueue
        queue.flushRequested = true
        if (queue.pending.isEmpty()) {
            queue.listener.onIdle()
            return
        }
        queue.flush()
    }

    /**
     * Every SdkFailure is reported as ERROR_AUTHENTICATION with its message and a null first
     * argument.
     */
    override fun onError(error: SdkFailure) {
        (target as ReplyCallback).error(null, "ERROR_AUTHENTICATION", error.message);
    }

    /**
     * The success value is dropped, and the reply always gets an empty string.
     */
    override fun onSuccess(success: Any?) {
        (target as ReplyCallback).success("");
    }

    /**
     * Calls plugin.d() first, then stores the configuration and an InputTarget(2, client, 5). The
     * old h is handed the plugin through e, and a new f_2 is built from the autofill editing
     * state, or null when autofill or its state is absent. The new h is handed the plugin through
     * a. Setting i makes the next updateEditingValue skip its comparison and restart input. p is
     * cleared for a target of type 3, and m is reset.
     */
    fun setEditingConfig(client: Int, configuration: InputConfiguration) {
        val plugin = target as k_2
        plugin.d()
        plugin.f = configuration
        plugin.e = InputTarget(2, client, 5)
        plugin.h.e(plugin)
        val state: EditingState? = configuration.autofill?.editState as EditingState?;
        plugin.h = f_2(state, plugin.a);
        plugin.e(configuration);
        plugin.i = true;
        if (plugin.e.type == 3) {
            plugin.p = false;
        }
        plugin.m = null;
        plugin.h.a(plugin);
    }

    /**
     * Entries 12 and 13 divided by entry 15 give the mapped origin, and entries 3, 7 and 15 decide
     * isAffine. minMax holds minX, maxX, minY and maxY, which match the Rect built below, and all
     * start at the origin. include is then called with the other three corners.
     */
    fun computeClipRect(width: Double, height: Double, transform: DoubleArray) {
        val plugin = target as k_2
        val minMax = DoubleArray(4)
        val isAffine = transform[3] == 0.0 && transform[7] == 0.0 && transform[15] == 1.0
        minMax[0] = transform[12] / transform[15]
        minMax[1] = minMax[0]
        minMax[2] = transform[13] / transform[15]
        minMax[3] = minMax[2]
        val bounds = BoundsTracker(isAffine, transform, minMax)
        bounds.include(width, 0.0)
        bounds.include(width, height)
        bounds.include(0.0, height)
        // Bounds are scaled by display density. Left and top truncate while right and bottom round
        // up: at density 2.5, x from 10.3 to 20.1 becomes 25 to 51.
        val density = plugin.a.context
            .resources.displayMetrics.density.toDouble()
        plugin.m = Rect(
            (minMax[0] * density).toInt(),
            (minMax[2] * density).toInt(),
            Math.ceil(minMax[1] * density).toInt(),
            Math.ceil(minMax[3] * density).toInt()
        )
    }

    /**
     * Unless i is already set, compares the composing region of the previous state with the new
     * one. A different length or any differing character sets i, while an identical region leaves
     * i false. i is left unchanged when there is no previous state, when its start is below 0, or
     * when its region is empty. After the state is stored and passed to h.f, a set i restarts
     * input on the view and clears i.
     */
    fun updateEditingValue(state: EditingState) {
        val plugin = target as k_2
        val view: View = plugin.a
        if (!plugin.i) {
            plugin.o?.let { previous ->
                val start = previous.composingStart
                if (start >= 0) {
                    val end = previous.composingEnd
                    if (end > start) {
                        val length = end - start
                        if (!(length == state.composingEnd - state.composingStart)) {
                            plugin.i = true
                        } else {
                            var changed = false
                            var offset = 0
                            // Walks both regions in step from their own starts. For example, a
                            // previous region 2..5 and a new region 0..3 compare indexes 2 and 0,
                            // 3 and 1, then 4 and 2, stopping at the first mismatch.
                            while (true) {
                                if (offset < length) {
                                    val oldIndex = offset + start
                                    val newIndex = offset + state.composingStart
                                    if (previous.text.get(oldIndex) != state.text.get(newIndex)) {
                                        plugin.i = true
                                        changed = true
                                        break
                                    }
                                    offset++
                                } else {
                                    break
                                }

                            }
                            plugin.i = changed
                        }
                    }
                }
            }
        }
        plugin.o = state
        plugin.h.f(state)
        if (plugin.i) {
            plugin.b.restartInput(view);
            plugin.i = false;
        }
    }

    fun setPaymentEnabled(enabled: Boolean) {
        (target as WebSettingsBoundaryInterface).setPaymentRequestEnabled(enabled)
    }

    /**
     * Calls output.A with the field number and 3, lets the schema write the message to output.a,
     * then calls output.A with the field number and 4. The body therefore sits between those two
     * calls.
     */
    fun writeMessageField(fieldNumber: Int, message: Any?, schema: l0_2) {
        val value = message as Z_2
        val output: r_2 = target as r_2
        output.A(fieldNumber, 3)
        schema.d(value, output.a)
        output.A(fieldNumber, 4)
    }

    /**
     * Kind 24 prints the wrapped ContentInfo; every other kind uses the default Object text.
     */
    override fun toString(): String {
        return when (kind) {
            24 -> "ContentInfoCompat{${target}}"
            else -> super.toString()
        }
    }

    /**
     * Reads the rows of the provider at loader.b into a map, with column 0 as key and column 1 as
     * value. No client, a null cursor, a RemoteException or a cursor that stops early each give an
     * empty map instead of partial data. Once acquired, the client is released in finally on every
     * path.
     */
    fun loadConfigMap(): Any {
        val loader = target as I2_2
        val resolver: ContentResolver = loader.a
        val uri: Uri = loader.b
        val contentProviderClient: ContentProviderClient =
            resolver.acquireUnstableContentProviderClient(uri)
                ?: run {
                    Log.w(
                        "ConfigurationContentLdr",
                        "Unable to acquire ContentProviderClient, using default values"
                    )
                    return Collections.emptyMap<String, String>()
                }
        try {
            val cursor: Cursor = contentProviderClient.query(
                uri,
                I2_2.j,
                null,
                null,
                null
            ) ?: run {
                Log.w(
                    "ConfigurationContentLdr",
                    "ContentProvider query returned null cursor, using default values"
                )
                return Collections.emptyMap<String, String>()
            }
            return cursor.use {
                val size = it.count
                if (size == 0) {
                    return Collections.emptyMap<String, String>()
                }
                // Up to 256 rows go into a CompactMap sized to the count. Larger results go into a
                // HashMap with load factor 1.0, so 300 rows give capacity 300 and no resize while
                // filling. A repeated key keeps its last row's value.
                val map: MutableMap<String?, String?> =
                    if (size <= 256) CompactMap(size) else HashMap(
                        size,
                        1.0f
                    )
                while (it.moveToNext()) {
                    map[it.getString(0)] = it.getString(1)
                }
                // moveToNext can stop before the end; the read counts as complete only when the
                // cursor sits after the last row.
                if (it.isAfterLast) {
                    return map
                }
                Log.w(
                    "ConfigurationContentLdr",
                    "Cursor read incomplete (ContentProvider dead?), using default values"
                )
                Collections.emptyMap<String, String>()
            }
        } catch (e: RemoteException) {
            Log.w(
                "ConfigurationContentLdr",
                "ContentProvider query failed, using default values",
                e
            )
            return Collections.emptyMap<String, String>()
        } finally {
            contentProviderClient.release()
        }
    }

    /**
     * Only kind 23 clones. It copies the bitmap with the same config and mutability and wraps the
     * copy through the bitmap constructor. Every other kind throws CloneNotSupportedException.
     */
    public override fun clone(): Any {
        return when (kind) {
            23 -> {
                with(target as Bitmap) {
                    TaggedWrapper(copy(config, isMutable))
                }
            }

            else -> throw CloneNotSupportedException()
        }
    }
}
