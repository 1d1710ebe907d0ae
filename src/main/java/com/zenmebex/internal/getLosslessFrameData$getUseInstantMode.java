/*
 * Runs one step of a coroutine that picks a media-source value for a frame and emits it to a
 * FlowCollector. invoke calls setMediaSet, which uses create to build a fresh instance holding the
 * same captured map, frame data and bitmap, with the collector stored in result, and then runs
 * invokeSuspend. invokeSuspend is a label-driven state machine: an empty map first emits an
 * empty-source wrapper, and then a source is chosen from the frame's analysis state, its OzAction,
 * elapsed times and the score/metadata pair returned by frameData.getAnalyses. The chosen source
 * is emitted last. The static counters are shared by all instances and are stepped modulo 128
 * along the way. decryptString fills a one-element array and supplies the message for an
 * unexpected label.
 */
package com.zenmebex.internal;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.flow.FlowCollector;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.zenmebex.liveness.sdk.core.model.DataContainer;
import com.zenmebex.liveness.sdk.core.model.OzAction;

import java.lang.reflect.Method;
import java.util.Map;

import kotlin.coroutines.Continuation;

import kotlin.Unit;
import q6.o_2;

import kotlin.ResultKt;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * Arity-2 suspend lambda: the first argument is the collector and the second the continuation, and
 * create carries the three captured fields into each new instance.
 */
