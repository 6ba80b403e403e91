// Stand-in for the native camera RTMP publisher library. It opens no camera and sends no media: it keeps
// the camera, publishing and flash answers of a device whose back camera (id 0) has a flash and whose
// front camera has none, and reports publish events to the delegate synchronously on the calling thread.
// An "rtmp..." url publishes; any other fails to connect.
package cn.soldafen;

import android.content.Context;
import android.view.SurfaceView;

public class LivePublisher {

    public interface LivePublishDelegate {
        void onEventCallback(int event, String msg);
    }

    private static final int CAMERA_BACK = 0;

    private static LivePublishDelegate delegate;
    private static int cameraId;
    private static boolean publishing;

    public static void init(Context context) {
    }

    public static void setDelegate(LivePublishDelegate d) {
        delegate = d;
    }

    public static void setAudioParam(int sampleRate, int channels) {
    }

    public static void setVideoParam(int width, int height, int fps, int bitrate, int profile) {
    }

    public static void setDenoiseEnable(boolean enable) {
    }

    public static void startPreview(SurfaceView view, int rotation, int camera) {
        cameraId = camera;
    }

    public static void stopPreview() {
    }

    public static void switchCamera() {
        cameraId = cameraId == CAMERA_BACK ? 1 : CAMERA_BACK;
    }

    /** Returns 1 when the flash is now on, 0 when off, -1 when this camera has no flash to turn on. */
    public static int setFlashEnable(boolean enable) {
        if (enable && cameraId != CAMERA_BACK) {
            return -1;
        }
        return enable ? 1 : 0;
    }

    public static void setMicEnable(boolean enable) {
    }

    public static void startPublish(String url) {
        if (publishing) {
            return;
        }
        delegate.onEventCallback(2000, "NetConnection.Connect.Connecting");
        if (url == null || !url.startsWith("rtmp")) {
            delegate.onEventCallback(2002, "NetConnection.Connect.Failed");
            return;
        }
        publishing = true;
        delegate.onEventCallback(2001, "NetStream.Publish.Start");
    }

    public static void stopPublish() {
        if (publishing) {
            publishing = false;
            delegate.onEventCallback(2004, "NetStream.Unpublish.Success");
        }
    }
}
