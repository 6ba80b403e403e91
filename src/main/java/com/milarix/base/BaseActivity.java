/*
 * Shared base class for screens; it adds no behaviour to AppCompatActivity.
 */
package com.milarix.base;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
