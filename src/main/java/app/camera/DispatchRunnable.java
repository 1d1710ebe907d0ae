package app.camera;

import app.audio.AudioManagerHolder;
import app.autofocus.AutoFocusFeature;
import app.callback.OutputCloseCallback;
import app.capture.PictureRequest;
import app.capture.PictureRequestTracker;
import app.capture.RequestCallback;
import app.capture.RequestCallbackRunnable;
import app.capture.RequestTrackerRegistry;
import app.channel.MessageChannel;
import app.collect.CollectionUtils;
import app.collect.ItemList;
import app.concurrent.CancellableFuture;
import app.concurrent.FutureAdapter;
import app.core.Checks;
import app.core.ResultConsumer;
import app.dualprocessing.DualGlRenderer;
import app.dualprocessing.DualSurfaceProcessor;
import app.dualprocessing.SurfaceReleaseListener;
import app.events.PendingEvent;
import app.executor.GlExecutor;
import app.exposure.NumericSetting;
import app.exposurelock.ExposureLockFeature;
import app.function.SimpleFunction;
import app.futures.FutureChains;
import app.gl.GlChecks;
import app.media.ClippingBuilder;
import app.media.ClippingConfig;
import app.media.MediaEntry;
import app.media.MediaEntryBuilder;
import app.messaging.FlutterMessenger;
import app.observer.BinaryMessenger;
import app.player.ComponentListener;
import webview.GraphContext;
import app.player.IntValueEvent;
import app.plugin.CameraController;
import app.plugin.CameraEventApi;
import app.plugin.CameraEventBridge;
import app.plugin.CameraEventSender;
import app.plugin.CameraInitializedTask;
import app.plugin.CameraMessages;
import app.plugin.EmptyReply;
import app.plugin.ReplyCallback;
import app.plugin.ReplyHandler;
import app.processing.OpenGlRenderer;
import app.processing.PendingRequest;
import app.processing.SurfaceProvider;
import app.processing.SurfaceResultListener;
import app.processing.TaskQueue;
import app.resolution.PreviewSizeInfo;
import app.service.ConnectivityReceiver;
import app.surface.DeferrableSurface;
import app.surface.ImageAvailableListener;
import app.surface.ObservedResult;
import app.surface.ObserverRegistration;
import app.surface.ObserverWrapper;
import app.tasks.IndexedRunnable;
import app.threading.Threads;
import app.transformer.BitmapSink;
import app.transformer.EditedItem;
import app.transformer.EditedItemBuilder;
import app.transformer.EffectSet;
import app.transformer.ExportInfo;
import app.transformer.ExportOutcome;
import app.transformer.ItemSequence;
import app.transformer.MediaConfig;
import app.transformer.Renderer;
import app.transformer.RendererBuilder;
import app.transformer.SequenceBuilder;
import app.transformer.TransformerSession;
import app.transformer.TransformerState;
import app.tuple.SessionKeys;
import app.util.EventDispatcher;
import app.util.NetworkTypeObserver;
import app.util.Requirements;
import app.util.SignalCondition;
import app.util.TelephonyDisplayCallback;
import app.util.TimeUtil;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Size;
import android.view.Surface;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.tika.embedder.ExternalEmbedder;

/**
 * Runs the action selected by the opcode on the two captured arguments.
 */
