// Stands in for Facebook's login, share and friend-finder screens: the first button answers RESULT_OK, "Cancel" RESULT_CANCELED.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FacebookActivity extends Activity {
    public static void start(Activity from, int requestCode, String title, String action) {
        from.startActivityForResult(new Intent(from, FacebookActivity.class)
                .putExtra("title", title).putExtra("action", action), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("title"));
        layout.addView(title);
        Button ok = new Button(this);
        ok.setText(getIntent().getStringExtra("action"));
        ok.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
        layout.addView(ok);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> finish());
        layout.addView(cancel);
        setContentView(layout);
    }
}
