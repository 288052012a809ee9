/*
 * Opens a page URL supplied by the caller inside this app, with a back arrow that closes the
 * screen.
 */
package fenrizo.com.android.tolbahady.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import fenrizo.com.android.tolbahady.R;

/**
 * Loads the "webUrl" extra in a WebView. The WebViewClient keeps followed links inside it.
 */
public class WebViewActivity extends AppCompatActivity {
    ImageView back;
    WebView web_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        back = (ImageView) findViewById(R.id.back);
        web_view = (WebView) findViewById(R.id.web_view);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The settings are left at their defaults, so JavaScript stays off.
        web_view.setWebViewClient(new WebViewClient());
        // The "webUrl" extra must hold a full URL, including its scheme.
        web_view.loadUrl(getIntent().getStringExtra("webUrl"));
    }
}
