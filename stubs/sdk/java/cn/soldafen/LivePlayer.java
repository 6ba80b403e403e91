// Stand-in for the native RTMP player library. It decodes and renders nothing (no media flows): it
// only keeps the playing state and reports to the delegate, synchronously on the calling thread, the
// events a player reports. An "rtmp..." url plays as a fixed 640x360 stream; any other fails to connect.
package cn.soldafen;

import android.content.Context;
import android.view.SurfaceView;

public class LivePlayer {

    public interface LivePlayerDelegate {
        void onEventCallback(int event, String msg);
    }

    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 360;

    private static LivePlayerDelegate delegate;
    private static boolean playing;

    public static void init(Context context) {
    }

    public static void setDelegate(LivePlayerDelegate d) {
        delegate = d;
    }

    public static void setUIVIew(SurfaceView view) {
    }

    public static void setBufferTime(int ms) {
    }

    public static void startPlay(String url, String pageUrl, String swfUrl) {
        delegate.onEventCallback(1000, "NetConnection.Connect.Connecting");
        if (url == null || !url.startsWith("rtmp")) {
            delegate.onEventCallback(1002, "NetConnection.Connect.Failed");
            return;
        }
        playing = true;
        delegate.onEventCallback(1001, "NetStream.Play.Start");
        delegate.onEventCallback(1104, VIDEO_WIDTH + "x" + VIDEO_HEIGHT);
    }

    public static void stopPlay() {
        if (playing) {
            playing = false;
            delegate.onEventCallback(1004, "NetStream.Play.Stop");
        }
    }
}
