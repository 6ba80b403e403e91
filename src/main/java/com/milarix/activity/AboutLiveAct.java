/*
 * Shows the about screen: a fixed title, the installed version name, and rows that open the live
 * agreement or go back. onCreate binds the views, registers the activity itself as the click
 * listener for the back button and both rows, and then fills in the version text. onClick chooses
 * what to do by view id.
 */
package com.milarix.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.soldafen.soldafen.R;

import com.milarix.base.BaseActivity;

/**
 * 关于直播
 */
public class AboutLiveAct extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.top_title_text)
    TextView top_title_text;
    @Bind(R.id.top_ib_left)
    ImageButton top_ib_left;

    @Bind(R.id.rl_about_agreement)
    LinearLayout rl_about_agreement;
    @Bind(R.id.rl_check_updata)
    LinearLayout rl_check_updata;
    @Bind(R.id.tv_app_version)
    TextView tv_app_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_live_activity);
        ButterKnife.bind(this);
        top_title_text.setText("关于知人直播");
        top_ib_left.setOnClickListener(this);
        rl_about_agreement.setOnClickListener(this);
        rl_check_updata.setOnClickListener(this);
        try {
            // Only index 0, the version name, is used; if the package lookup throws, the exception
            // is printed and the text keeps its layout value.
            tv_app_version.setText("版本号 V" + getVersionName()[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the agreement row and the back button have cases; any other id does nothing.
        switch (v.getId()) {
            case R.id.rl_about_agreement:
                startActivity(new Intent(this, LiveAgreementActivity.class));
                break;
            case R.id.top_ib_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获取软件的版本号
     */
    private String[] getVersionName() throws Exception {
        // Returns a two-element array: index 0 is versionName and index 1 is versionCode as a
        // string, both from the app's own package looked up with flags 0.
        String[] versionInfo = new String[2];
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        versionInfo[0] = packInfo.versionName;
        versionInfo[1] = packInfo.versionCode + "";
        return versionInfo;
    }
}
