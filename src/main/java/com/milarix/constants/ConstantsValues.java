/*
 * Holds the backend HTTP and chat addresses and the integer codes that chat socket events are
 * mapped to.
 */
package com.milarix.constants;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Backend addresses come from the class-path file backend.properties ("http", "chat"); the system
 * properties backend.http and backend.chat override them.
 */
public class ConstantsValues {
    private static final Properties SETTING = new Properties();

    static {
        InputStream in = ConstantsValues.class.getResourceAsStream("/backend.properties");
        try {
            try {
                // An IOException while reading is rethrown unchecked, which fails class
                // initialization, so later uses of this class fail too.
                SETTING.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Static initializers run in text order, so these fields are set after the static block has
     * filled SETTING.
     */
    public static String netWorkHttp = System.getProperty("backend.http", SETTING.getProperty("http"));
    /**
     * Computed once from netWorkHttp at class load, so a later change to netWorkHttp does not move
     * it. It is the HTTP address with share/ appended directly, so that address needs a trailing
     * slash.
     */
    public static String shareAddress = netWorkHttp + "share/";
    public static String socketAddress = System.getProperty("backend.chat", SETTING.getProperty("chat"));

    /**
     * SocketChat passes these codes to its callback for the connect, connect-error, joinroom,
     * usernum and pushmessage events, in that order.
     */
    public static final int EVENT_CONNECT = 1;
    public static final int SOCKET_ERROR = 2;
    public static final int JOIN_ROOM_STATUS = 3;
    public static final int SOCKET_USERNUM = 4;
    public static final int PUSH_MESSAGE = 5;
}
