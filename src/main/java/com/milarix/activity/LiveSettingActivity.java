/*
 * Lets the user enter a live room's title, description, optional six-character password, optional
 * scheduled start time and cover image, then sends them to the server. It creates a room, or, when
 * the intent type is "1", updates an existing preview described by an AdvanceBean. The cover comes
 * from the camera or the gallery, passes through the system crop activity at 2:1, becomes a framed
 * 720x360 bitmap, and a worker thread encodes it to Base64 in picString while isUpLoad holds back
 * submit. Submit validates the inputs into the shared map, disables the button and runs MyTask or
 * AmendSetTask. Their onPostExecute re-enables the button, then either opens the push screen or
 * finishes.
 */
package com.milarix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.soldafen.soldafen.R;
import cn.soldafen.nodemediaclient.LivePushActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.milarix.base.BaseActivity;
import com.milarix.bean.AdvanceBean;
import com.milarix.constants.ConstantsValues;
import com.milarix.log.Logger;
import com.milarix.logindata.LoginData;
import com.milarix.tools.KeyBoardUtils;
import com.milarix.tools.Tools;
import com.milarix.utility.Bimp;
import com.milarix.utility.FileUtils;
import com.milarix.utility.OkHttpUtil;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views and for the buttons inside the photo dialog and the
 * time popup, so onClick handles all of them by view id.
 */
