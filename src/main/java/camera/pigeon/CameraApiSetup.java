/*
 * Wires a CameraApi implementation to a Messenger by creating one MessageChannel per camera
 * operation, 28 in all, each named with the prefix dev.flutter.pigeon.camera_android.CameraApi
 * followed by the operation name. Every channel reuses the same codec instance and the same two
 * trailing constructor arguments. When api is non-null, each channel gets its own ApiHandler
 * holding the api and a distinct integer from 0 to 27. When api is null, each channel's handler is
 * set to null instead. The MessageChannel objects are held only in local variables of setUp.
 */
package camera.pigeon;

import channel.MessageChannel;
import messenger.Messenger;

/**
 * Declares no abstract methods and is used only through its static setUp.
 */
public interface CameraApiSetup {

  /** Sets up an instance of `CameraApi` to handle messages through the `messenger`. */
  static void setUp(final Messenger messenger, CameraApi api) {
    // One codec instance serves all 28 channels, so any change to how Messages.Codec encodes or
    // decodes values affects every operation at once.
    Messages.Codec codec = Messages.Codec.INSTANCE;
    MessageChannel getAvailableCamerasChannel;
    {
      // The name string is the only link between this channel and the sending side, so it must
      // match the caller's name character for character.
      getAvailableCamerasChannel =
          new MessageChannel(
              messenger,
              "dev.flutter.pigeon.camera_android.CameraApi.getAvailableCameras",
              codec, null, 3);
      // The api null check is repeated in every block. A null api takes the else branch for all 28
      // channels, so no ApiHandler is created at all.
      if (api != null) {
        // Each channel gets a fresh ApiHandler. The integer is the only constructor argument that
        // differs between the 28 handlers, so it alone tells them apart.
        getAvailableCamerasChannel.setHandler(new ApiHandler(api, 0));
      } else {
        // Passing null rather than skipping the call means a null api still calls setHandler on
        // every channel name.
        getAvailableCamerasChannel.setHandler(null);
      }
    }
    MessageChannel createChannel;
    {
      createChannel =
          new MessageChannel(
              messenger,
              "dev.flutter.pigeon.camera_android.CameraApi.create",
              codec, null, 3);
      if (api != null) {
        // create takes 2, not 1. The integers do not follow channel order, so read each pairing as
        // written rather than inferring it from position.
        createChannel.setHandler(new ApiHandler(api, 2));
      } else {
        createChannel.setHandler(null);
      }
    }
    MessageChannel initializeChannel;
    {
      initializeChannel =
          new MessageChannel(
              messenger,
              "dev.flutter.pigeon.camera_android.CameraApi.initialize",
              codec, null, 3);
      if (api != null) {
        // From initialize through stopImageStream the integers run 12 to 21 in order, with one
        // exception further down.
        initializeChannel.setHandler(new ApiHandler(api, 12));
      } else {
        initializeChannel.setHandler(null);
      }
    }
    MessageChannel disposeChannel;
    {
      disposeChannel =
          new MessageChannel(
              messenger,
              "dev.flutter.pigeon.camera_android.CameraApi.dispose",
              codec, null, 3);
      if (api != null) {
        // dispose takes 13, the value right after initialize.
        disposeChannel.setHandler(new ApiHandler(api, 13));
      } else {
        disposeChannel.setHandler(null);
      }
    }
    MessageChannel lockCaptureOrientationChannel;
    {
      lockCaptureOrientationChannel =
          new MessageChannel(
              messenger,
              "dev.flutter.pigeon.camera_android.CameraApi.lockCaptureOrientation",
              codec, null, 3);
      if (api != null) {
        // lockCaptureOrientation and unlockCaptureOrientation take 14 and 15, keeping the run
        // going.
        lockCaptureOrientationChannel.setHandler(new ApiHandler(api, 14));
      } else {
        lockCaptureOrientationChannel.setHandler(null);
      }
    }
    MessageChannel unlockCaptureOrientationChannel;
    {
      unlockCaptureOrientationChannel =
          new MessageChannel(
              messenger,
              "dev.flutter.pigeon.camera_android.CameraApi.unlockCaptureOrientation",
              codec, null, 3);
      if (api != null) {
        unlockCaptureOrientationChannel.setHandler(new ApiHandler(api, 15));
      } else {
        unlockCaptureOrientationChannel.setHandler(null);
      }
    }
    MessageChannel takePictureChannel;
    {
      takePictureChannel =
          new MessageChannel(
              messenger,
              "dev.flutter.pigeon.camera_android.CameraApi.takePicture",
              codec, null, 3);
      if (api != null) {
        // takePicture takes 16, between the orientation pair and the video recording group.
        takePictureChannel.setHandler(new ApiHandler(api, 16));
      } else {
        takePictureChannel.setHandler(null);
      }
    }
    MessageChannel startVideoRecordingChannel;
    {
      startVideoRecordingChannel =
          new MessageChannel(
              messenger,
              "dev.flutter.pigeon.camera_android.CameraApi.startVideoRecording",
              codec, null, 3);
      if (api != null) {
        // The four video recording channels do not take four consecutive values: start, stop and
        // pause take 17 to 19, but resume takes 11.
        startVideoRecordingChannel.setHandler(new ApiHandler(api, 17));
      } else {
        startVideoRecordingChannel.setHandler(null);
      }
    }
    MessageChannel stopVideoRecordingChannel;
    {
      stopVideoRecordingChannel =
          new MessageChannel(
              messenger,
              "dev.flutter.pigeon.camera_android.CameraApi.stopVideoRecording",
              codec, null, 3);
      if (api != null) {
        stopVideoRecordingChannel.setHandler(new ApiHandler(api, 18));
      } else {
        stopVideoRecordingChannel.setHandler(null);
      }
    }
    MessageChannel pauseVideoRecordingChannel;
    {
      pauseVideoRecordingChannel =
          new MessageChannel(
              messenger,
              "dev.flutter.pigeon.camera_android.CameraApi.pauseVideoRecording",
              codec, null, 3);
      if (api != null) {
        pauseVideoRecordingChannel.setHandler(new ApiHandler(api, 19));
      } else {
        pauseVideoRecordingChannel.setHandler(null);
      }
    }
    MessageChannel resumeVideoRecordingChannel;
    {
      resumeVideoRecordingChannel =
          new MessageChannel(
              messenger,
              "dev.flutter.pigeon.camera_android.CameraApi.resumeVideoRecording",
              codec, null, 3);
      if (api != null) {
        // resumeVideoRecording breaks the run: it takes 11 while its neighbours take 19 and 20.
        resumeVideoRecordingChannel.setHandler(new ApiHandler(api, 11));
      } else {
        resumeVideoRecordingChannel.setHandler(null);
      }
    }
    MessageChannel startImageStreamChannel;
    {
      startImageStreamChannel =
          new MessageChannel(
              messenger,
              "dev.flutter.pigeon.camera_android.CameraApi.startImageStream",
              codec, null, 3);
      if (api != null) {
        // startImageStream picks the run up again at 20, so the gap left by resumeVideoRecording
        // is not reused here.
        startImageStreamChannel.setHandler(new ApiHandler(api, 20));
      } else {
        startImageStreamChannel.setHandler(null);
      }
    }
    MessageChannel stopImageStreamChannel;
    {
      stopImageStreamChannel =
          new MessageChannel(
              messenger,
              "dev.flutter.pigeon.camera_android.CameraApi.stopImageStream",
              codec, null, 3);
      if (api != null) {
        stopImageStreamChannel.setHandler(new ApiHandler(api, 21));
      } else {
        stopImageStreamChannel.setHandler(null);
      }
    }
    MessageChannel setFlashModeChannel;
    {
      setFlashModeChannel =
          new MessageChannel(
              messenger,
              "dev.flutter.pigeon.camera_android.CameraApi.setFlashMode",
              codec, null, 3);
      if (api != null) {
        // setFlashMode through getExposureOffsetStepSize continue the run from 22 to 27.
        setFlashModeChannel.setHandler(new ApiHandler(api, 22));
      } else {
        setFlashModeChannel.setHandler(null);
      }
    }
    MessageChannel setExposureModeChannel;
    {
      setExposureModeChannel =
          new MessageChannel(
              messenger,
              "dev.flutter.pigeon.camera_android.CameraApi.setExposureMode",
              codec, null, 3);
      if (api != null) {
        setExposureModeChannel.setHandler(new ApiHandler(api, 23));
      } else {
        setExposureModeChannel.setHandler(null);
      }
    }
    MessageChannel setExposurePointChannel;
    {
      setExposurePointChannel =
          new MessageChannel(
              messenger,
              "dev.flutter.pigeon.camera_android.CameraApi.setExposurePoint",
              codec, null, 3);
      if (api != null) {
        setExposurePointChannel.setHandler(new ApiHandler(api, 24));
      } else {
        setExposurePointChannel.setHandler(null);
      }
    }
    MessageChannel getMinExposureOffsetChannel;
    {
      getMinExposureOffsetChannel =
          new MessageChannel(
              messenger,
              "dev.flutter.pigeon.camera_android.CameraApi.getMinExposureOffset",
              codec, null, 3);
      if (api != null) {
        getMinExposureOffsetChannel.setHandler(new ApiHandler(api, 25));
      } else {
        getMinExposureOffsetChannel.setHandler(null);
      }
    }
    MessageChannel getMaxExposureOffsetChannel;
    {
      getMaxExposureOffsetChannel =
          new MessageChannel(
              messenger,
              "dev.flutter.pigeon.camera_android.CameraApi.getMaxExposureOffset",
              codec, null, 3);
      if (api != null) {
        getMaxExposureOffsetChannel.setHandler(new ApiHandler(api, 26));
      } else {
        getMaxExposureOffsetChannel.setHandler(null);
      }
    }
    MessageChannel getExposureOffsetStepSizeChannel;
    {
      getExposureOffsetStepSizeChannel =
          new MessageChannel(
              messenger,
              "dev.flutter.pigeon.camera_android.CameraApi.getExposureOffsetStepSize",
              codec, null, 3);
      if (api != null) {
        // 27 is the largest integer any channel uses.
        getExposureOffsetStepSizeChannel.setHandler(new ApiHandler(api, 27));
      } else {
        getExposureOffsetStepSizeChannel.setHandler(null);
      }
    }
    MessageChannel setExposureOffsetChannel;
    {
      setExposureOffsetChannel =
          new MessageChannel(
              messenger,
              "dev.flutter.pigeon.camera_android.CameraApi.setExposureOffset",
              codec, null, 3);
      if (api != null) {
        // setExposureOffset drops back to 1, filling the gap left after getAvailableCameras took 0
        // and create took 2.
        setExposureOffsetChannel.setHandler(new ApiHandler(api, 1));
      } else {
        setExposureOffsetChannel.setHandler(null);
      }
    }
    MessageChannel setFocusModeChannel;
    {
      setFocusModeChannel =
          new MessageChannel(
              messenger,
              "dev.flutter.pigeon.camera_android.CameraApi.setFocusMode",
              codec, null, 3);
      if (api != null) {
        // From setFocusMode onward the integers rise from 3 to 10 in channel order.
        setFocusModeChannel.setHandler(new ApiHandler(api, 3));
      } else {
        setFocusModeChannel.setHandler(null);
      }
    }
    MessageChannel setFocusPointChannel;
    {
      setFocusPointChannel =
          new MessageChannel(
              messenger,
              "dev.flutter.pigeon.camera_android.CameraApi.setFocusPoint",
              codec, null, 3);
      if (api != null) {
        setFocusPointChannel.setHandler(new ApiHandler(api, 4));
      } else {
        setFocusPointChannel.setHandler(null);
      }
    }
    MessageChannel getMaxZoomLevelChannel;
    {
      getMaxZoomLevelChannel =
          new MessageChannel(
              messenger,
              "dev.flutter.pigeon.camera_android.CameraApi.getMaxZoomLevel",
              codec, null, 3);
      if (api != null) {
        // The zoom getters are paired in max-then-min order, taking 5 for max and 6 for min.
        getMaxZoomLevelChannel.setHandler(new ApiHandler(api, 5));
      } else {
        getMaxZoomLevelChannel.setHandler(null);
      }
    }
    MessageChannel getMinZoomLevelChannel;
    {
      getMinZoomLevelChannel =
          new MessageChannel(
              messenger,
              "dev.flutter.pigeon.camera_android.CameraApi.getMinZoomLevel",
              codec, null, 3);
      if (api != null) {
        getMinZoomLevelChannel.setHandler(new ApiHandler(api, 6));
      } else {
        getMinZoomLevelChannel.setHandler(null);
      }
    }
    MessageChannel setZoomLevelChannel;
    {
      setZoomLevelChannel =
          new MessageChannel(
              messenger,
              "dev.flutter.pigeon.camera_android.CameraApi.setZoomLevel",
              codec, null, 3);
      if (api != null) {
        setZoomLevelChannel.setHandler(new ApiHandler(api, 7));
      } else {
        setZoomLevelChannel.setHandler(null);
      }
    }
    MessageChannel pausePreviewChannel;
    {
      pausePreviewChannel =
          new MessageChannel(
              messenger,
              "dev.flutter.pigeon.camera_android.CameraApi.pausePreview",
              codec, null, 3);
      if (api != null) {
        // pausePreview and resumePreview take 8 and 9 as an adjacent pair.
        pausePreviewChannel.setHandler(new ApiHandler(api, 8));
      } else {
        pausePreviewChannel.setHandler(null);
      }
    }
    MessageChannel resumePreviewChannel;
    {
      resumePreviewChannel =
          new MessageChannel(
              messenger,
              "dev.flutter.pigeon.camera_android.CameraApi.resumePreview",
              codec, null, 3);
      if (api != null) {
        resumePreviewChannel.setHandler(new ApiHandler(api, 9));
      } else {
        resumePreviewChannel.setHandler(null);
      }
    }
    MessageChannel setDescriptionWhileRecordingChannel;
    // This last channel is built without the brace block the others use. The variable is still
    // local to setUp, so the behaviour is the same.
    setDescriptionWhileRecordingChannel =
        new MessageChannel(
            messenger,
            "dev.flutter.pigeon.camera_android.CameraApi.setDescriptionWhileRecording",
            codec, null, 3);
    if (api != null) {
      // 10 completes the run started at setFocusMode, so every integer from 0 to 27 is used
      // exactly once. A new operation would need another block like this with an unused integer,
      // such as 28.
      setDescriptionWhileRecordingChannel.setHandler(new ApiHandler(api, 10));
    } else {
      // With a null api this is the last setHandler(null) call. setUp returns nothing and keeps no
      // reference to any channel.
      setDescriptionWhileRecordingChannel.setHandler(null);
    }
  }
}
