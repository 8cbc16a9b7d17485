/*
 * Shows one image in a zoomable view, either downloaded from the image_url extra or loaded from
 * the local path in the image_file extra; the close button finishes the activity. When both extras
 * are set, both paths run: the file is shown at once, and the downloaded bitmap replaces it when
 * the download completes.
 */
package com.zaltedex.parent.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.zaltedex.parent.R;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.tencent.qcloud.tim.uikit.utils.FileUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ScaleImageViewActivity extends AppCompatActivity {

    private SubsamplingScaleImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scale_image_view);

        String imageFile = getIntent().getStringExtra("image_file");
        String imageUrl = getIntent().getStringExtra("image_url");

        ImageButton close = findViewById(R.id.back);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.imageView = findViewById(R.id.imageView);

        // A null or empty URL skips the download.
        if (imageUrl != null && imageUrl.length() > 0) {
            new RetrieveImageTask().execute(imageUrl);
        }

        if (imageFile != null && imageFile.length() > 0) {
            Uri uri = FileUtil.getUriFromPath(imageFile);
            // Nothing is shown if the path cannot be turned into a Uri.
            if (uri != null) {
                imageView.setImage(ImageSource.uri(uri));
            }
        }
    }

    /**
     * Downloads and decodes the whole image into memory on a background thread, returning "ok" or
     * null.
     */
    class RetrieveImageTask extends AsyncTask<String, Void, String> {
        private Exception exception;
        private Bitmap myBitmap;

        protected String doInBackground(String... url) {
            try {
                URL imageUrl = new URL(url[0]);
                HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();

                InputStream is = conn.getInputStream();

                this.myBitmap = BitmapFactory.decodeStream(is);
                is.close();
                conn.disconnect();
                // A body that cannot be decoded gives a null bitmap, and an IOException or HTTP
                // error status also returns null, so both lead to the failure toast.
                return this.myBitmap == null ? null : "ok";
            } catch (IOException e) {
                return null;
            }
        }

        protected void onPostExecute(final String ret) {
            if(ret == null || (!ret.equals("ok"))) {
                ToastUtil.toastLongMessage("打开图片失败");
                return;
            }
            // Runs on the main thread and replaces whatever image the view was showing.
            ScaleImageViewActivity.this.imageView.setImage(ImageSource.bitmap(this.myBitmap));
        }
    }
}
