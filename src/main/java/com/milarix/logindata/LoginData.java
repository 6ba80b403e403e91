/*
 * Session state kept in public static fields that screens such as ProfileFragment read and
 * overwrite directly. Nothing here saves them, so they last only as long as the process.
 */
package com.milarix.logindata;

public class LoginData {
    public static boolean ISFIRSTINAPP;//是否第一次进入app
    public static boolean isLogin=false;//是否登录
    public static String address;
    public static String name;
    public static String sex;//性别
    public static String nickName;//昵称
    public static String userName;
    public static String password;//密码
    public static String seq_num=null;
    public static String iconKey;
    public static String userId;
    public static boolean isSavePwd=false;//是否保存密码
    public static boolean isCollect=false;//是否已收藏
}
