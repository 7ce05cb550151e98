/*
 * Shows a web page under a white toolbar. The "title" and "uri" extras from the starting intent
 * set the toolbar title and the URL loaded into the WebView, and the toolbar's back icon finishes
 * the activity.
 */
package cn.torrelin.partner.ui.react;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.torrelin.partner.R;

import com.gyf.immersionbar.ImmersionBar;

public class WebViewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar is set to white with dark icons before super.onCreate, to match the white
        // toolbar.
        ImmersionBar.with(this).barColorInt(Color.WHITE).statusBarDarkFont(true).init();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        String title = getIntent().getStringExtra("title");
        String uri = getIntent().getStringExtra("uri");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setTitle(title);
        ((WebView) findViewById(R.id.webview)).loadUrl(uri);
    }
}
