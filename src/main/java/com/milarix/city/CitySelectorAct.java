/*
 * City picker. It shows the cities string array in a plain ListView, returns the tapped entry to
 * the calling screen as a result and closes. Tapping the top-bar button closes it without a
 * choice.
 */
package com.milarix.city;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldafen.soldafen.R;

import com.milarix.base.BaseActivity;

//选择城市
public class CitySelectorAct extends BaseActivity {
    private ImageButton top_ib_left;
    private TextView top_title_text;
    private ListView lv_city;
    private String[] cities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_selector);
        top_ib_left = (ImageButton) findViewById(R.id.top_ib_left);
        top_title_text = (TextView) findViewById(R.id.top_title_text);
        top_title_text.setText("选择城市");
        top_ib_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving this way sets no result, so the caller receives RESULT_CANCELED with no
                // data.
                finish();
            }
        });
        // Kept as a field because the click listener indexes the same array the adapter shows, so
        // the list position maps straight to an entry.
        cities = getResources().getStringArray(R.array.cities);
        lv_city = (ListView) findViewById(R.id.lv_city);
        lv_city.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, cities));
        lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("city", cities[position]);
                // Result code 200 is this screen's own success value, not RESULT_OK (-1). Callers
                // must check for 200 and read the name from the "city" extra.
                setResult(200, intent);
                finish();
            }
        });
    }
}
