/*
 * Lets the signed-in user edit their avatar, nickname, name, gender and address, starting from the
 * values held in LoginData. An avatar is taken by camera (request 0) or from the gallery (request
 * 1), cropped (request 2), then Base64-encoded on a background thread into picString. Saving posts
 * the form through UpdataPersonlTask. mHandler turns the reply into toasts and, on success, writes
 * the new values to LoginData and Hawk. The isUpLoad flag is shared by the save path and the
 * encoding thread, and blocks saving while an image is still being encoded.
 */
package com.milarix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soldafen.soldafen.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.orhanobut.hawk.Hawk;
import com.milarix.base.BaseActivity;
import com.milarix.city.CitySelectorAct;
import com.milarix.constants.ConstantsValues;
import com.milarix.logindata.LoginData;
import com.milarix.tools.KeyBoardUtils;
import com.milarix.utility.Bimp;
import com.milarix.utility.FileUtils;
import com.milarix.utility.OkHttpUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * One click listener serves both the screen rows and the buttons inside the sex and photo dialogs,
 * because each dialog wires its own views back to this activity.
 */
public class PersonalDataAct extends BaseActivity implements View.OnClickListener {
    private SimpleDraweeView cirImage_data;
    private EditText et_data_nick;
    private EditText et_data_name;
    private TextView tv_data_sex;
    private TextView tv_data_address;
    private LinearLayout ll_data;
    private Button bt_data_save;
    private RelativeLayout rl_data_sex;
    private Dialog sexDialog;
    /**
     * True stands for "男" and false for "女"; it is turned into the gender string only when Save is
     * pressed.
     */
    private boolean isSex = true;
    private RelativeLayout rl_data_address;
    private RelativeLayout rl_avatar;
    /**
     * File URI the crop activity writes its result to; it is set in startPhotoZoom and shown in
     * the avatar view once the crop returns.
     */
    private Uri imageUri;
    /**
     * Grows by one path per crop request, and only its last entry is read back when request 2
     * returns.
     */
    public ArrayList<String> drr = new ArrayList<String>();
    /**
     * Stays 1 here, so the frame width passed to createFramedPhoto is (int)(1.6f * 1) = 1.
     */
    private float dp = 1;
    private Bitmap bitmap;
    /**
     * Reused on every save; put overwrites the same six keys each time, so no stale entries pile
     * up.
     */
    HashMap<String, String> map = new HashMap<>();
    /**
     * Goes false between a finished crop and the end of the Base64 encoding, and Save refuses to
     * post while it is false.
     */
    private boolean isUpLoad = true;
    private Dialog photoDialog;
    private String path;
    private ImageButton top_ib_left;
    private TextView top_title_text;
    /**
     * Camera output file URI, kept so that request 0 can pass it to the crop, since the capture
     * result carries no data.
     */
    private Uri photoUri;
    private String nikename;
    private String name;
    private String sex;
    private String address;
    /**
     * Copied from LoginData.iconKey and not changed anywhere in this class, so a successful save
     * writes the same icon key back.
     */
    private String key;
    /**
     * Empty until a cropped image has been encoded; it is sent as "icon_update" on each save.
     */
    private String picString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_data);
        initView();
    }

    /**
     * Binds views and listeners, then fills each field from LoginData only when that value is
     * non-empty, so the layout defaults stay otherwise.
     */
    private void initView() {
        top_ib_left = (ImageButton) findViewById(R.id.top_ib_left);
        top_title_text = (TextView) findViewById(R.id.top_title_text);
        top_title_text.setText("个人信息");
        cirImage_data = (SimpleDraweeView) findViewById(R.id.cirImage_data);
        et_data_nick = (EditText) findViewById(R.id.et_data_nick);
        et_data_name = (EditText) findViewById(R.id.et_data_name);
        rl_data_sex = (RelativeLayout) findViewById(R.id.rl_data_sex);
        rl_data_address = (RelativeLayout) findViewById(R.id.rl_data_address);
        tv_data_sex = (TextView) findViewById(R.id.tv_data_sex);
        tv_data_address = (TextView) findViewById(R.id.tv_data_address);
        ll_data = (LinearLayout) findViewById(R.id.ll_data);
        bt_data_save = (Button) findViewById(R.id.bt_data_save);
        rl_avatar = (RelativeLayout) findViewById(R.id.rl_avatar);
        top_ib_left.setOnClickListener(this);
        rl_avatar.setOnClickListener(this);
        rl_data_sex.setOnClickListener(this);
        rl_data_address.setOnClickListener(this);
        cirImage_data.setOnClickListener(this);
        bt_data_save.setOnClickListener(this);
        key = LoginData.iconKey;
        if (!TextUtils.isEmpty(LoginData.iconKey)) {
            cirImage_data.setImageURI(Uri.parse(LoginData.iconKey));
        }
        if (!TextUtils.isEmpty(LoginData.nickName)) {
            et_data_nick.setText(LoginData.nickName);
        }
        if (!TextUtils.isEmpty(LoginData.name)) {
            et_data_name.setText(LoginData.name);
        }
        if (!TextUtils.isEmpty(LoginData.sex)) {
            tv_data_sex.setText(LoginData.sex);
            // Only a stored "女" sets female; any other non-empty value counts as male.
            isSex = !"女".equals(LoginData.sex);
        }
        if (!TextUtils.isEmpty(LoginData.address)) {
            tv_data_address.setText(LoginData.address);
        }
    }

    @Override
    public void onClick(View v) {
        // Also handles ids from the inflated dialog layouts (ll_pop_*, bt_choose_*), since
        // showSexDialog and showPhotoDialog register this listener.
        switch (v.getId()) {
            case R.id.top_ib_left:
                finish();
                break;
            case R.id.rl_data_address:
                // Request 100 is matched in onActivityResult together with result code 200, which
                // carries the chosen city.
                startActivityForResult(new Intent(this, CitySelectorAct.class), 100);
                break;
            case R.id.rl_avatar:
                //选择上传图片
                KeyBoardUtils.hidekeyboard(this);
                showPhotoDialog();
                break;
            case R.id.cirImage_data:
                //选择上传图片
                KeyBoardUtils.hidekeyboard(this);
                showPhotoDialog();
                break;
            case R.id.rl_data_sex:
                showSexDialog();
                break;
            case R.id.bt_data_save:
                //更新个人信息
                nikename = et_data_nick.getText().toString().trim();
                name = et_data_name.getText().toString().trim();
                address = tv_data_address.getText().toString().trim();
                if (isSex) {
                    sex = "男";
                } else {
                    sex = "女";
                }
                if (!TextUtils.isEmpty(nikename)) {
                    if (!TextUtils.isEmpty(name)) {
                        if(isUpLoad) {
                            map.put("user_id", LoginData.userId);
                            map.put("nickname", nikename);
                            map.put("name", name);
                            map.put("gender", sex);
                            map.put("address", address);
                            map.put("icon_update", picString);
                            // The map is sent from doInBackground, so every put must happen before
                            // execute.
                            new UpdataPersonlTask().execute(ConstantsValues.netWorkHttp + "app/updateUserInfo");
                        }else{
                            Toast.makeText(PersonalDataAct.this,"正在添加图片,请稍等",Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(PersonalDataAct.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(PersonalDataAct.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
                }

                break;
            // Picking a gender closes the dialog and updates both the flag and the label; nothing
            // is saved until Save.
            case R.id.ll_pop_man:
                if (sexDialog != null && sexDialog.isShowing()) {
                    sexDialog.dismiss();
                }
                isSex = true;
                tv_data_sex.setText("男");
                break;
            case R.id.ll_pop_woman:
                if (sexDialog != null && sexDialog.isShowing()) {
                    sexDialog.dismiss();
                }
                isSex = false;
                tv_data_sex.setText("女");
                break;
            case R.id.bt_choose_01:
                if (photoDialog != null && photoDialog.isShowing()) {
                    photoDialog.dismiss();
                }
                // The camera path continues in onActivityResult with request 0.
                photo();
                break;
            case R.id.bt_choose_02:
                if (photoDialog != null && photoDialog.isShowing()) {
                    photoDialog.dismiss();
                }
                // Gallery pick uses request 1; the picked URI is then handed to startPhotoZoom.
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, 1);
                break;
            case R.id.bt_choose_03:
                if (photoDialog != null && photoDialog.isShowing()) {
                    photoDialog.dismiss();
                }
                // Cancel only closes the dialog.
                break;
            default:
                break;
        }

    }

    //更新个人信息的接口
    private class UpdataPersonlTask extends AsyncTask<String, Void, String> {
        /**
         * Stays null when the post throws IOException, so onPostExecute then receives null.
         */
        private String data;

        @Override
        protected String doInBackground(String... params) {
            try {
                data = OkHttpUtil.post(params[0], map);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return data;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // The flag is set back first, so a later save is not blocked whatever the reply
                // was.
                isUpLoad = true;
                // A null body or text that is not JSON throws here; the catch then posts message
                // 0.
                JSONObject jsonObject = new JSONObject(s);
                // errcode "0" means success. Any other code shows the server's errmsg through
                // message 2.
                if (jsonObject.getString("errcode").equals("0")) {
                    mHandler.sendEmptyMessage(1);
                } else {
                    Message msg = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putString("errmsg", jsonObject.getString("errmsg"));
                    msg.setData(bundle);
                    msg.what = 2;
                    mHandler.sendMessage(msg);

                }
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Message codes: 0 network or parse failure, 1 saved, 2 server error with "errmsg" in the
     * bundle, 3 image encoded.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(PersonalDataAct.this, "上传失败", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // Uses the values captured when Save was pressed, not the current field
                    // contents. The in-memory copy and the Hawk copy are both updated so they stay
                    // in sync.
                    LoginData.nickName = nikename;
                    LoginData.name = name;
                    LoginData.sex = sex;
                    LoginData.address = address;
                    LoginData.iconKey = key;
                    Hawk.put("nickName", nikename);
                    Hawk.put("name", name);
                    Hawk.put("sex", sex);
                    Hawk.put("address", address);
                    Hawk.put("iconKey", key);
                    Toast.makeText(PersonalDataAct.this, "保存成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 2:
                    Bundle bundle = msg.getData();
                    Toast.makeText(PersonalDataAct.this, bundle.getString("errmsg"), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(PersonalDataAct.this,"添加图片成功",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // City selection replies to request 100 with result code 200 and puts the name in the
        // "city" extra.
        if (requestCode == 100 && resultCode == 200) {
            if (null != data) {
                tv_data_address.setText(data.getStringExtra("city"));
            }
        }
        // Image flow: 1 (gallery) and 0 (camera) both lead to a crop, and 2 (crop done) loads and
        // encodes the result.
        switch (requestCode) {
            case 1:
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        startPhotoZoom(uri);
                    }
                }
                break;
            case 0:
                if (resultCode == RESULT_OK) {
                    startPhotoZoom(photoUri);
                }
                break;
            case 2:
                if (data != null) {
                    // Reads the file recorded by the last startPhotoZoom call; the crop returns no
                    // bitmap inline because "return-data" is false.
                    bitmap = Bimp.getLoacalBitmap(drr.get(drr.size() - 1));
                    // Redraws the image at 480x480 with a frame of (int)(1.6f * dp) pixels, which
                    // is 1 while dp is 1.
                    bitmap = Bimp.createFramedPhoto(480, 480, bitmap, (int) (1.6f * dp));
                    cirImage_data.setImageURI(imageUri);
                    // Blocks Save until the thread below has filled picString.
                    isUpLoad = false;
                }
                // Encoding runs off the UI thread. The toast is posted through mHandler, and
                // isUpLoad goes back to true even when no bitmap was loaded.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        if (bitmap != null) {
                            // Base64.DEFAULT breaks the output into lines, so picString holds
                            // newlines.
                            byte[] bytes = Base64.encode(FileUtils.bitmapToBytes(bitmap), Base64.DEFAULT);
                            picString = new String(bytes);
                            mHandler.sendEmptyMessage(3);
                        }
                        isUpLoad = true;
                    }
                }.start();
                break;

        }

    }

    /**
     * Names the output by the current time, records its path in drr and asks the system crop
     * activity for a square 500x500 JPEG written to imageUri. The result comes back as request 2.
     */
    private void startPhotoZoom(Uri uri) {
        try {
            SimpleDateFormat sDateFormat = new SimpleDateFormat(
                    "yyyyMMddhhmmss");
            // The "hh" pattern is hour of the day from 1 to 12, so the name is 14 digits with no
            // AM/PM marker.
            String address = sDateFormat.format(new Date());
            // Makes sure the storage directory exists before the crop tries to write into it.
            if (!FileUtils.isFileExist("")) {
                FileUtils.createSDDir("");
            }
            drr.add(FileUtils.SDPATH + address + ".JPEG");
            imageUri = Uri.parse("file:///sdcard/zhiren/" + address + ".JPEG");
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 500);
            intent.putExtra("outputY", 500);
            intent.putExtra("output", imageUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            // "return-data" false makes the crop write only to "output", which is why request 2
            // reads the file rather than the intent.
            intent.putExtra("noFaceDetection", false);
            intent.putExtra("return-data", false);
            startActivityForResult(intent, 2);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择照相
     */
    public void photo() {
        // Takes a photo into a new file and keeps its URI in photoUri, so request 0 can crop it.
        try {
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String sdcardState = Environment.getExternalStorageState();
            String sdcardPathDir = Environment.getExternalStorageDirectory().getPath() + "/zhiren/";
            File file = null;
            // When external storage is not mounted, no file is created and the camera is not
            // started.
            if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
                File fileDir = new File(sdcardPathDir);
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                // Millisecond timestamps keep each capture in its own file.
                file = new File(sdcardPathDir + System.currentTimeMillis()
                        + ".JPEG");
            }
            if (file != null) {
                path = file.getPath();
                photoUri = Uri.fromFile(file);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(openCameraIntent,
                        0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //选择性别
    private void showSexDialog() {
        // The option rows route back to onClick (ll_pop_man / ll_pop_woman), which dismisses this
        // dialog and sets isSex.
        View view = LayoutInflater.from(this).inflate(R.layout.sex_pop, null, false);
        LinearLayout ll_pop_man = (LinearLayout) view.findViewById(R.id.ll_pop_man);
        LinearLayout ll_pop_woman = (LinearLayout) view.findViewById(R.id.ll_pop_woman);
        ll_pop_man.setOnClickListener(this);
        ll_pop_woman.setOnClickListener(this);

        // Builder.show() creates and shows the dialog first; the custom view then replaces its
        // content, and the window is centred and made full width.
        sexDialog = new AlertDialog.Builder(PersonalDataAct.this, R.style.customDialog)
                .show();
        sexDialog.setContentView(view);

        Window window = sexDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        sexDialog.setCanceledOnTouchOutside(true);
        sexDialog.show();
    }

    /**
     * Bottom sheet with camera, gallery and cancel buttons. Each button is handled in onClick,
     * which dismisses the dialog before acting.
     */
    private void showPhotoDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.choose_photo_pop, null, false);
        Button bt_camera = (Button) view.findViewById(R.id.bt_choose_01);
        Button bt_photo = (Button) view.findViewById(R.id.bt_choose_02);
        Button bt_cancel = (Button) view.findViewById(R.id.bt_choose_03);
        bt_camera.setOnClickListener(this);
        bt_photo.setOnClickListener(this);
        bt_cancel.setOnClickListener(this);

        photoDialog = new AlertDialog.Builder(PersonalDataAct.this, R.style.customDialog)
                .show();
        photoDialog.setContentView(view);

        Window window = photoDialog.getWindow();
        // Sits at the bottom, uses the AnimBottom animation and spans the full width. Touching
        // outside it closes the dialog.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        photoDialog.setCanceledOnTouchOutside(true);
        photoDialog.show();
    }
}