public class LiveSettingActivity extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.top_ib_left)
    ImageButton top_ib_left;
    @Bind(R.id.top_title_text)
    TextView top_title_text;
    @Bind(R.id.et_live_tittl)
    EditText et_live_tittl;
    @Bind(R.id.et_live_content)
    EditText et_live_content;
    @Bind(R.id.bt_next_push)
    Button bt_next_push;
    @Bind(R.id.live_cover)
    SimpleDraweeView live_cover;
    @Bind(R.id.tv_edit_number)
    TextView tv_edit_number;
    @Bind(R.id.ib_open_pwd)
    ImageButton ib_open_pwd;
    @Bind(R.id.et_live_password)
    EditText et_live_password;
    @Bind(R.id.ib_open_advance)
    ImageButton ib_open_advance;
    @Bind(R.id.choose_live_advance_time)
    TextView choose_live_advance_time;
    private String title;
    /**
     * Request parameters shared by submit and both tasks. Entries are only ever put, never
     * removed, so keys from an earlier submit remain; AmendSetTask also adds room_id.
     */
    private HashMap<String, String> map = new HashMap<>();
    private String content = "";
    /**
     * Target file paths for cropped covers, one appended per crop request; the crop result reads
     * the last entry.
     */
    public ArrayList<String> drr = new ArrayList<>();
    /**
     * Frame width factor for createFramedPhoto. It stays 1.0, so (int) (1.6f * dp) gives 1.
     */
    private float dp = 1.0f;
    private Uri photoUri, imageUri;
    private String path;
    private AlertDialog photoDialog;
    /**
     * Mirror the two toggle buttons; submit reads them to decide which map values to send.
     */
    private boolean isOpenPwd = false, isOpenAdvance = false;
    private PopupWindow timePop;
    /**
     * Picked date and time, seeded in initTimePicker; month is kept 1-based to match the displayed
     * text.
     */
    private int year, month, day, hour, minute;
    private String timeStamp;
    /**
     * "1" means editing an existing preview taken from bean; any other value means creating a
     * room.
     */
    private String type;
    public AdvanceBean bean;
    private String room_id;
    /**
     * Built at submit and passed to the push screen as liveTitle.
     */
    private String shareTitle;

    /**
     * Message codes: 0 shows upload failure, 1 shows request failure (also for a reply that can't
     * be read) and re-enables the submit button, 2 shows that the cover was encoded.
     */
    private Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(LiveSettingActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    bt_next_push.setEnabled(true);
                    Toast.makeText(LiveSettingActivity.this, "请求失败,请重试", Toast.LENGTH_SHORT).show();
                    break;

                case 2:
                    Toast.makeText(LiveSettingActivity.this, "添加图片成功", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Written on the main thread in the crop result, then read by the encoder thread that result
     * starts.
     */
    private Bitmap bitmap;
    /**
     * Starts true, so submit works without a cover; it is false only while the encoder thread
     * runs.
     */
    private boolean isUpLoad = true;
    /**
     * Base64 cover sent as pic_update. It stays empty until an encode succeeds and keeps its last
     * value if a later bitmap is null.
     */
    private String picString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_setting);
        ButterKnife.bind(this);
        // Only type "1" carries an AdvanceBean under "data"; otherwise bean stays null.
        type = getIntent().getStringExtra("type");
        if (TextUtils.equals(type, "1")) {
            bean = (AdvanceBean) getIntent().getSerializableExtra("data");
        }
        // Views are bound first, so this order matters. initTimePicker seeds year through minute
        // before any click can confirm a time.
        initData();
        initTimePicker();
        setOnclikListener();
    }

    private void initData() {
        top_ib_left.setImageResource(R.drawable.top_back);
        top_title_text.setText("直播设置");
        // Default title is the nickname plus a fixed suffix; in edit mode bean.title replaces it
        // below.
        et_live_tittl.setText(LoginData.nickName + "的直播");
        if (type.equals("1")) {
            top_title_text.setText("修改预告设置");
            bt_next_push.setText("保存");
            if (bean != null) {
                et_live_tittl.setText(bean.title);
                et_live_content.setText(bean.content);
                live_cover.setImageURI(Uri.parse(bean.pic_url));
                if (bean.openPassword) {
                    isOpenPwd = true;
                    ib_open_pwd.setImageResource(R.drawable.button_on);
                    et_live_password.setVisibility(View.VISIBLE);
                    et_live_password.setText(bean.password);
                }
                // A preview that already has a schedule keeps the toggle locked on: the time text
                // can still be changed through the popup, but it cannot be switched off.
                if (bean.openPre) {
                    choose_live_advance_time.setText(bean.preTime);
                    isOpenAdvance = true;
                    ib_open_advance.setEnabled(false);
                    ib_open_advance.setImageResource(R.drawable.button_on);
                    choose_live_advance_time.setVisibility(View.VISIBLE);

                }
            }
        }
    }

    private void setOnclikListener() {
        top_ib_left.setOnClickListener(this);
        bt_next_push.setOnClickListener(this);
        live_cover.setOnClickListener(this);
        ib_open_pwd.setOnClickListener(this);
        ib_open_advance.setOnClickListener(this);
        choose_live_advance_time.setOnClickListener(this);
        et_live_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the full current length against 200, for example 37 characters gives
                // "37/200".
                tv_edit_number.setText(et_live_content.getText().length() + "/200");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_ib_left:
                finish();
                break;
            case R.id.bt_next_push:
                // Both title values use the trimmed text, so leading and trailing spaces count
                // neither for the length check nor in what is sent.
                title = et_live_tittl.getText().toString().trim();
                shareTitle = LoginData.nickName + "直播中:" + et_live_tittl.getText().toString().trim();
                content = et_live_content.getText().toString().trim();
                String password = et_live_password.getText().toString().trim();
                String time = choose_live_advance_time.getText().toString().trim();
                if (!TextUtils.isEmpty(title)) {
                    // Accepts 2 to 16 characters: "ab" passes, while "a" or a 17-character title
                    // shows the length toast.
                    if (title.length() > 1 && title.length() < 17) {
                        // The map is filled step by step. A password failure breaks out after
                        // user_id, title, content and openPassword are already stored.
                        map.put("user_id", LoginData.userId);
                        map.put("title", title);
                        map.put("content", content);
                        if (isOpenPwd) {
                            map.put("openPassword", "1");
                            if (TextUtils.isEmpty(password)) {
                                Toast.makeText(this, "还未设置直播密码", Toast.LENGTH_SHORT).show();
                                break;
                            } else if (!(password.length() == 6)) {
                                Toast.makeText(this, "请填写6位数字直播密码", Toast.LENGTH_SHORT).show();
                                break;

                            } else {
                                map.put("password", password);
                            }
                        } else {
                            map.put("openPassword", "0");
                            map.put("password", "");
                        }
                        if (isOpenAdvance) {
                            map.put("openPre", "1");
                            // Sends the displayed text as it stands, either from Tools.judgeDate
                            // or from the popup's confirm button.
                            map.put("preTime", time);
                        } else {
                            map.put("openPre", "0");
                            map.put("preTime", "");
                        }
                        // While the encoder thread runs, submit only shows a wait toast and sends
                        // nothing.
                        if (isUpLoad) {
                            map.put("pic_update", picString);
                            // Stays disabled until the task's onPostExecute, or handler message 1,
                            // enables it again.
                            bt_next_push.setEnabled(false);
                            if (type.equals("1")) {
                                // Preview edits go to setPreRoomInfo; AmendSetTask adds the
                                // preview's room_id to the map.
                                new AmendSetTask().execute(ConstantsValues.netWorkHttp + "app/setPreRoomInfo");
                            } else {
                                new MyTask().execute(ConstantsValues.netWorkHttp + "app/createRoom");
                            }
                        } else {
                            Toast.makeText(this, "正在添加图片,请稍等", Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        Toast.makeText(this, "标题为2-16位", Toast.LENGTH_SHORT).show();

                    }

                } else {
                    Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ib_open_pwd:
                if (isOpenPwd) {
                    isOpenPwd = false;
                    ib_open_pwd.setImageResource(R.drawable.button_off);
                    et_live_password.setVisibility(View.GONE);
                } else {
                    isOpenPwd = true;
                    ib_open_pwd.setImageResource(R.drawable.button_on);
                    et_live_password.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ib_open_advance:
                if (isOpenAdvance) {
                    isOpenAdvance = false;
                    ib_open_advance.setImageResource(R.drawable.button_off);
                    choose_live_advance_time.setVisibility(View.GONE);
                } else {
                    // Turning the schedule on fills in the text from Tools.judgeDate. A
                    // ParseException while deriving timeStamp is only printed, and the toggle
                    // still turns on.
                    String date = Tools.judgeDate();
                    Logger.i("date", date);
                    choose_live_advance_time.setText(date);
                    isOpenAdvance = true;
                    ib_open_advance.setImageResource(R.drawable.button_on);
                    choose_live_advance_time.setVisibility(View.VISIBLE);
                    try {
                        timeStamp = Tools.StrToTimes(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.choose_live_advance_time:
                // Reuses the popup built once in onCreate and centers it over the ll_setting view.
                timePop.showAtLocation(findViewById(R.id.ll_setting), Gravity.CENTER, 0, 0);
                break;
            case R.id.tv_exit_true:
                if (timePop != null && timePop.isShowing()) {
                    timePop.dismiss();
                }
                // Text has no zero padding: hour 9 and minute 5 become "9时5分". If the pickers were
                // never touched, the values come from the seeded current time.
                choose_live_advance_time.setText(year + "年" + month + "月" + day + "日" + hour + "时" + minute + "分");

                try {
                    timeStamp = Tools.StrToTimes(year + "年" + month + "月" + day + "日" + hour + "时" + minute + "分");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_exit_cancel:
                if (timePop != null && timePop.isShowing()) {
                    timePop.dismiss();
                }
                break;
            case R.id.live_cover:
                //选择图片
                KeyBoardUtils.hidekeyboard(this);
                initHeadPop();
                break;
            case R.id.bt_choose_01:
                if (photoDialog != null && photoDialog.isShowing()) {
                    photoDialog.dismiss();
                }
                // Camera path; its result comes back as request 0.
                photo();
                break;
            case R.id.bt_choose_02:
                if (photoDialog != null && photoDialog.isShowing()) {
                    photoDialog.dismiss();
                }
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Gallery path; its result comes back as request 1 with the picked image URI in
                // data.
                startActivityForResult(i, 1);
                break;
            case R.id.bt_choose_03:
                if (photoDialog != null && photoDialog.isShowing()) {
                    photoDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 200 for request 100 finishes this screen; the switch below still runs
        // but has no case for 100.
        if (requestCode == 100 && resultCode == 200) {
            finish();
        }
        switch (requestCode) {
            case 0:
                // Camera result. photoUri points at the file photo() asked the camera to write to,
                // written only when the capture was not cancelled.
                if (resultCode == RESULT_OK) {
                    startPhotoZoom(photoUri);
                }
                break;
            case 1:
                // A cancelled pick returns without data or a URI, and nothing happens.
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        startPhotoZoom(uri);
                    }
                }
                break;
            // 裁剪完成
            case 2:
                if (data != null) {
                    // Reads the file at the last drr path, which startPhotoZoom added before it
                    // launched the crop.
                    bitmap = Bimp.getLoacalBitmap(drr.get(drr.size() - 1));
                    // Frames the image to 720x360, the same size the crop asked for, with a
                    // 1-pixel frame because dp is 1.0.
                    bitmap = Bimp.createFramedPhoto(
                            720, 360, bitmap, (int) (1.6f * dp));
                    live_cover.setImageURI(imageUri);
                    // Blocks submit until the encoder thread finishes, with or without a bitmap.
                    isUpLoad = false;
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // With no bitmap, picString keeps its previous value, but isUpLoad is
                            // still set back to true so submit is not blocked.
                            if (bitmap != null) {
                                byte[] encode = Base64.encode(FileUtils
                                        .bitmapToBytes(bitmap), Base64.DEFAULT);
                                picString = new String(encode);
                                // The toast is posted through the handler because this code runs
                                // on the worker thread.
                                mhandler.sendEmptyMessage(2);
                            }
                            isUpLoad = true;
                        }
                    }.start();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 调用系统的裁剪功能
     *
     * @param uri
     */
    private void startPhotoZoom(Uri uri) {
        try {
            // Builds the file name from the current time to the second.
            SimpleDateFormat sDateFormat = new SimpleDateFormat(
                    "yyyyMMddhhmmss");
            String address = sDateFormat.format(new Date());
            if (!FileUtils.isFileExist("")) {
                FileUtils.createSDDir("");
            }
            // Registered before the crop starts so that the result for request 2 finds it as the
            // last entry.
            drr.add(FileUtils.SDPATH + address + ".JPEG");
            imageUri = Uri.parse("file:///sdcard/zhiren/" + address + ".JPEG");
            Intent intent = new Intent(
                    "com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            // The 2:1 aspect ratio matches the 720x360 output size.
            intent.putExtra("aspectX", 2);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 720);
            intent.putExtra("outputY", 360);
            intent.putExtra("output", imageUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", false);
            // With return-data false, the result intent carries no bitmap, so the crop result
            // reads the written file instead.
            intent.putExtra("return-data", false);
            startActivityForResult(intent, 2);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The photo file goes into a zhiren folder on external storage and is named by the current
     * milliseconds.
     */
    public void photo() {
        try {
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = null;
            String sdcardState = Environment.getExternalStorageState();
            String sdcardPathDir = Environment.getExternalStorageDirectory()
                    .getPath() + "/zhiren/";
            if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
                File fileDir = new File(sdcardPathDir);
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                file = new File(sdcardPathDir + System.currentTimeMillis()
                        + ".JPEG");
            }
            // If storage is not mounted, file stays null and the camera is never started, with no
            // message to the user.
            if (file != null) {
                path = file.getPath();
                // photoUri is what the request 0 result later passes to the crop.
                photoUri = Uri.fromFile(file);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        photoUri);
                startActivityForResult(openCameraIntent, 0);
            }
        } catch (Exception e) {
            // Any failure is only printed; the user gets no feedback.
            e.printStackTrace();
        }
    }


    /**
     * Builds a new dialog on each cover tap; photoDialog always refers to the latest one, which
     * the button cases dismiss.
     */
    private void initHeadPop() {
        View view = LayoutInflater.from(this).inflate(R.layout.choose_photo_pop, null, false);
        Button bt_camera = (Button) view.findViewById(R.id.bt_choose_01);
        Button bt_photo = (Button) view.findViewById(R.id.bt_choose_02);
        Button bt_cancel = (Button) view.findViewById(R.id.bt_choose_03);
        bt_camera.setOnClickListener(this);
        bt_photo.setOnClickListener(this);
        bt_cancel.setOnClickListener(this);
        photoDialog = new AlertDialog.Builder(this, R.style.customDialog).show();
        photoDialog.setContentView(view);
        Window window = photoDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);
        // Clearing this flag lets the dialog window interact with the input method.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        photoDialog.setCanceledOnTouchOutside(true);
        photoDialog.show();
    }


    /**
     * Runs once from onCreate; the same full-screen popup and pickers are reused every time the
     * time text is tapped.
     */
    private void initTimePicker() {
        View view = LayoutInflater.from(this).inflate(R.layout.time_picker_pop, null, false);
        timePop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        timePop.setFocusable(true);
        // A background drawable is set so that the focusable popup can receive touches and be
        // dismissed with the back key.
        timePop.setBackgroundDrawable(new BitmapDrawable());
        timePop.setOutsideTouchable(false);
        DatePicker datePicker = (DatePicker) view.findViewById(R.id.dp);
        TimePicker timePicker = (TimePicker) view.findViewById(R.id.tp);
        TextView tv_exit_cancel = (TextView) view.findViewById(R.id.tv_exit_cancel);
        TextView tv_exit_true = (TextView) view.findViewById(R.id.tv_exit_true);
        tv_exit_cancel.setOnClickListener(this);
        tv_exit_true.setOnClickListener(this);
        Calendar c = Calendar.getInstance();
        // Seeded from now, so confirming without changing anything uses the current date and time.
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        // The picker is initialized with Calendar's 0-based month; the listener stores it 1-based,
        // so monthOfYear 2 is stored as 3.
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                LiveSettingActivity.this.year = year;
                LiveSettingActivity.this.month = monthOfYear + 1;
                LiveSettingActivity.this.day = dayOfMonth;
            }
        });
        // the picker takes a 0-based month, the displayed text a 1-based one
        month = month + 1;
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // The picker is in 24-hour mode, so hourOfDay ranges from 0 to 23 and goes
                // straight into the text.
                LiveSettingActivity.this.hour = hourOfDay;
                LiveSettingActivity.this.minute = minute;
            }
        });
        // Both pickers get their inner spinners resized so that the date and time fit side by side
        // in the popup.
        resizePikcer(datePicker);
        resizePikcer(timePicker);

    }


    /**
     * 重新定义宽高
     *
     * @param tp
     */
    private void resizePikcer(FrameLayout tp) {
        List<NumberPicker> npList = findNumberPicker(tp);
        for (NumberPicker np : npList) {
            resizeNumberPicker(np);
        }
    }

    /**
     * 得到viewGroup里面的numberpicker组件
     *
     * @param viewGroup
     * @return
     */
    private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
        // Collects NumberPicker children at this level and recurses into LinearLayout children. As
        // soon as a nested layout yields any pickers, that list is returned on its own and the
        // rest of this level is skipped.
        List<NumberPicker> npList = new ArrayList<NumberPicker>();
        View child = null;
        if (null != viewGroup) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    npList.add((NumberPicker) child);
                } else if (child instanceof LinearLayout) {
                    List<NumberPicker> result = findNumberPicker((ViewGroup) child);
                    if (result.size() > 0) {
                        return result;
                    }
                }
            }
        }
        return npList;
    }

    /*
     * 调整numberpicker大小
     */
    private void resizeNumberPicker(NumberPicker np) {
        // Each spinner gets a fixed width of 150 pixels, not dp, with 10-pixel side margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(150, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 0, 10, 0);
        np.setLayoutParams(params);

    }

    /**
     * Creates a room from the map and, when the room starts immediately, opens the push screen.
     */
    private class MyTask extends AsyncTask<String, Void, String> {
        private String data;

        @Override
        protected String doInBackground(String... params) {
            try {
                // Runs on a worker thread and reads the map that submit filled on the main thread
                // before calling execute.
                data = OkHttpUtil.post(params[0], map);
            } catch (IOException e) {
                e.printStackTrace();
                // After an IOException, data is still null, so onPostExecute only re-enables the
                // button and message 1 shows the failure toast.
                mhandler.sendEmptyMessage(1);
            }
            return data;

        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            try {
                bt_next_push.setEnabled(true);
                if (data != null && !TextUtils.isEmpty(data)) {
                    Logger.i("data", data);
                    JSONObject json = new JSONObject(data);
                    // Comparing as text matches both a numeric 0 and a string "0" in the reply.
                    if (json.get("errcode").toString().equals("0")) {
                        final String rtmpUrl = json.getString("rtmp_url");
                        final String shareUrl = json.getString("share_url");
                        room_id = json.getString("room_id");
                        //先判断是否开启预告
                        if (isOpenAdvance) {
                            Toast.makeText(LiveSettingActivity.this, "创建成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Intent intent = new Intent(LiveSettingActivity.this, LivePushActivity.class);
                            intent.putExtra("rtmp", rtmpUrl);
                            intent.putExtra("share", shareUrl);
                            intent.putExtra("liveTitle", shareTitle);
                            intent.putExtra("room_id", room_id);
                            intent.putExtra("pic_url", json.getString("pic_url"));
                            startActivity(intent);
                        }
                    } else {
                        // Any other errcode shows the server's errmsg, and the button stays
                        // enabled for a retry.
                        Toast.makeText(LiveSettingActivity.this, json.getString("errmsg").toString(), Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                mhandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Sends the edited settings for an existing preview and finishes once the server confirms.
     */
    private class AmendSetTask extends AsyncTask<String, Void, String> {

        private String data;

        @Override
        protected String doInBackground(String... params) {
            try {
                // Adds the preview's room id from the bean passed in the intent, on the worker
                // thread, just before posting.
                map.put("room_id", bean.room_id);
                data = OkHttpUtil.post(params[0], map);
            } catch (IOException e) {
                e.printStackTrace();
                mhandler.sendEmptyMessage(1);
            }
            return data;
        }


        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            try {
                bt_next_push.setEnabled(true);
                if (data != null && !TextUtils.isEmpty(data)) {
                    JSONObject json = new JSONObject(data);
                    // Success closes the screen; any other errcode shows errmsg and leaves the
                    // form open.
                    if (json.get("errcode").toString().equals("0")) {
                        Toast.makeText(LiveSettingActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(LiveSettingActivity.this, json.getString("errmsg").toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that cannot be read is reported with the same toast as a network
                // failure.
                mhandler.sendEmptyMessage(1);
            }
        }
    }

}
