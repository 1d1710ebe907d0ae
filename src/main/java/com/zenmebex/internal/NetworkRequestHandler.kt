/*
 * Tracks the session of an analysis client as a StateFlow of SessionState and moves it between
 * InProgress, Active and None. authorize picks a path by AuthMode: params that are already
 * authorized pass through, external tokens are stored through the sender, and credentials go
 * through a login call on a client built by createApi. refreshToken exchanges the current refresh
 * token for a new AuthToken and stores the updated params. updateState is the shared transition
 * step: it hands the params, or null, to AnalysisRequestSender.dispatch and clears stored
 * encrypted values on None. Failed logins and refreshes are written to the EventJournalUploader
 * with a stack trace, the session drops to None, and the error is rethrown. The companion holds
 * counters shared by all instances and the encoded data that the private helpers turn into log
 * strings and reflective method names.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.zenmebex.liveness.sdk.network.AnalysisParams
import com.zenmebex.liveness.sdk.network.AuthMode

import java.lang.reflect.Method

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map

/**
 * Holds the current session state and performs authorization and token refresh.
 */
internal class NetworkRequestHandler(
    private val mode: RequestMode,
    private val sender: AnalysisRequestSender,
    private val licenseApi: LicenseApi,
    private val eventLogger: EventJournalUploader
) {
    /**
     * Starts as InProgress, so collectors of events() see RequestType.Default until a later call
     * replaces the state. Every instance method reads or writes this one flow, and state() exposes
     * it read-only.
     */
    private val mutableState: MutableStateFlow<SessionState> = MutableStateFlow(SessionState.InProgress)

    suspend fun refreshToken(): AuthToken {
        // runCatching also captures the missing-token exception thrown below, so the logging
        // branch after it handles that case like any failed network call.
        val result = runCatching {
            // Both values come from an Active state; when the session is None or InProgress,
            // params and token are null and the call fails below.
            val params = currentParams()
            val token = currentToken()
            val refresh = if (token == null) {
                null
            } else {
                branchSeed = (branchState + 19) % 128
                token.refreshToken
            }
            // All three must be present. A session that never logged in, or a token with no
            // refresh part, ends here in an IllegalArgumentException whose message decodeChars
            // writes into out[0].
            if (params == null || token == null || refresh == null) {
                val out = arrayOfNulls<Any>(1)
                decodeChars(
                    18 - TextUtils.indexOf("", '0', 0),
                    TextUtils.getOffsetAfter("", 0).toChar(),
                    19 - Drawable.resolveOpacity(0, 0),
                    out
                )
                throw IllegalArgumentException((out[0] as String).intern())
            }
            // The client is built from the stored params, the old access token authenticates the
            // request, and the body carries only the refresh token.
            val response = createApi(params).refresh(token.accessToken, TokenRefreshBody(refresh))
            val newToken = response.toAuthToken()
            // copy keeps every other field and replaces only token, so later currentToken and
            // currentParams calls return the new token.
            val refreshed = params.copy(token = newToken)
            val args = arrayOf<Any?>(sender, mode, refreshed)
            // Four keys are drawn in a fixed order: the first goes in the fifth argument, the
            // second in the third, the third in the sixth, and the fourth, drawn inside the call,
            // in the first.
            val first = DispatchTable.Keys.Generator.next()
            val second = DispatchTable.Keys.Generator.next()
            val third = DispatchTable.Keys.Generator.next()
            // Hands the sender, the mode and the refreshed params to the shared dispatch entry
            // point, with the same argument layout that updateState uses for an Active state.
            AnalysisRequestSender.dispatch(
                DispatchTable.Keys.Generator.next(),
                -1985884695, second, args, first, third, 1985884696
            )
            // Set directly rather than through updateState, so dispatch runs only once for this
            // refresh.
            mutableState.value = SessionState.Active(refreshed)
            newToken
        }
        // On failure the error is logged first, then the session drops to None, and only then does
        // getOrThrow rethrow the same throwable to the caller.
        val error = result.exceptionOrNull()
        if (error != null) {
            // The journal message, action and reason strings are each written by a decode helper
            // into a one-slot array, then cast and interned.
            val messageOut = arrayOfNulls<Any>(1)
            decodeBlocks(intArrayOf(), 71 - AndroidCharacter.getMirror('0').code, messageOut)
            val message = (messageOut[0] as String).intern()
            val actionOut = arrayOfNulls<Any>(1)
            decodeBlocks(intArrayOf(), (ViewConfiguration.getScrollDefaultDelay() shr 16) + 14, actionOut)
            val action = (actionOut[0] as String).intern()
            val reasonOut = arrayOfNulls<Any>(1)
            decodeChars(
                11 - TextUtils.lastIndexOf("", '0', 0),
                ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                (ViewConfiguration.getJumpTapTimeout() shr 16) + 38,
                reasonOut
            )
            val reason = (reasonOut[0] as String).intern()
            // The full stack trace travels with the Failure event, so the journal records where
            // the refresh failed.
            val trace = error.stackTraceToString()
            eventLogger.logError(
                message,
                JournalEvent.Data.Failure(action = action, reason = reason, stackTrace = trace)
            )
            // Going to None through updateState also sends null params to the sender and clears
            // its encrypted values, so a failed refresh leaves no tokens stored.
            updateState(SessionState.None)
        }
        return result.getOrThrow()
    }

    suspend fun authorize(params: AnalysisParams?): AuthToken? {
        // A null argument is handled as a logout: the state becomes None and no token is returned.
        if (params == null) {
            updateState(SessionState.None)
            return null
        }
        branchSeed = (branchState + 117) % 128
        // Each branch yields the params that become the Active state at the end of the method.
        val authorized = when (params.state) {
            // This already holds a token, so it is stored as is without a network call.
            AuthMode.AUTHORIZED -> params
            AuthMode.EXTERNAL -> {
                // Tokens issued elsewhere are written through the sender. Either one may be null
                // and is then skipped, and params pass on unchanged.
                params.externalToken?.let { sender.putEncryptedValue(it) }
                params.externalRefreshToken?.let { sender.putEncryptedExtra(it) }
                params
            }
            AuthMode.CREDENTIALS -> {
                // Only this branch shows InProgress while the login call runs, so events() emits
                // RequestType.Default until the call ends.
                val result = runCatching {
                    updateState(SessionState.InProgress)
                    val api = createApi(params)
                    // Login and password come from the params; the host and options reach the
                    // client through createApi.
                    val request = LoginRequest(LoginRequest.Credentials(params.login, params.password))
                    val response = api.login(request)
                    // Rebuilds the params as AUTHORIZED, taking the user id and token from the
                    // login response and keeping host, login and options.
                    AnalysisParams(
                        params.host,
                        AuthMode.AUTHORIZED,
                        params.state,
                        params.login,
                        response.userId,
                        response.toAuthToken(),
                        options = params.options
                    )
                }
                // A failed login is logged with its stack trace and the session drops to None
                // before getOrThrow rethrows the error, so the Active update at the end is not
                // reached.
                val error = result.exceptionOrNull()
                if (error != null) {
                    val messageOut = arrayOfNulls<Any>(1)
                    decodeChars(
                        ExpandableListView.getPackedPositionGroup(0L) + 19,
                        (51064 - TextUtils.getTrimmedLength("")).toChar(),
                        ViewConfiguration.getDoubleTapTimeout() shr 16,
                        messageOut
                    )
                    val message = (messageOut[0] as String).intern()
                    // packedSign reduces the packed position to -1, 0 or 1 by comparison, and that
                    // value plus 14 becomes the length argument for decodeBlocks.
                    val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                    val packedSign = if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1
                    val actionOut = arrayOfNulls<Any>(1)
                    decodeBlocks(intArrayOf(), packedSign + 14, actionOut)
                    val action = (actionOut[0] as String).intern()
                    val reasonOut = arrayOfNulls<Any>(1)
                    decodeBlocks(
                        intArrayOf(-848600071, 1074902816),
                        (KeyEvent.getMaxKeyCode() shr 16) + 4,
                        reasonOut
                    )
                    val reason = (reasonOut[0] as String).intern()
                    val trace = error.stackTraceToString()
                    eventLogger.logError(
                        message,
                        JournalEvent.Data.Failure(action = action, reason = reason, stackTrace = trace)
                    )
                    updateState(SessionState.None)
                }
                result.getOrThrow()
            }
        }
        // Reached only when a branch has produced params. updateState also dispatches the Active
        // params to the sender before it publishes them.
        updateState(SessionState.Active(authorized))
        // In EXTERNAL mode this returns whatever token the caller's params carried, which may be
        // null.
        return authorized.token
    }

    /**
     * Reloads the params saved for this mode from the sender and sets the state directly, without
     * dispatching or clearing anything.
     */
    fun restore() {
        // With branchSeed at 0, as init leaves it, step is 89 and branchState becomes 89; 89 is
        // odd, so execution goes on to the load below.
        val step = branchSeed + 89
        branchState = step % 128
        var token: AuthToken? = null
        if (step % 2 == 0) {
            sender.getAnalysisParams(mode)
            throw NullPointerException()
        }
        // The result is null when nothing has been saved for this mode.
        val params = sender.getAnalysisParams(mode)
        // EXTERNAL params become Active without a token check. Any other mode needs a stored
        // token, or the state becomes None.
        if (params?.state != AuthMode.EXTERNAL) {
            if (params != null) {
                val next = branchState + 105
                branchSeed = next % 128
                if (next % 2 != 0) {
                    token = params.token
                    throw ArithmeticException("/ by zero")
                } else {
                    token = params.token
                }
            } else {
                branchState = (branchSeed + 119) % 128
            }
            // Null params, or params without a token, leave the session as None. The state is set
            // directly, so the sender's stored values stay in place.
            if (token == null) {
                mutableState.value = SessionState.None
                return
            }
        }
        // Active with the loaded params; unlike updateState, nothing is dispatched to the sender
        // here.
        mutableState.value = SessionState.Active(params)
    }

    /**
     * Reads the token from the Active params through currentParams, and returns null whenever the
     * session is not Active.
     */
    fun currentToken(): AuthToken? {
        val step = branchSeed + 37
        branchState = step % 128
        if (step % 2 == 0) {
            currentParams()
            throw NullPointerException()
        }
        val params = currentParams()
        val token = params?.token
        val next = branchState + 65
        branchSeed = next % 128
        if (next % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return token
    }

    /** The session as the controller follows it: the connection while logged in, else none. */
    fun events(): Flow<RequestType> = mutableState.map { state ->
        when (state) {
            is SessionState.Active -> state.params?.let { RequestType.AnalysisRequest(it) } ?: RequestType.None
            // None maps to RequestType.None, the same result as an Active state whose params are
            // null.
            SessionState.None -> RequestType.None
            // InProgress, both the initial value and the state during a credential login, maps to
            // RequestType.Default.
            SessionState.InProgress -> RequestType.Default
        }
    }

    /** Ends the session: forgets the connection and its tokens. */
    fun reset() {
        // Goes through updateState rather than direct assignment, so the sender also receives null
        // params and clears its encrypted values.
        updateState(SessionState.None)
    }

    /**
     * Returns the same MutableStateFlow typed as StateFlow, and currentParams reads the session
     * through it. From the initial branchState of 1, step is 54 and branchSeed becomes 54; 54 +
     * 117 = 171 then leaves branchState at 43.
     */
    fun state(): StateFlow<SessionState> {
        val step = branchState + 53
        var next = step % 128
        branchSeed = next
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        val flow = mutableState
        next += 117
        branchState = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return flow
    }

    /**
     * Builds the client from the base URL and options of the params, plus the event logger. No
     * token is given here: refreshToken passes the access token per request, and login needs none.
     */
    private fun createApi(params: AnalysisParams): AnalysisApi {
        val step = branchState + 33
        branchSeed = step % 128
        if (step % 2 != 0) {
            licenseApi.createNonAuthApi(params.baseUrl, eventLogger, params.options)
            throw NullPointerException()
        }
        val api = licenseApi.createNonAuthApi(params.baseUrl, eventLogger, params.options)
        branchSeed = (branchState + 61) % 128
        return api
    }

    /**
     * Active and None notify the sender first, and the flow is written last, so collectors see a
     * new state only after the sender has received it.
     */
    private fun updateState(newState: SessionState) {
        var step = branchState
        val first = step + 75
        branchSeed = first % 128
        if (first % 2 != 0) {
            throw NullPointerException()
        }
        // InProgress changes only the flow. Active sends its params, and None sends null, through
        // the same dispatch call.
        when (newState) {
            is SessionState.Active -> {
                step += 5
                branchSeed = step % 128
                if (step % 2 != 0) {
                    val args = arrayOf<Any?>(sender, mode, newState.params)
                    val firstKey = DispatchTable.Keys.Generator.next()
                    val secondKey = DispatchTable.Keys.Generator.next()
                    val thirdKey = DispatchTable.Keys.Generator.next()
                    AnalysisRequestSender.dispatch(
                        DispatchTable.Keys.Generator.next(),
                        -1985884695, secondKey, args, firstKey, thirdKey, 1985884696
                    )
                    throw NullPointerException()
                }
                // The argument array holds the sender, the mode and the params in that order,
                // matching the call in refreshToken.
                val args = arrayOf<Any?>(sender, mode, newState.params)
                val firstKey = DispatchTable.Keys.Generator.next()
                val secondKey = DispatchTable.Keys.Generator.next()
                val thirdKey = DispatchTable.Keys.Generator.next()
                AnalysisRequestSender.dispatch(
                    DispatchTable.Keys.Generator.next(),
                    -1985884695, secondKey, args, firstKey, thirdKey, 1985884696
                )
            }
            SessionState.None -> {
                val next = branchState + 123
                branchSeed = next % 128
                if (next % 2 != 0) {
                    val args = arrayOf<Any?>(sender, mode, null)
                    val firstKey = DispatchTable.Keys.Generator.next()
                    val secondKey = DispatchTable.Keys.Generator.next()
                    val thirdKey = DispatchTable.Keys.Generator.next()
                    AnalysisRequestSender.dispatch(
                        DispatchTable.Keys.Generator.next(),
                        -1985884695, secondKey, args, firstKey, thirdKey, 1985884696
                    )
                    sender.clearEncryptedValues()
                    throw NullPointerException()
                }
                // Null stands in the params slot, and the sender's encrypted values are cleared
                // afterwards.
                val args = arrayOf<Any?>(sender, mode, null)
                val firstKey = DispatchTable.Keys.Generator.next()
                val secondKey = DispatchTable.Keys.Generator.next()
                val thirdKey = DispatchTable.Keys.Generator.next()
                AnalysisRequestSender.dispatch(
                    DispatchTable.Keys.Generator.next(),
                    -1985884695, secondKey, args, firstKey, thirdKey, 1985884696
                )
                sender.clearEncryptedValues()
                branchSeed = (branchState + 13) % 128
            }
            SessionState.InProgress -> {}
        }
        // Written after the side effects, so an exception from dispatch or clearing leaves the
        // previous state in place.
        mutableState.value = newState
    }

    /**
     * Returns the params of an Active state, or null for None and InProgress.
     */
    fun currentParams(): AnalysisParams? {
        val step = branchSeed + 71
        branchState = step % 128
        if (step % 2 != 0) {
            val value = state().value
            val active: SessionState.Active?
            if (value is SessionState.Active) {
                val next = branchSeed + 91
                branchState = next % 128
                if (next % 2 == 0) {
                    throw NullPointerException()
                }
                active = value
            } else {
                active = null
            }
            return active?.params
        }
        state().value
        throw NullPointerException()
    }

    companion object {
        // Source bytes for the method names rebuilt by decodeName.
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0

        // Counters that select between equivalent branches.
        private var decodeSeed = 0
        private var decodeState = 0
        /**
         * These counters live in the companion, so every instance and every instance method shares
         * them. Each update stores a sum modulo 128, which keeps both in 0..127 from their initial
         * values.
         */
        private var branchSeed = 0
        private var branchState = 0

        // Encoded data used by decodeChars and decodeBlocks.
        private var encodedChars: CharArray = charArrayOf()
        private var charKey = 0L
        private var blockKeys: IntArray? = null

        /**
         * Runs once when the companion is first used, so nameBytes and the keys are set before any
         * decode helper reads them.
         */
        init {
            initNameData()
            decodeSeed = 0
            decodeState = 1
            branchSeed = 0
            branchState = 1
            encodedChars = charArrayOf()
            charKey = -8883185592712143555L
            blockKeys = intArrayOf()
        }

        /**
         * JvmStatic also exposes this as a static method to Java callers. It resets nameBytes and
         * nameSeed whenever it is called.
         */
        @JvmStatic
        fun initNameData() {
            nameBytes = byteArrayOf()
            nameSeed = 132
        }

        // Decodes a string from encodedChars via reflectively resolved helpers; the result goes to out[0].
        private fun decodeChars(length: Int, salt: Char, offset: Int, out: Array<Any?>) {
            // Reflective calls wrap errors in InvocationTargetException; the catch below rethrows
            // the cause, so callers see the underlying error instead.
            try {
                val cursor = CharCursor()
                // The first pass fills one Long per position, reading encodedChars from offset
                // onward, so offset + length must stay within encodedChars.
                val values = LongArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    val index = cursor.index
                    decodeState = (decodeSeed + 61) % 128
                    val encoded = encodedChars[offset + index]
                    // Each helper is looked up by id in ReflectionCache and resolved only on a
                    // miss; the method name passed to resolve is rebuilt by decodeName.
                    var toValue = ReflectionCache.cached(-572730255)
                    if (toValue == null) {
                        val b = (nameBytes!![1] - 1).toByte()
                        toValue = ReflectionCache.resolve(
                            3188 - KeyEvent.keyCodeFromString(""),
                            (ViewConfiguration.getPressedStateDuration() shr 16) + 44,
                            (Process.getGidForName("") + 9569).toChar(),
                            924680267,
                            false,
                            decodeName(b.toInt(), b.toInt(), (b.toInt() or 0x20).toByte().toInt()),
                            arrayOf<Class<*>>(Int::class.java)
                        )
                    }
                    // The char code is passed as an Int, and the helper's result is cast to Long.
                    val value = (toValue as Method).invoke(null, encoded.code) as Long
                    var mix = ReflectionCache.cached(1318105616)
                    if (mix == null) {
                        val b = (nameBytes!![1] - 1).toByte()
                        mix = ReflectionCache.resolve(
                            TextUtils.getCapsMode("", 0, 0) + 4118,
                            46 - View.MeasureSpec.getSize(0),
                            (19123 - TextUtils.getOffsetAfter("", 0)).toChar(),
                            -1538136534,
                            false,
                            decodeName(b.toInt(), b.toInt(), (b.toInt() or 0x22).toByte().toInt()),
                            arrayOf<Class<*>>(Long::class.java, Long::class.java, Long::class.java, Int::class.java)
                        )
                    }
                    values[index] = (mix as Method).invoke(null, value, index.toLong(), charKey, salt.code) as Long
                    var advance = ReflectionCache.cached(1429364011)
                    if (advance == null) {
                        // PointF.length(0, 0) is 0, so pointSign is 0 and the first argument is
                        // 4041, the same value the second loop computes.
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val pointSign = if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1
                        val b = (nameBytes!![1] - 1).toByte()
                        advance = ReflectionCache.resolve(
                            pointSign + 4041,
                            77 - Color.green(0),
                            (52131 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar(),
                            -1074591471,
                            false,
                            decodeName(b.toInt(), b.toInt(), (b.toInt() or 0x1f).toByte().toInt()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                }
                // The second pass reuses the cursor, which must be reset to 0 first, or the loop
                // would start at length and write nothing.
                val chars = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    val index = cursor.index
                    decodeSeed = (decodeState + 13) % 128
                    // toInt().toChar() keeps only the low 16 bits of each Long.
                    chars[index] = values[index].toInt().toChar()
                    var advance = ReflectionCache.cached(1429364011)
                    if (advance == null) {
                        val b = (nameBytes!![1] - 1).toByte()
                        advance = ReflectionCache.resolve(
                            ExpandableListView.getPackedPositionGroup(0L) + 4041,
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 77,
                            (52131 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                            -1074591471,
                            false,
                            decodeName(b.toInt(), b.toInt(), (b.toInt() or 0x1f).toByte().toInt()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                }
                // The string has exactly length chars. The method returns Unit, so out[0] is the
                // only way the result leaves.
                out[0] = String(chars)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Decodes a string from 32-bit blocks with a 16-round key schedule; the result goes to out[0].
        private fun decodeBlocks(data: IntArray, length: Int, out: Array<Any?>) {
            try {
                val state = BlockState()
                val block = CharArray(4)
                // Each pair of ints yields four chars, so the buffer holds data.size * 2 chars,
                // and String(result, 0, length) later needs length no greater than that.
                val result = CharArray(data.size * 2)
                var keys = blockKeys
                if (keys != null) {
                    val size = keys.size
                    val mapped = IntArray(size)
                    var i = 0
                    while (i < size) {
                        val step = decodeSeed + 59
                        decodeState = step % 128
                        if (step % 2 == 0) {
                            val key = keys[i]
                            var transform = ReflectionCache.cached(135063419)
                            if (transform == null) {
                                val minVolume = AudioTrack.getMinVolume()
                                val volumeSign = if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1
                                val b = (nameBytes!![1] - 1).toByte()
                                transform = ReflectionCache.resolve(
                                    1798 - MotionEvent.axisFromString(""),
                                    85 - volumeSign,
                                    TextUtils.indexOf("", "").toChar(),
                                    -489835711,
                                    false,
                                    decodeName(b.toInt(), b.toInt(), b.toInt()),
                                    arrayOf<Class<*>>(Int::class.java)
                                )
                            }
                            mapped[i] = (transform as Method).invoke(null, key) as Int
                            continue
                        }
                        val key = keys[i]
                        var transform = ReflectionCache.cached(135063419)
                        if (transform == null) {
                            val b = (nameBytes!![1] - 1).toByte()
                            transform = ReflectionCache.resolve(
                                1799 - View.resolveSize(0, 0),
                                84 - TextUtils.lastIndexOf("", '0', 0),
                                (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                                -489835711,
                                false,
                                decodeName(b.toInt(), b.toInt(), b.toInt()),
                                arrayOf<Class<*>>(Int::class.java)
                            )
                        }
                        mapped[i] = (transform as Method).invoke(null, key) as Int
                        i++
                    }
                    keys = mapped
                }
                // keys is read here only for its size; the schedule is filled from the second
                // mapped copy below.
                val size = keys!!.size
                val schedule = IntArray(size)
                var keyCopy = blockKeys
                if (keyCopy != null) {
                    val copySize = keyCopy.size
                    val mapped = IntArray(copySize)
                    for (i in 0 until copySize) {
                        val step = decodeState + 103
                        decodeSeed = step % 128
                        if (step % 2 != 0) {
                            val key = keyCopy[i]
                            var transform = ReflectionCache.cached(135063419)
                            if (transform == null) {
                                val b = (nameBytes!![1] - 1).toByte()
                                transform = ReflectionCache.resolve(
                                    KeyEvent.normalizeMetaState(0) + 1799,
                                    85 - (ViewConfiguration.getTouchSlop() shr 8),
                                    View.MeasureSpec.getMode(0).toChar(),
                                    -489835711,
                                    false,
                                    decodeName(b.toInt(), b.toInt(), b.toInt()),
                                    arrayOf<Class<*>>(Int::class.java)
                                )
                            }
                            mapped[i] = (transform as Method).invoke(null, key) as Int
                        } else {
                            val key = keyCopy[i]
                            var transform = ReflectionCache.cached(135063419)
                            if (transform == null) {
                                val cpuTime = Process.getElapsedCpuTime()
                                val cpuSign = if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1
                                val b = (nameBytes!![1] - 1).toByte()
                                transform = ReflectionCache.resolve(
                                    1800 - cpuSign,
                                    85 - ExpandableListView.getPackedPositionGroup(0L),
                                    (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar(),
                                    -489835711,
                                    false,
                                    decodeName(b.toInt(), b.toInt(), b.toInt()),
                                    arrayOf<Class<*>>(Int::class.java)
                                )
                            }
                            mapped[i] = (transform as Method).invoke(null, key) as Int
                        }
                    }
                    keyCopy = mapped
                }
                // The schedule is a fresh local array, so rotateKeys during this call does not
                // touch blockKeys.
                System.arraycopy(keyCopy, 0, schedule, 0, size)
                state.index = 0
                // Each pass reads data[index] and data[index + 1] as four 16-bit halves, so
                // data.size must be even.
                while (state.index < data.size) {
                    var index = state.index
                    decodeState = (decodeSeed + 109) % 128
                    val word = data[index]
                    val c1 = (word shr 16).toChar()
                    block[0] = c1
                    val c2 = word.toChar()
                    block[1] = c2
                    val c3 = (data[index + 1] shr 16).toChar()
                    block[2] = c3
                    index++
                    val c4 = data[index].toChar()
                    block[3] = c4
                    // The halves are rejoined into two 32-bit words. For example, chars 1 and 2
                    // give left = (1 shl 16) + 2 = 65538.
                    state.left = (c1.code shl 16) + c2.code
                    state.right = (c3.code shl 16) + c4.code
                    BlockState.rotateKeys(schedule)
                    // Sixteen rounds use schedule[0] to schedule[15]. In each round left is XORed
                    // with its key and mixed, left takes the old right, and right takes the round
                    // result.
                    for (round in 0 until 16) {
                        decodeSeed = (decodeState + 31) % 128
                        state.left = state.left xor schedule[round]
                        val mixed = BlockState.scramble(state.left)
                        var roundMethod = ReflectionCache.cached(-1001374723)
                        if (roundMethod == null) {
                            val b = nameBytes!![1]
                            val b1 = (b - 1).toByte()
                            roundMethod = ReflectionCache.resolve(
                                View.getDefaultSize(0, 0) + 2470,
                                View.MeasureSpec.getSize(0) + 43,
                                Gravity.getAbsoluteGravity(0, 0).toChar(),
                                781283271,
                                false,
                                decodeName(b1.toInt(), b1.toInt(), b.toInt()),
                                arrayOf<Class<*>>(Any::class.java, Int::class.java, Any::class.java, Any::class.java)
                            )
                        }
                        val next = (roundMethod as Method).invoke(null, state, mixed, state, state) as Int
                        state.left = state.right
                        state.right = next
                    }
                    // The last swap is undone, then schedule[16] and schedule[17] are applied, so
                    // the schedule needs at least 18 entries.
                    val left = state.left
                    val swapped = state.right
                    state.left = swapped
                    state.right = left
                    val newRight = left xor schedule[16]
                    state.right = newRight
                    val newLeft = swapped xor schedule[17]
                    state.left = newLeft
                    // ushr takes the top half without sign extension, and toChar keeps the low 16
                    // bits.
                    block[0] = (newLeft ushr 16).toChar()
                    block[1] = newLeft.toChar()
                    block[2] = (newRight ushr 16).toChar()
                    block[3] = newRight.toChar()
                    BlockState.rotateKeys(schedule)
                    // state.index counts ints, so the four chars go at twice that index, which
                    // matches the buffer size of data.size * 2.
                    val position = state.index
                    result[position * 2] = block[0]
                    result[position * 2 + 1] = block[1]
                    result[position * 2 + 2] = block[2]
                    result[position * 2 + 3] = block[3]
                    var advance = ReflectionCache.cached(-2063145078)
                    if (advance == null) {
                        val b = (nameBytes!![1] - 1).toByte()
                        advance = ReflectionCache.resolve(
                            1522 - ImageFormat.getBitsPerPixel(0),
                            KeyEvent.getModifierMetaStateMask().toByte() + 42,
                            (35846 - Color.red(0)).toChar(),
                            1875358640,
                            false,
                            decodeName(b.toInt(), b.toInt(), (b + 3).toByte().toInt()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (advance as Method).invoke(null, state, state)
                    decodeSeed = (decodeState + 95) % 128
                }
                // Trims the buffer to the first length chars.
                out[0] = String(result, 0, length)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Rebuilds a method name from nameBytes.
        private fun decodeName(start: Int, count: Int, seed: Int): String {
            // The output has 1 - count * 3 bytes, so only a count of zero or below gives a
            // positive size; count = -2, for example, gives 7 bytes.
            var position = 4 - start * 4
            val source = nameBytes
            val length = 1 - count * 3
            var value = seed + 67
            val result = ByteArray(length)
            var index = 0
            if (source == null) {
                position++
                value += length
            }
            // The first byte is seed + 67. Each later byte is the running value plus the next
            // source byte, cut to 8 bits when stored.
            while (true) {
                val next = index + 1
                result[index] = value.toByte()
                if (next == length) {
                    // The String(bytes, hibyte) constructor turns each byte into one char whose
                    // high byte is 0.
                    return java.lang.String(result, 0).toString()
                }
                val b = source!![position]
                position++
                value += b
                index = next
            }
        }
    }
}
