package com.milarix.socket;

import com.milarix.constants.ConstantsValues;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.transports.WebSocket;

import java.net.URISyntaxException;

/**
 * 聊天室连接: the socket to ConstantsValues.socketAddress, and the server events handed to a Data
 * callback on the socket's own thread.
 */
public class SocketChat {
    private static final String[] EVENTS = {Socket.EVENT_CONNECT, Socket.EVENT_CONNECT_ERROR, "joinroom", "usernum", "pushmessage"};
    private static final int[] CODES = {ConstantsValues.EVENT_CONNECT, ConstantsValues.SOCKET_ERROR,
            ConstantsValues.JOIN_ROOM_STATUS, ConstantsValues.SOCKET_USERNUM, ConstantsValues.PUSH_MESSAGE};
    private static Socket mSocket;

    public interface Data {
        void getData(int status, String json);
    }

    /**
     * A new connection on every call: each screen disconnects its own socket in onDestroy, and
     * that disconnect finishes later on the socket's thread.
     */
    public static Socket getInstance() throws URISyntaxException {
        // websocket from the start: the upgrade from polling can stall, and hold back every emit
        IO.Options options = new IO.Options();
        options.transports = new String[] {WebSocket.NAME};
        mSocket = IO.socket(ConstantsValues.socketAddress, options);
        mSocket.connect();
        return mSocket;
    }

    public static void getSocketData(Socket socket, final Data data) {
        for (int i = 0; i < EVENTS.length; i++) {
            final int code = CODES[i];
            socket.on(EVENTS[i], new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    data.getData(code, args.length > 0 ? String.valueOf(args[0]) : "");
                }
            });
        }
    }

    public static void offListener() {
        if (mSocket != null) {
            for (String event : EVENTS) {
                mSocket.off(event);
            }
        }
    }
}
