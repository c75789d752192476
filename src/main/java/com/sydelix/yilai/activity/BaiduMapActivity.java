package com.sydelix.yilai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sydelix.yilai.R;

/**
 * 选择地址。Stand-in for the Baidu map picker: the map and the location are a device and a
 * renderer that are not here, so the address is typed into a field. Extras "title" and
 * "rightbutton" set the title and the right button; the right button answers RESULT_OK with "address".
 */
public class BaiduMapActivity extends BaseActivity {

    /**
     * The result carries only the typed text; there are no coordinates.
     */
    private EditText baidu_map_address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidu_map);
        ((TextView) findViewById(R.id.action_bar_title)).setText(getIntent().getStringExtra("title"));
        baidu_map_address = (EditText) findViewById(R.id.baidu_map_address);
        TextView action_bar_right = (TextView) findViewById(R.id.action_bar_right);
        action_bar_right.setText(getIntent().getStringExtra("rightbutton"));
        action_bar_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces are trimmed, so a blank entry is refused and the page stays open until a
                // non-empty address is given.
                String address = baidu_map_address.getText().toString().trim();
                if (TextUtils.isEmpty(address)) {
                    ShowTost("请输入地址");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("address", address);
                // Nothing is returned when the page is left with back, so callers see
                // RESULT_CANCELED and no "address".
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
