/*
 * Shows a splash screen: a bundled raw video plays muted, and after a fixed 4-second delay the app
 * opens MainActivity and closes the splash. The delay does not depend on the video's length. The
 * pending launch is posted on the handler field so onDestroy can cancel it. getSpalsh posts the
 * device ID to the remain endpoint and dismisses the loading indicator on each outcome.
 */
package fenrizo.com.android.tolbahady.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import fenrizo.com.android.tolbahady.R;
import fenrizo.com.android.tolbahady.api.ApiUrl;

import org.json.JSONObject;

public class Splash extends AppCompatActivity {
    VideoView view;
    ImageView splash_image;
    Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        view=(VideoView)findViewById(R.id.splash_video);
        splash_image =(ImageView)findViewById(R.id.splash_image);
        String uriPath = "android.resource://" + getPackageName() + "/" + R.raw.video;
        Uri uri = Uri.parse(uriPath);
        view.setVideoURI(uri);
        view.start();

        // Volume can only be set on the MediaPlayer, which is first available once the video is
        // prepared, so muting happens here.
        view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setVolume(0, 0);
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(Splash.this,MainActivity.class));
                // Finishing removes the splash from the back stack, so Back on the main screen
                // does not return to it.
                finish();
            }
        }, 4000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Back during the splash must not open the main screen later.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Shows the loading indicator, then posts the device ID with a 70-second timeout. The
     * indicator is dismissed whether the reply parses or not, and also on network failure.
     */
    private void getSpalsh() {
        CommonFunc.showLoading(this);
        RequestParams params = new RequestParams();
        params.add("sUUID", CommonFunc.getDeviceID(this));
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(70000);
        String finalUrl = ApiUrl.stagingUrl + ApiUrl.remain;
        client.post(finalUrl, params, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String str = new String(responseBody);
                    // A body that is not a JSON object throws and goes to the catch, which still
                    // dismisses the indicator.
                    JSONObject json = new JSONObject(str);
                    CommonFunc.dismissLoading(Splash.this);

                } catch (Exception e) {
                    CommonFunc.dismissLoading(Splash.this);
                    System.out.println("e" + e);
                }
            }
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                CommonFunc.dismissLoading(Splash.this);
                System.out.println(error);
            }
        });
     }
}