final class getLosslessFrameData$getUseInstantMode extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Byte table read by buildName. Static init sets it through initDecodeBytes, and buildName
     * only reads it when count is below 0.
     */
    private static byte[] decodeBytes = null;
    /**
     * Set to 225 by initDecodeBytes alongside the byte table.
     */
    private static int decodeBase = 0;
    // Counters stepped by the string decoder.
    private static int decodeCounter;
    private static int decodeCounterPeer;
    // Counters stepped along the control flow.
    private static int flowCounter;
    private static int flowCounterPeer;
    /**
     * Each of these three keys is XORed with the same 64-bit constant inside decryptString and
     * mixed into every decoded char.
     */
    private static long decodeKeyLong;
    private static int decodeKeyInt;
    private static char decodeKeyChar;
    /**
     * Resume point of invokeSuspend: 0 on first entry, 1 after the empty-source emit, 2 after the
     * final emit. Any other value leads to an IllegalStateException.
     */
    private int label;
    /**
     * Holds the FlowCollector from create until invokeSuspend reads it. It is saved again before
     * the first emit and cleared to null before the final emit.
     */
    private Object result;
    /**
     * Captured inputs that create copies into each new instance. mediaSets also decides whether
     * the empty-source value is emitted first.
     */
    private Map<String, getLosslessMediaoz_liveness_sdk_10_0_0_fullRelease> mediaSets;
    private getLosslessFrameData frameData;
    private Bitmap bitmap;

    static {
        // Must run before any buildName call so that the table is set. The static block guarantees
        // that order.
        initDecodeBytes();
        decodeCounter = 0;
        decodeCounterPeer = 1;
        flowCounter = 0;
        flowCounterPeer = 1;
        decodeKeyLong = -3308918158072343438L;
        decodeKeyInt = 1967264882;
        decodeKeyChar = '\u9c65';
    }

    /**
     * Passes arity 2 to SuspendLambda. The map is cast from a wildcard type to its concrete value
     * type so it can be stored as-is.
     */
    public getLosslessFrameData$getUseInstantMode(Map<String, ? extends getLosslessMediaoz_liveness_sdk_10_0_0_fullRelease> map, getLosslessFrameData getlosslessframedata, Bitmap bitmap, Continuation<? super getLosslessFrameData$getUseInstantMode> continuation) {
        super(2, (Continuation<Object>) (Continuation) continuation);
        this.mediaSets = (Map<String, getLosslessMediaoz_liveness_sdk_10_0_0_fullRelease>) map;
        this.frameData = getlosslessframedata;
        this.bitmap = bitmap;
    }

    // Decodes an obfuscated string and stores it in out[0].
    private static void decryptString(int offset, String table, String key, char keyMask, String data, Object[] out) {
        try {
            char[] dataChars;
            // A null data, key or table leaves its array null, so the later length read throws a
            // NullPointerException, which the outer catch rethrows unchanged.
            if (data != null) {
                dataChars = data.toCharArray();
                decodeCounter = (decodeCounterPeer + 93) % 128;
            } else {
                dataChars = null;
            }
            char[] keyChars;
            if (key != null) {
                keyChars = key.toCharArray();
                decodeCounter = (decodeCounterPeer + 107) % 128;
            } else {
                keyChars = null;
            }
            char[] tableChars;
            if (table != null) {
                tableChars = table.toCharArray();
                decodeCounterPeer = (decodeCounter + 31) % 128;
            } else {
                tableChars = null;
            }
            // Working state for the loop: e1 is the index of the char being decoded, and
            // getAnalyses receives a char produced by the reflective calls.
            AnalysisRequestAnalysisStatusUploadingMedia state = new AnalysisRequestAnalysisStatusUploadingMedia();
            int keyLength = keyChars.length;
            char[] keyCopy = new char[keyLength];
            int tableLength = tableChars.length;
            char[] tableCopy = new char[tableLength];
            // Works on copies, because the loop writes back into both arrays at every step and the
            // edits below change them too.
            System.arraycopy(keyChars, 0, keyCopy, 0, keyLength);
            System.arraycopy(tableChars, 0, tableCopy, 0, tableLength);
            // The key needs at least one char and the table at least three, or these writes throw
            // an ArrayIndexOutOfBoundsException. The offset is truncated to a char when it is
            // added.
            keyCopy[0] ^= keyMask;
            tableCopy[2] += (char) offset;
            int length = dataChars.length;
            char[] decoded = new char[length];
            state.e1 = 0;
            decodeCounterPeer = (decodeCounter + 35) % 128;
            // Decodes one char per pass. Each helper Method is looked up by its int id through
            // getPercentage.getAnalyses, and only when that returns null is it obtained through
            // getPercentage.e1 with a name built by buildName.
            while (state.e1 < length) {
                Throwable failure;
                invocation: {
                    int first;
                    int second;
                    try {
                        Object[] args = {state};
                        Object method = getPercentage.getAnalyses(2041468518);
                        if (method == null) {
                            int id = Drawable.resolveOpacity(0, 0) + 5369;
                            int size = 40 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
                            char mask = (char) ((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 5590);
                            byte b = (byte) 0;
                            byte b1 = (byte) (b - 1);
                            method = getPercentage.e1(id, size, mask, -1821441444, false, buildName(b, b1, (byte) (b1 + 1)),
                                    new Class[]{Object.class});
                        }
                        // The first two helpers return, from the state, the table index used twice
                        // below and the key index used for the write-back.
                        first = (Integer) ((Method) method).invoke(null, args);
                        Object[] args1 = {state};
                        Object method1 = getPercentage.getAnalyses(292433533);
                        if (method1 == null) {
                            int id = ExpandableListView.getPackedPositionGroup(0L) + 4606;
                            int size = TextUtils.indexOf("", "", 0, 0) + 46;
                            char mask = (char) (Drawable.resolveOpacity(0, 0) + 26522);
                            byte b = (byte) 0;
                            byte b1 = (byte) (b - 1);
                            method1 = getPercentage.e1(id, size, mask, -72385977, false, buildName(b, b1, (byte) (b1 & 0x34)),
                                    new Class[]{Object.class});
                        }
                        second = (Integer) ((Method) method1).invoke(null, args1);
                    } catch (Throwable thrown) {
                        // Any failure leaves the labeled block and reaches the unwrapping code
                        // after it, so the loop never continues past a failed step.
                        failure = thrown;
                        break invocation;
                    }
                    // Takes the key char at e1 % 4, so the key must hold at least four chars. Both
                    // operands are multiplied by 32718 before they are handed to the helpers.
                    int keyValue = keyCopy[state.e1 % 4] * 32718;
                    char tableValue = tableCopy[first];
                    Object[] args;
                    Object method;
                    try {
                        // The argument order (state, key value, table char) must match the
                        // parameter list given to getPercentage.e1 below.
                        args = new Object[3];
                        args[2] = (int) tableValue;
                        args[1] = keyValue;
                        args[0] = state;
                        method = getPercentage.getAnalyses(-913819564);
                    } catch (Throwable thrown) {
                        failure = thrown;
                        break invocation;
                    }
                    Class<Integer> intClass = int.class;
                    try {
                        if (method == null) {
                            method = getPercentage.e1(404 - TextUtils.indexOf("", '0', 0),
                                    42 - Gravity.getAbsoluteGravity(0, 0),
                                    (char) ((ViewConfiguration.getJumpTapTimeout() >> 16) + 17866), 592014446, false,
                                    "", new Class[]{Object.class, intClass, intClass});
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        failure = thrown;
                        break invocation;
                    }
                    int keyValue1 = keyCopy[second] * 32718;
                    char tableValue1 = tableCopy[first];
                    char charValue;
                    try {
                        Object[] args1 = new Object[2];
                        args1[1] = (int) tableValue1;
                        args1[0] = keyValue1;
                        Object method1 = getPercentage.getAnalyses(-140328202);
                        if (method1 == null) {
                            int id = (android.os.Process.myTid() >> 22) + 2470;
                            int size = 42 - (byte) KeyEvent.getModifierMetaStateMask();
                            char mask = (char) (ViewConfiguration.getWindowTouchSlop() >> 8);
                            byte b = (byte) 0;
                            byte b1 = (byte) (b - 1);
                            method1 = getPercentage.e1(id, size, mask, 493065932, false, buildName(b, b1, (byte) (b1 & 0x33)),
                                    new Class[]{intClass, intClass});
                        }
                        // The fourth helper turns the key product and table char into a char,
                        // which is written back into the table.
                        charValue = (Character) ((Method) method1).invoke(null, args1);
                    } catch (Throwable thrown) {
                        failure = thrown;
                        break invocation;
                    }
                    // These write-backs make each step depend on all earlier ones, so the chars
                    // must be decoded strictly in order.
                    tableCopy[second] = charValue;
                    char mixed = keyCopy[second] = state.getAnalyses;
                    int index = state.e1;
                    // XOR of the mixed key char, the input char and the three masked static keys.
                    // The long result is cut to its low 16 bits by the char cast.
                    decoded[index] = (char) (int) (mixed ^ dataChars[index] ^ (decodeKeyLong ^ 0xd2145c7775421472L)
                            ^ (int) (decodeKeyInt ^ 0xd2145c7775421472L)
                            ^ (char) (int) (decodeKeyChar ^ 0xd2145c7775421472L));
                    state.e1 = index + 1;
                    continue;
                }
                // Reflective calls wrap the target's exception in InvocationTargetException, so
                // the cause is rethrown when present to surface the original error.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            // The caller reads the result from out[0], so it must pass an array of at least one
            // element.
            out[0] = new String(decoded);
        } catch (Throwable thrown) {
            // Rethrows through sneakyThrow so checked throwables pass out of a method that
            // declares none.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds a new instance through create and runs it at once with Unit as the resume value. The
     * counter parity chooses which of the two calls below runs.
     */
    private Object setMediaSet(FlowCollector collector, Continuation<? super Unit> continuation) {
        int next = flowCounterPeer + 61;
        flowCounter = next % 128;
        int parity = next % 2;
        getLosslessFrameData$getUseInstantMode mode = (getLosslessFrameData$getUseInstantMode) (Object) create(collector, continuation);
        Unit unit = Unit.INSTANCE;
        if (parity != 0) {
            mode.invokeSuspend(unit);
            throw null;
        }
        return mode.invokeSuspend(unit);
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        getLosslessFrameData$getUseInstantMode mode = new getLosslessFrameData$getUseInstantMode(this.mediaSets,
                this.frameData, this.bitmap, (Continuation) continuation);
        mode.result = obj;
        int next = flowCounter + 3;
        flowCounterPeer = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return (Continuation) mode;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        flowCounter = (flowCounterPeer + 125) % 128;
        Object outcome = setMediaSet((FlowCollector) obj, (Continuation) obj2);
        int next = flowCounterPeer + 17;
        flowCounter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return outcome;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A return equal to this marker from emit means the call suspended. The method then
        // returns it and is re-entered later with label already set.
        a_2 coroutineSingletons = a_2.COROUTINE_SUSPENDED;
        int state = this.label;
        FlowCollector collector;
        if (state != 0) {
            if (state != 1) {
                if (state == 2) {
                    // Label 2 is reached only after the final emit, so all that is left is to
                    // rethrow a failed result or finish with Unit.
                    ResultKt.throwOnFailure(obj);
                    return Unit.INSTANCE;
                }
                // For group 0 the packed position is 0, so the sign term is 0. getMirror('0')
                // returns '0', so keyMask is 0. The decoded message becomes the exception text.
                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                int offset = 271142715 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
                char keyMask = (char) (AndroidCharacter.getMirror('0') - 48);
                Object[] objArr = new Object[1];
                decryptString(offset, "\0\0\0\0", "", keyMask,
                        "",
                        objArr);
                String message = ((String) objArr[0]).intern();
                throw new IllegalStateException(message);
            }
            // Label 1 resumes after the empty-source emit and falls through to the main
            // computation, so an empty map emits twice in total.
            collector = (FlowCollector) this.result;
            ResultKt.throwOnFailure(obj);
        } else {
            ResultKt.throwOnFailure(obj);
            collector = (FlowCollector) this.result;
            // For an empty map the collector and label 1 are saved before emit, so a suspended
            // emit resumes at the right place.
            if (this.mediaSets.isEmpty()) {
                getLosslessFrameData.getAnalyses analyses = new getLosslessFrameData.getAnalyses();
                getMediaSourceoz_liveness_sdk_10_0_0_fullRelease.getAnalyses emptySource = new getMediaSourceoz_liveness_sdk_10_0_0_fullRelease.getAnalyses(analyses);
                this.result = collector;
                this.label = 1;
                if (collector.emit(emptySource, this) == coroutineSingletons) {
                    return coroutineSingletons;
                }
            }
        }
        getLosslessFrameData data = this.frameData;
        // Builds the map handed to every frameData.getAnalyses call below from mediaSets and two
        // values read from the frame.
        Map mediaMap = getLosslessFrameData.setAnalyses(this.mediaSets, getLosslessFrameData.getMediaSet(data),
                getLosslessFrameData.AnalysisRequest(this.frameData));
        Object[] objArr = {this.frameData};
        int oneShotToken1 = DataContainer.AnalysisRequest.AnalysisRequest();
        int oneShotToken2 = DataContainer.AnalysisRequest.AnalysisRequest();
        boolean z;
        // The same call with these constants returns the frame's current OzAction: z records
        // whether it is OneShot and z2 whether it is Blank.
        if ((OzAction) getLosslessFrameData.AnalysisRequest(DataContainer.AnalysisRequest.AnalysisRequest(),
                objArr, oneShotToken1, 1145501537, oneShotToken2,
                DataContainer.AnalysisRequest.AnalysisRequest(), -1145501537) == OzAction.OneShot) {
            flowCounterPeer = (flowCounter + 85) % 128;
            z = true;
        } else {
            z = false;
        }
        Object[] objArr2 = {this.frameData};
        int blankToken1 = DataContainer.AnalysisRequest.AnalysisRequest();
        int blankToken2 = DataContainer.AnalysisRequest.AnalysisRequest();
        boolean z2 = (OzAction) getLosslessFrameData.AnalysisRequest(DataContainer.AnalysisRequest.AnalysisRequest(),
                objArr2, blankToken1, 1145501537, blankToken2,
                DataContainer.AnalysisRequest.AnalysisRequest(), -1145501537) == OzAction.Blank;
        // The frame's analysis state picks one of two scoring paths. Each path asks
        // frameData.getAnalyses with a different selector for a score (X) and metadata (Y).
        getLosslessFrameData.setAnalyses analysisState = getLosslessFrameData.AnalysisRequest(this.frameData);
        getMediaSourceoz_liveness_sdk_10_0_0_fullRelease mediaSource;
        switch (analysisState) {
            case getMediaSet: {
                o_2 pair = this.frameData.getAnalyses(getLosslessFrameData.getMediaSet.AnalysisRequest, this.mediaSets, mediaMap);
                getOnDeviceConfidenceScoreoz_liveness_sdk_10_0_0_fullRelease score = (getOnDeviceConfidenceScoreoz_liveness_sdk_10_0_0_fullRelease) pair.X;
                getInternalMetaDataoz_liveness_sdk_10_0_0_fullRelease metaData = (getInternalMetaDataoz_liveness_sdk_10_0_0_fullRelease) pair.Y;
                // Any score other than AnalysisRequest first passes the metadata, mediaSets and
                // mediaMap to the frame before a source is chosen.
                if (score != getOnDeviceConfidenceScoreoz_liveness_sdk_10_0_0_fullRelease.AnalysisRequest) {
                    int next = flowCounterPeer + 11;
                    flowCounter = next % 128;
                    if (next % 2 != 0) {
                        Object[] args = {this.frameData, metaData, this.mediaSets, mediaMap};
                        int firstToken = DataContainer.AnalysisRequest.AnalysisRequest();
                        int secondToken = DataContainer.AnalysisRequest.AnalysisRequest();
                        getLosslessFrameData.AnalysisRequest(DataContainer.AnalysisRequest.AnalysisRequest(),
                                args, firstToken, 946699409, secondToken,
                                DataContainer.AnalysisRequest.AnalysisRequest(), -946699401);
                        throw null;
                    }
                    Object[] args = {this.frameData, metaData, this.mediaSets, mediaMap};
                    int firstToken = DataContainer.AnalysisRequest.AnalysisRequest();
                    int secondToken = DataContainer.AnalysisRequest.AnalysisRequest();
                    getLosslessFrameData.AnalysisRequest(DataContainer.AnalysisRequest.AnalysisRequest(),
                            args, firstToken, 946699409, secondToken,
                            DataContainer.AnalysisRequest.AnalysisRequest(), -946699401);
                }
                // A non-null limit turns on a timeout that overrides every score. For example, a
                // start time of 1000, a limit of 3000 and a current time of 4500 give 3500 > 3000,
                // so this source is chosen.
                if (getLosslessFrameData.setAnalyses(this.frameData) != null && System.currentTimeMillis()
                        - getLosslessFrameData.getUseInstantMode(this.frameData)
                        > getLosslessFrameData.setAnalyses(this.frameData)) {
                    flowCounter = (flowCounterPeer + 113) % 128;
                    mediaSource = getMediaSourceoz_liveness_sdk_10_0_0_fullRelease.setMediaSet.AnalysisRequest;
                    break;
                }
                if (score == getOnDeviceConfidenceScoreoz_liveness_sdk_10_0_0_fullRelease.getAnalyses) {
                    mediaSource = getMediaSourceoz_liveness_sdk_10_0_0_fullRelease.setAnalyses.e1;
                    break;
                }
                if (score == getOnDeviceConfidenceScoreoz_liveness_sdk_10_0_0_fullRelease.setAnalyses) {
                    mediaSource = getMediaSourceoz_liveness_sdk_10_0_0_fullRelease.getFolderId.AnalysisRequest;
                    break;
                }
                if (score == getOnDeviceConfidenceScoreoz_liveness_sdk_10_0_0_fullRelease.AnalysisRequest) {
                    Object[] args = {this.frameData, getLosslessFrameData.setAnalyses.e1};
                    int firstToken = DataContainer.AnalysisRequest.AnalysisRequest();
                    int secondToken = DataContainer.AnalysisRequest.AnalysisRequest();
                    getLosslessFrameData.AnalysisRequest(DataContainer.AnalysisRequest.AnalysisRequest(),
                            args, firstToken, -1731389537, secondToken,
                            DataContainer.AnalysisRequest.AnalysisRequest(), 1731389539);
                    getLosslessFrameData.getAnalyses(this.frameData, 0L);
                    if (z) {
                        Object[] bitmapArgs = {this.frameData, this.bitmap};
                        int bitmapToken1 = DataContainer.AnalysisRequest.AnalysisRequest();
                        int bitmapToken2 = DataContainer.AnalysisRequest.AnalysisRequest();
                        getLosslessFrameData.AnalysisRequest(DataContainer.AnalysisRequest.AnalysisRequest(),
                                bitmapArgs, bitmapToken1, -221825253, bitmapToken2,
                                DataContainer.AnalysisRequest.AnalysisRequest(), 221825257);
                    }
                    mediaSource = getMediaSourceoz_liveness_sdk_10_0_0_fullRelease.AnalysisRequestAnalysisListener.getMediaSet;
                    break;
                }
                // Uses the metadata's own source when there is one, and otherwise the common
                // fallback value.
                if (metaData != null) {
                    mediaSource = metaData.getUseInstantMode();
                    if (mediaSource != null) {
                        flowCounter = (flowCounterPeer + 73) % 128;
                        break;
                    }
                }
                mediaSource = getMediaSourceoz_liveness_sdk_10_0_0_fullRelease.getFolderMetaoz_liveness_sdk_10_0_0_fullRelease.getAnalyses;
                flowCounter = (flowCounterPeer + 69) % 128;
                break;
            }
            default: {
                // The second path asks with the setAnalyses selector and captures the fields in
                // locals for the rest of the branch.
                o_2 pair = this.frameData.getAnalyses(getLosslessFrameData.getMediaSet.setAnalyses, this.mediaSets, mediaMap);
                getLosslessFrameData frame = this.frameData;
                Map<String, getLosslessMediaoz_liveness_sdk_10_0_0_fullRelease> mediaSets = this.mediaSets;
                Bitmap bitmap = this.bitmap;
                getOnDeviceConfidenceScoreoz_liveness_sdk_10_0_0_fullRelease score = (getOnDeviceConfidenceScoreoz_liveness_sdk_10_0_0_fullRelease) pair.X;
                getInternalMetaDataoz_liveness_sdk_10_0_0_fullRelease metaData = (getInternalMetaDataoz_liveness_sdk_10_0_0_fullRelease) pair.Y;
                if (score == getOnDeviceConfidenceScoreoz_liveness_sdk_10_0_0_fullRelease.getAnalyses) {
                    mediaSource = getMediaSourceoz_liveness_sdk_10_0_0_fullRelease.setAnalyses.e1;
                    break;
                }
                // Both of these scores pass the frame's current OzAction and the metadata on to
                // the frame, then wrap the metadata as the emitted source.
                if (score == getOnDeviceConfidenceScoreoz_liveness_sdk_10_0_0_fullRelease.setAnalyses
                        || score == getOnDeviceConfidenceScoreoz_liveness_sdk_10_0_0_fullRelease.e1) {
                    Object[] args = {frame};
                    int firstToken = DataContainer.AnalysisRequest.AnalysisRequest();
                    int secondToken = DataContainer.AnalysisRequest.AnalysisRequest();
                    getLosslessFrameData.e1(frame,
                            (OzAction) getLosslessFrameData.AnalysisRequest(DataContainer.AnalysisRequest.AnalysisRequest(),
                                    args, firstToken, 1145501537, secondToken,
                                    DataContainer.AnalysisRequest.AnalysisRequest(), -1145501537),
                            metaData, mediaSets, mediaMap);
                    mediaSource = new getMediaSourceoz_liveness_sdk_10_0_0_fullRelease.getContainer(metaData);
                    break;
                }
                // Emits the frame's stored bitmap when it has one, and otherwise the fallback.
                if (score == getOnDeviceConfidenceScoreoz_liveness_sdk_10_0_0_fullRelease.setMediaSet) {
                    Bitmap frameBitmap = getLosslessFrameData.getFolderId(frame);
                    if (frameBitmap != null) {
                        mediaSource = new getMediaSourceoz_liveness_sdk_10_0_0_fullRelease.getUseInstantMode(frameBitmap);
                        break;
                    }
                    mediaSource = getMediaSourceoz_liveness_sdk_10_0_0_fullRelease.getFolderMetaoz_liveness_sdk_10_0_0_fullRelease.getAnalyses;
                    break;
                }
                getLosslessFrameData.setAnalyses frameState = getLosslessFrameData.AnalysisRequest(frame);
                getLosslessFrameData.setAnalyses targetState = getLosslessFrameData.setAnalyses.setAnalyses;
                // In the target state a Blank action measures from getContainer and any other
                // action measures from the other timestamp. For example, a limit of 2000 and 2500
                // ms elapsed give the onError source, while 1500 ms gives the fallback. A Blank
                // action with getContainer equal to 0 skips the timer.
                if (frameState == targetState) {
                    if (z2 && getLosslessFrameData.getContainer(frame) == 0L) {
                        mediaSource = getMediaSourceoz_liveness_sdk_10_0_0_fullRelease.getFolderMetaoz_liveness_sdk_10_0_0_fullRelease.getAnalyses;
                        flowCounterPeer = (flowCounter + 99) % 128;
                        break;
                    }
                    long since;
                    if (z2) {
                        flowCounter = (flowCounterPeer + 61) % 128;
                        since = getLosslessFrameData.getContainer(frame);
                    } else {
                        since = getLosslessFrameData.getFolderMetaoz_liveness_sdk_10_0_0_fullRelease(frame);
                    }
                    if (System.currentTimeMillis() - since > frame.setAnalyses()) {
                        flowCounterPeer = (flowCounter + 119) % 128;
                        mediaSource = getMediaSourceoz_liveness_sdk_10_0_0_fullRelease.onError.AnalysisRequest;
                        break;
                    }
                    mediaSource = getMediaSourceoz_liveness_sdk_10_0_0_fullRelease.getFolderMetaoz_liveness_sdk_10_0_0_fullRelease.getAnalyses;
                    break;
                }
                // True once more than 5000 ms have passed since the frame's setMediaSet time. For
                // example, 6000 ms gives true and 4000 ms gives false.
                boolean z4 = System.currentTimeMillis() - getLosslessFrameData.setMediaSet(frame) > 5000;
                // A third query with the getAnalyses selector decides the rest of this branch.
                getOnDeviceConfidenceScoreoz_liveness_sdk_10_0_0_fullRelease nextScore = (getOnDeviceConfidenceScoreoz_liveness_sdk_10_0_0_fullRelease) frame.getAnalyses(getLosslessFrameData.getMediaSet.getAnalyses,
                        mediaSets, mediaMap).X;
                if (nextScore == null) {
                    int next = flowCounter + 13;
                    flowCounterPeer = next % 128;
                    if (next % 2 == 0) {
                        int unused = 55 / 0;
                    }
                }
                if (nextScore == getOnDeviceConfidenceScoreoz_liveness_sdk_10_0_0_fullRelease.getUseInstantMode) {
                    Object[] args = {frame, bitmap};
                    int firstToken = DataContainer.AnalysisRequest.AnalysisRequest();
                    int secondToken = DataContainer.AnalysisRequest.AnalysisRequest();
                    getLosslessFrameData.AnalysisRequest(DataContainer.AnalysisRequest.AnalysisRequest(),
                            args, firstToken, -221825253, secondToken,
                            DataContainer.AnalysisRequest.AnalysisRequest(), 221825257);
                    mediaSource = getMediaSourceoz_liveness_sdk_10_0_0_fullRelease.getFolderMetaoz_liveness_sdk_10_0_0_fullRelease.getAnalyses;
                    break;
                }
                // Only after the 5000 ms window does this score emit the frame's stored bitmap.
                // Before that, or with no bitmap, it emits the fallback.
                if (nextScore == getOnDeviceConfidenceScoreoz_liveness_sdk_10_0_0_fullRelease.getFolderMetaoz_liveness_sdk_10_0_0_fullRelease) {
                    if (z4) {
                        Bitmap frameBitmap = getLosslessFrameData.getFolderId(frame);
                        if (frameBitmap != null) {
                            mediaSource = new getMediaSourceoz_liveness_sdk_10_0_0_fullRelease.getUseInstantMode(frameBitmap);
                            break;
                        }
                        mediaSource = getMediaSourceoz_liveness_sdk_10_0_0_fullRelease.getFolderMetaoz_liveness_sdk_10_0_0_fullRelease.getAnalyses;
                        break;
                    }
                    mediaSource = getMediaSourceoz_liveness_sdk_10_0_0_fullRelease.getFolderMetaoz_liveness_sdk_10_0_0_fullRelease.getAnalyses;
                    break;
                }
                if (nextScore == getOnDeviceConfidenceScoreoz_liveness_sdk_10_0_0_fullRelease.getMediaSet) {
                    Object[] args = {frame};
                    int firstToken = DataContainer.AnalysisRequest.AnalysisRequest();
                    int secondToken = DataContainer.AnalysisRequest.AnalysisRequest();
                    if ((OzAction) getLosslessFrameData.AnalysisRequest(DataContainer.AnalysisRequest.AnalysisRequest(),
                            args, firstToken, 1145501537, secondToken,
                            DataContainer.AnalysisRequest.AnalysisRequest(), -1145501537) == OzAction.Scan
                            && !z4) {
                        mediaSource = getMediaSourceoz_liveness_sdk_10_0_0_fullRelease.getFolderMetaoz_liveness_sdk_10_0_0_fullRelease.getAnalyses;
                        break;
                    }
                    getLosslessFrameData.AnalysisRequest(frame, System.currentTimeMillis());
                    Object[] stateArgs = {frame, targetState};
                    int stateToken1 = DataContainer.AnalysisRequest.AnalysisRequest();
                    int stateToken2 = DataContainer.AnalysisRequest.AnalysisRequest();
                    getLosslessFrameData.AnalysisRequest(DataContainer.AnalysisRequest.AnalysisRequest(),
                            stateArgs, stateToken1, -1731389537, stateToken2,
                            DataContainer.AnalysisRequest.AnalysisRequest(), 1731389539);
                    // OneShot emits the captured bitmap. Otherwise a Blank action with a nonzero
                    // getContainer time that is older than frame.setAnalyses() gives onError, and
                    // all other cases give getMediaSet.getMediaSet.
                    if (z) {
                        mediaSource = new getMediaSourceoz_liveness_sdk_10_0_0_fullRelease.getUseInstantMode(bitmap);
                        break;
                    }
                    if (z2 && getLosslessFrameData.getContainer(frame) != 0L) {
                        if (System.currentTimeMillis() - getLosslessFrameData.getContainer(frame) > frame.setAnalyses()) {
                            flowCounter = (flowCounterPeer + 53) % 128;
                            mediaSource = getMediaSourceoz_liveness_sdk_10_0_0_fullRelease.onError.AnalysisRequest;
                            break;
                        }
                        mediaSource = getMediaSourceoz_liveness_sdk_10_0_0_fullRelease.getMediaSet.getMediaSet;
                        break;
                    }
                    mediaSource = getMediaSourceoz_liveness_sdk_10_0_0_fullRelease.getMediaSet.getMediaSet;
                    break;
                }
                // With no score matched, the source depends only on whether the 5000 ms window has
                // passed.
                if (z4) {
                    mediaSource = getMediaSourceoz_liveness_sdk_10_0_0_fullRelease.AnalysisRequest.getAnalyses;
                    break;
                }
                mediaSource = getMediaSourceoz_liveness_sdk_10_0_0_fullRelease.getFolderMetaoz_liveness_sdk_10_0_0_fullRelease.getAnalyses;
                break;
            }
        }
        // Clears result and sets label 2 before emit, so a resumed call ends at the label 2 check.
        this.result = null;
        this.label = 2;
        if (collector.emit(mediaSource, this) == coroutineSingletons) {
            return coroutineSingletons;
        }
        return Unit.INSTANCE;
    }

    // Builds a lookup name from the decode byte table.
    private static String buildName(int count, int start, byte base) {
        // count is scaled by 3, so the array length is 1 - 3*count and count must be 0 or below.
        // All calls here pass 0, which gives a one-byte array with last equal to 0.
        byte[] table = decodeBytes;
        int size = count * 3;
        int value = 117 - base;
        int position = start + 4;
        byte[] bytes = new byte[1 - size];
        int last = 0 - size;
        int index;
        // Without a table, the starting value is also shifted by the start position.
        if (table == null) {
            value = -position + value;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            // Writes the current byte before checking for the end, so the table is only read when
            // count is below 0.
            bytes[index] = (byte) value;
            int next = index + 1;
            position++;
            if (index == last) {
                // The String(byte[], int) constructor uses 0 as the high byte, so each byte
                // becomes one char from 0 to 255.
                return new String(bytes, 0);
            }
            // The position moves forward before this read, so the first table byte used is at
            // start + 5.
            value = -table[position] + value;
            index = next;
        }
    }

    public static void initDecodeBytes() {
        // Called from the static initializer, so the table is set before any buildName call.
        decodeBytes = new byte[]{};
        decodeBase = 225;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable leaves as-is. The declared return
        // type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