public final class DispatchRunnable
        implements Runnable {
    public final Object firstArg;
    public final Object secondArg;
    public final int opcode;

    /**
     * The opcode chooses how run() casts both arguments, so each caller must pair an opcode with
     * the argument types its case expects. Any value outside 0 to 28 falls through to the
     * dual-surface default branch.
     */
    public DispatchRunnable(Object obj1, Object obj2, int opcode) {
        this.opcode = opcode;
        this.firstArg = obj1;
        this.secondArg = obj2;
    }

    @Override
    public final void run() {
        try {
            switch (opcode) {
                case 0: {
                    CertificateMatcher imageReader = (CertificateMatcher) firstArg;
                    ImageAvailableListener listener = (ImageAvailableListener) secondArg;
                    // The reader is passed to the listener as it is. The listener decides whether
                    // to acquire or close images.
                    listener.onImageAvailable(imageReader);
                    break;
                }
                case 1: {
                    // The first releasable must be non-null. Only the second one is optional and
                    // is skipped when null.
                    Releasable first = (Releasable) firstArg;
                    first.release();
                    Releasable second = (Releasable) secondArg;
                    if (second != null) {
                        second.release();
                    }
                    break;
                }
                case 2: {
                    WrappedImageReader imageReader = (WrappedImageReader) firstArg;
                    ImageAvailableListener listener = (ImageAvailableListener) secondArg;
                    listener.onImageAvailable(imageReader);
                    break;
                }
                case 3: {
                    LifecycleHolder holder = (LifecycleHolder) firstArg;
                    SurfaceRequest surfaceRequest = (SurfaceRequest) secondArg;
                    holder.onSurfaceRequested(surfaceRequest);
                    break;
                }
                case 4: {
                    // Cases 4, 5 and 6 all reach the tracker through the callback and insist on
                    // the main thread. This keeps the aborted flag and the completion state from
                    // being read while they change.
                    PictureRequestTracker tracker = ((RequestCallback) firstArg).request;
                    Threads.checkMainThread();
                    boolean aborted = tracker.aborted;
                    AutoCloseable imageProxy = (CapturedImage) secondArg;
                    // An aborted request gets no image, so the proxy is closed here. Otherwise
                    // nothing would ever release it.
                    if (aborted) {
                        imageProxy.close();
                    } else {
                        // The final result is only accepted after the capture future has finished.
                        // markComplete() then runs before the image is handed on, so the request
                        // is already finished when the app callback sees it.
                        Checks.checkState("onImageCaptured() must be called before onFinalResult()", tracker.captureFuture.isDone());
                        tracker.markComplete();
                        PictureRequest request = tracker.request;
                        // The image goes to the app's executor through opcode 8, never on the main
                        // thread.
                        request.getAppExecutor().execute(new DispatchRunnable(request, imageProxy, 8));
                    }
                    break;
                }
                case 5: {
                    PictureRequestTracker tracker = ((RequestCallback) firstArg).request;
                    Threads.checkMainThread();
                    // An intermediate bitmap does not complete the request. It is only forwarded
                    // while the request is not aborted.
                    if (!tracker.aborted) {
                        PictureRequest request = tracker.request;
                        Executor executor = request.getAppExecutor();
                        Bitmap bitmap = (Bitmap) secondArg;
                        executor.execute(new RequestCallbackRunnable(request, bitmap, 1));
                    }
                    break;
                }
                case 6: {
                    PictureRequestTracker tracker = ((RequestCallback) firstArg).request;
                    Threads.checkMainThread();
                    if (!tracker.aborted) {
                        // A failure follows the same ordering rule as a final image: the capture
                        // future must be done, and the tracker is completed before the app is
                        // told.
                        Checks.checkState("onImageCaptured() must be called before onFinalResult()", tracker.captureFuture.isDone());
                        tracker.markComplete();
                        CaptureFailure failure = (CaptureFailure) secondArg;
                        Threads.checkMainThread();
                        PictureRequest request = tracker.request;
                        request.getAppExecutor().execute(new RequestCallbackRunnable(request, failure, 0));
                    }
                    break;
                }
                case 7: {
                    RequestTrackerRegistry registry = (RequestTrackerRegistry) firstArg;
                    // Removing a tracker that is absent leaves the registry unchanged.
                    registry.activeTrackers.remove((PictureRequestTracker) secondArg);
                    break;
                }
                case 8: {
                    // Both the image callback and the image must be present. Either one being null
                    // ends up as a NullPointerException out of run().
                    Objects.requireNonNull(((PictureRequest) firstArg).getImageCallback());
                    Objects.requireNonNull((CapturedImage) secondArg);
                    break;
                }
                case 9: {
                    DeferrableSurface surface = (DeferrableSurface) firstArg;
                    String stackTrace = (String) secondArg;
                    Size minimumSize = DeferrableSurface.minimumSize;
                    try {
                        // This blocks until the surface's termination future settles. The shared
                        // used-count is decremented only when termination succeeded.
                        surface.terminationFuture.get();
                        surface.printGlobalDebugCounts(DeferrableSurface.usedCount.decrementAndGet(), "Surface terminated", DeferrableSurface.totalCount.get());
                        // Only the success path breaks. The catch block always throws, so control
                        // never falls into case 10.
                        break;
                    } catch (Exception e) {
                        // The stack trace passed in as the second argument is logged before the
                        // exception, so the caller's origin is kept even though this check runs
                        // elsewhere.
                        AppLog.error("DeferrableSurface", "Unexpected surface termination for " + surface + "\nStack Trace:\n" + stackTrace);
                        // closed and useCount are read under the surface lock, so the message
                        // shows one consistent snapshot of them.
                        synchronized (surface.lock) {
                            Object[] args = new Object[3];
                            args[0] = surface;
                            args[1] = surface.closed;
                            args[2] = surface.useCount;
                            throw new IllegalArgumentException(String.format("DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.", args), e);
                        }
                    }
                }
                case 10: {
                    ((ObserverRegistration) firstArg).liveData.addObserver((ObserverWrapper) secondArg);
                    break;
                }
                case 11: {
                    ObserverWrapper wrapper = (ObserverWrapper) firstArg;
                    // Data is delivered only while the wrapper is still active. An observer that
                    // was deactivated after this task was queued receives nothing.
                    if (wrapper.active.get()) {
                        ObservedResult result = (ObservedResult) secondArg;
                        wrapper.observer.onNewData(result.value);
                    }
                    break;
                }
                case 12: {
                    SimpleFunction identityFunction = FutureChains.identityFunction;
                    FutureAdapter.ResultCallback callback = (FutureAdapter.ResultCallback) firstArg;
                    CancellableFuture future = (CancellableFuture) secondArg;
                    // The callback is completed with null before the future is cancelled. The
                    // cancel may interrupt a running task.
                    callback.set(null);
                    boolean mayInterruptIfRunning = true;
                    future.cancel(mayInterruptIfRunning);
                    break;
                }
                case 13: {
                    com.google.crypto.tink.internal.r_2 owner = (com.google.crypto.tink.internal.r_2) firstArg;
                    ExportOutcome outcome = (ExportOutcome) secondArg;
                    PendingEvent event = new PendingEvent(owner, outcome);
                    ((EventDispatcher) owner.b).sendEvent(-1, event);
                    break;
                }
                case 14: {
                    BitmapSink sink = (BitmapSink) firstArg;
                    Bitmap bitmap = (Bitmap) secondArg;
                    // The bitmap is handed over unchanged. This runnable never recycles it.
                    sink.queueBitmap(bitmap);
                    break;
                }
                case 15: {
                    TransformerSession session = (TransformerSession) firstArg;
                    ItemList processedInputs = ((CollectionUtils.ItemSourceHolder) secondArg).build();
                    SessionKeys keys = session.keys;
                    String firstName = (String) keys.primaryValue;
                    String secondName = (String) keys.secondaryValue;
                    TransformerState transformerState = (TransformerState) session.owner.value;
                    // Processed inputs are appended to the export info, never replacing entries
                    // already there.
                    transformerState.exportInfo.inputs.addAll(processedInputs);
                    ExportInfo exportInfo = transformerState.exportInfo;
                    // Each label is overwritten only when the session supplies a non-null value,
                    // so earlier labels survive.
                    if (firstName != null) {
                        exportInfo.firstLabel = firstName;
                    }
                    if (secondName != null) {
                        exportInfo.secondLabel = secondName;
                    }
                    transformerState.pendingOutput = null;
                    int currentState = transformerState.state;
                    if (currentState != 1) {
                        if (currentState == 2) {
                            transformerState.mediaConfig = null;
                            transformerState.state = 3;
                            long defaultTimeout = MediaConfig.defaultTimeout;
                            throw null;
                        }
                        if (currentState == 3) {
                            transformerState.state = 4;
                            throw null;
                        }
                        if (currentState != 5) {
                            // State 6 records result code 1 before finishing. Every other state
                            // not handled above finishes without changing the code.
                            if (currentState == 6) {
                                exportInfo.resultCode = 1;
                                TransformerState.finishExport(transformerState);
                            } else {
                                TransformerState.finishExport(transformerState);
                            }
                            break;
                        }
                        transformerState.state = 6;
                        Renderer renderer = transformerState.renderer;
                        EditedItem firstItem = (EditedItem) ((ItemSequence) renderer.sequences.get(0)).items.get(0);
                        throw null;
                    }
                    // From state 1 the composition is rebuilt with every item rewritten, and the
                    // state moves to 2.
                    transformerState.state = 2;
                    Renderer renderer = transformerState.renderer;
                    RendererBuilder rendererBuilder = renderer.buildUpon();
                    ArrayList arrayList = new ArrayList<>();
                    for (int i = 0; i < renderer.sequences.size(); i++) {
                        ItemList items = ((ItemSequence) renderer.sequences.get(i)).items;
                        ArrayList arrayList2 = new ArrayList<>();
                        for (int j = 0; j < items.count; j++) {
                            EditedItem item = (EditedItem) items.get(j);
                            EditedItemBuilder itemBuilder = item.buildUpon();
                            // Only the first item of each sequence has its clipping start
                            // recomputed. The result must not be negative.
                            if (j == 0) {
                                MediaEntry mediaEntry = item.mediaItem;
                                ClippingBuilder clippingBuilder = mediaEntry.clipping.buildUpon();
                                long startPosition = mediaEntry.clipping.startPositionMs;
                                long shiftedStart = TimeUtil.toMillis(TimeUtil.toMicros(0L) + TimeUtil.toMicros(startPosition));
                                Requirements.checkArgument(shiftedStart >= 0L);
                                clippingBuilder.startPositionMs = shiftedStart;
                                ClippingConfig clippingConfig = new ClippingConfig(clippingBuilder);
                                MediaEntryBuilder entryBuilder = mediaEntry.buildUpon();
                                entryBuilder.clipping = clippingConfig.buildProperties();
                                itemBuilder.mediaItem = entryBuilder.build();
                            }
                            // Every rebuilt item has firstSetting forced to true. The remaining
                            // builder fields are copied across unchanged.
                            itemBuilder.firstSetting = true;
                            MediaEntry entry = itemBuilder.mediaItem;
                            boolean firstSetting = itemBuilder.firstSetting;
                            boolean secondSetting = itemBuilder.secondSetting;
                            long timeValue = itemBuilder.timeValue;
                            int countValue = itemBuilder.countValue;
                            EffectSet effects = itemBuilder.effects;
                            arrayList2.add(new EditedItem(entry, firstSetting, secondSetting, timeValue, countValue, effects));
                        }
                        SequenceBuilder sequenceBuilder = new SequenceBuilder(arrayList2);
                        arrayList.add(new ItemSequence(sequenceBuilder));
                    }
                    // A renderer with no sequences fails here with the message shown, before the
                    // builder is touched.
                    Requirements.checkArgumentWithMessage("The composition must contain at least one EditedMediaItemSequence.", !arrayList.isEmpty());
                    rendererBuilder.sequences = CollectionUtils.copyOf(arrayList);
                    rendererBuilder.build();
                    MediaConfig mediaConfig = transformerState.mediaConfig;
                    // The media config must still be at status 1, and this moves it to 2. Running
                    // this path twice fails the check.
                    Requirements.checkState(mediaConfig.status == 1);
                    mediaConfig.status = 2;
                    throw null;
                }
                case 16: {
                    InputStream inputStream = (InputStream) firstArg;
                    OutputStream outputStream = (OutputStream) secondArg;
                    ExternalEmbedder.a(inputStream, outputStream);
                    break;
                }
                case 17: {
                    // The audio manager is stored before the condition opens, so threads waiting
                    // on it find the field already set.
                    AudioManagerHolder.audioManager = (AudioManager) ((Context) firstArg).getSystemService("audio");
                    ((SignalCondition) secondArg).open();
                    break;
                }
                case 18: {
                    ((TaskQueue) firstArg).pendingRequests.add((PendingRequest) secondArg);
                    break;
                }
                case 19: {
                    TaskQueue processor = (TaskQueue) firstArg;
                    GlExecutor glExecutor = processor.glExecutor;
                    OutputSurface output = (OutputSurface) secondArg;
                    OutputCloseCallback closeCallback = new OutputCloseCallback(processor, output, 1);
                    SurfaceProvider provider = (SurfaceProvider) output;
                    // The output surface is obtained on the GL executor together with a close
                    // callback. It is registered with the renderer before it is recorded in the
                    // output map.
                    Surface surface = provider.getSurface(glExecutor, closeCallback);
                    processor.renderer.registerOutputSurface(surface);
                    processor.outputSurfaces.put(provider, surface);
                    break;
                }
                case 20: {
                    TaskQueue processor = (TaskQueue) firstArg;
                    // The input count rises before the GL checks run, so a failed check still
                    // leaves it incremented.
                    processor.inputSurfaceCount++;
                    OpenGlRenderer renderer = processor.renderer;
                    // The renderer must already be initialized, and this must run on its GL
                    // thread, because the SurfaceTexture attaches to its external texture.
                    GlChecks.checkInitialized(renderer.initialized, true);
                    GlChecks.checkGlThread(renderer.glThread);
                    SurfaceTexture surfaceTexture = new SurfaceTexture(renderer.externalTextureId);
                    SurfaceRequest surfaceRequest = (SurfaceRequest) secondArg;
                    Size size = surfaceRequest.resolution;
                    // The buffer size must be set to the requested resolution before the Surface
                    // is built, so producers write frames at that size.
                    surfaceTexture.setDefaultBufferSize(size.getWidth(), size.getHeight());
                    Surface surface = new Surface(surfaceTexture);
                    IndexedRunnable cancelTask = new IndexedRunnable(processor, surfaceRequest, 9);
                    GlExecutor glExecutor = processor.glExecutor;
                    // The cancellation listener is registered before the surface is provided, so a
                    // cancel that races with provideSurface still reaches the processor.
                    surfaceRequest.addRequestCancellationListener(glExecutor, cancelTask);
                    surfaceRequest.provideSurface(surface, glExecutor, new SurfaceResultListener(processor, surfaceRequest, surfaceTexture, surface));
                    // Frame callbacks are posted to the processor's GL handler, which keeps
                    // texture updates on the GL thread.
                    surfaceTexture.setOnFrameAvailableListener(processor, processor.glHandler);
                    break;
                }
                case 21: {
                    SurfaceProvider provider = (SurfaceProvider) firstArg;
                    // The consumer is read from the AtomicReference when the task runs, not when
                    // it was queued.
                    ResultConsumer consumer = (ResultConsumer) ((AtomicReference) secondArg).get();
                    consumer.accept(new Base64Decoder(provider));
                    break;
                }
                case 22: {
                    BinaryMessenger holder = (BinaryMessenger) firstArg;
                    Object newValue = secondArg;
                    Object oldValue = holder.currentValue;
                    holder.currentValue = newValue;
                    // Listeners and renderers are only notified when the value actually changes.
                    // Setting an equal value just stores it.
                    if (!oldValue.equals(newValue)) {
                        ComponentListener listener = (ComponentListener) holder.listener;
                        ((Integer) oldValue).intValue();
                        Integer num = (Integer) newValue;
                        int intValue = num;
                        GraphContext player = listener.player;
                        // The player must be used from its application thread. The same value goes
                        // to both renderer targets before listeners hear about it.
                        player.verifyApplicationThread();
                        player.sendRendererMessage(1, 10, num);
                        player.sendRendererMessage(2, 10, num);
                        IntValueEvent event = new IntValueEvent(intValue);
                        player.listeners.sendEvent(21, event);
                    }
                    break;
                }
                case 23: {
                    NetworkTypeObserver observer = (NetworkTypeObserver) firstArg;
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                    ConnectivityReceiver receiver = new ConnectivityReceiver(observer, 1);
                    ((Context) secondArg).registerReceiver(receiver, intentFilter);
                    break;
                }
                case 24: {
                    NetworkTypeObserver observer = (NetworkTypeObserver) ((ConnectivityReceiver) firstArg).target;
                    Context context = (Context) secondArg;
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                    // Maps the active connection to the observer's network type codes.
                    int intialNetworkType = 0;
                    detect:
                    if (connectivityManager != null) {
                        NetworkInfo networkInfo1;
                        try {
                            networkInfo1 = connectivityManager.getActiveNetworkInfo();
                        } catch (SecurityException e) {
                            break detect;
                        }
                        if (networkInfo1 == null || !networkInfo1.isConnected()) {
                            intialNetworkType = 1;
                            break detect;
                        }
                        // Mobile-family types are refined by subtype. TYPE_WIFI (1), TYPE_WIMAX
                        // (6) and TYPE_ETHERNET (9) map directly, and any other type gives 8.
                        switch (networkInfo1.getType()) {
                            case 0:
                            case 4:
                            case 5:
                                switch (networkInfo1.getSubtype()) {
                                    case 1:
                                    case 2:
                                        intialNetworkType = 3;
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 10:
                                    case 11:
                                    case 12:
                                    case 14:
                                    case 15:
                                    case 17:
                                        intialNetworkType = 4;
                                        break;
                                    case 13:
                                        intialNetworkType = 5;
                                        break;
                                    case 18:
                                        intialNetworkType = 2;
                                        break;
                                    case 20:
                                        // Subtype 20 (NETWORK_TYPE_NR) maps to 9 only on API 29
                                        // and above. On older releases the result stays at 0.
                                        if (Build.VERSION.SDK_INT >= 29) {
                                            intialNetworkType = 9;
                                        }
                                        break;
                                    default:
                                        intialNetworkType = 6;
                                        break;
                                }
                                break;
                            case 1:
                                intialNetworkType = 2;
                                break;
                            case 6:
                                intialNetworkType = 5;
                                break;
                            case 9:
                                intialNetworkType = 7;
                                break;
                            default:
                                intialNetworkType = 8;
                                break;
                        }
                    }
                    // On API 31 and above, a result of 5 is handed to a telephony display callback
                    // instead of being reported directly. If registering throws, 5 is reported as
                    // it is.
                    if (Build.VERSION.SDK_INT >= 31 && intialNetworkType == 5) {
                        try {
                            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                            TelephonyDisplayCallback callback = new TelephonyDisplayCallback(observer);
                            telephonyManager.registerTelephonyCallback((Executor) observer.executor, callback);
                            telephonyManager.unregisterTelephonyCallback(callback);
                        } catch (RuntimeException e) {
                            observer.updateNetworkType(5);
                        }
                    } else {
                        observer.updateNetworkType(intialNetworkType);
                    }
                    break;
                }
                case 25: {
                    Double value = ((NumericSetting) secondArg).value;
                    ((ReplyHandler) firstArg).success(value);
                    break;
                }
                case 26: {
                    CameraController camera = (CameraController) ((CameraEventBridge) firstArg).camera;
                    CameraEventSender eventSender = camera.eventSender;
                    PreviewSizeInfo previewSize = (PreviewSizeInfo) secondArg;
                    Integer width = previewSize.size.getWidth();
                    Integer height = previewSize.size.getHeight();
                    int exposureMode = ((ExposureLockFeature) camera.features.featureMap.get("EXPOSURE_LOCK")).mode;
                    int focusMode = ((AutoFocusFeature) camera.features.featureMap.get("AUTO_FOCUS")).mode;
                    Integer maxExposureRegions = ((CameraCharacteristics) camera.features.getExposurePoint().cameraProperties.characteristics)
                            .get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
                    // A region count that is missing or zero means the point cannot be set. The
                    // same rule applies to focus below.
                    boolean exposurePointSupported = maxExposureRegions != null && maxExposureRegions.intValue() > 0;
                    Integer maxFocusRegions = ((CameraCharacteristics) camera.features.getFocusPoint().cameraProperties.characteristics)
                            .get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
                    boolean focusPointSupported = maxFocusRegions != null && maxFocusRegions.intValue() > 0;
                    CameraInitializedTask task = new CameraInitializedTask(eventSender, width, height, exposurePointSupported, focusPointSupported, exposureMode, focusMode);
                    // The initialized event is posted to the sender's handler, not sent on the
                    // calling thread.
                    eventSender.handler.post(task);
                    break;
                }
                case 27: {
                    ReplyHandler replyHandler = (ReplyHandler) firstArg;
                    String message = (String) secondArg;
                    replyHandler.success(message);
                    break;
                }
                case 28: {
                    CameraEventSender eventSender = (CameraEventSender) firstArg;
                    EmptyReply reply = new EmptyReply();
                    CameraEventApi eventApi = eventSender.eventApi;
                    // The channel name is the fixed error-channel prefix plus the API's suffix. It
                    // must match the name the Dart side listens on.
                    String channelName = "dev.flutter.pigeon.camera_android.CameraEventApi.error" + eventApi.channelSuffix;
                    CameraMessages.Codec codec = CameraMessages.Codec.INSTANCE;
                    FlutterMessenger messenger = eventApi.binaryMessenger;
                    MessageChannel channel = new MessageChannel(messenger, channelName, codec, null, 3);
                    // The message goes out as a one-element mutable list, because the codec
                    // encodes the arguments as a list.
                    List singletonList1 = Collections.singletonList((String) secondArg);
                    channel.send(new ArrayList<>(singletonList1), new ReplyCallback(reply, channelName, 0));
                    break;
                }
                default: {
                    DualSurfaceProcessor processor = (DualSurfaceProcessor) firstArg;
                    processor.inputSurfaceCount++;
                    SurfaceRequest surfaceRequest = (SurfaceRequest) secondArg;
                    DualGlRenderer renderer = processor.renderer;
                    // Like opcode 20, the input count rises first, and the renderer must be
                    // initialized and on its GL thread.
                    GlChecks.checkInitialized(renderer.initialized, true);
                    GlChecks.checkGlThread(renderer.glThread);
                    boolean primary = surfaceRequest.isPrimary;
                    // The request's primary flag selects which of the renderer's two external
                    // textures backs the new surface.
                    int textureId = primary ? renderer.primaryTextureId : renderer.secondaryTextureId;
                    SurfaceTexture surfaceTexture = new SurfaceTexture(textureId);
                    Size size = surfaceRequest.resolution;
                    surfaceTexture.setDefaultBufferSize(size.getWidth(), size.getHeight());
                    Surface surface = new Surface(surfaceTexture);
                    SurfaceReleaseListener releaseListener = new SurfaceReleaseListener(processor, surfaceTexture, surface);
                    surfaceRequest.provideSurface(surface, processor.glExecutor, releaseListener);
                    // Both textures are stored, but only the secondary one gets a frame-available
                    // listener. Frames on the primary texture are picked up when the secondary one
                    // triggers rendering.
                    if (primary) {
                        processor.primarySurfaceTexture = surfaceTexture;
                    } else {
                        processor.secondarySurfaceTexture = surfaceTexture;
                        surfaceTexture.setOnFrameAvailableListener(processor, processor.glHandler);
                    }
                    break;
                }
            }
        } catch (Throwable throwable) {
            // Every throwable, including the IllegalArgumentException from opcode 9, leaves run()
            // unchanged.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions (e.g. from close()) without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
