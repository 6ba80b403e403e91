/*
 * Demand-feedback screen. It inflates need_activity, titles the shared top bar and closes when the
 * bar's top_ib_left button is tapped.
 */
package com.milarix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.soldafen.soldafen.R;

import com.milarix.base.BaseActivity;

/**
 * 需求反馈
 */
public class NeedActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton top_ib_left;
    private TextView top_title_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.need_activity);
        top_ib_left = (ImageButton) findViewById(R.id.top_ib_left);
        top_title_text = (TextView) findViewById(R.id.top_title_text);
        top_title_text.setText("需求反馈");
        top_ib_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only top_ib_left is registered with this listener. Any other id falls through the switch
        // and does nothing.
        switch (v.getId()) {
            case R.id.top_ib_left:
                finish();
                break;
        }
    }
}
