package com.coorchice.library.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import com.coorchice.library.ViewUtils;
import com.coorchice.library.executor.BackgroundExecutor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlImageLoader implements ImageLoader {
    @Override
    public void loadImage(final String url, final ViewUtils.ImageCallback callback) {
        // load from Url
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] content = download(url);
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(content, 0, content.length);
                    final BitmapDrawable drawable = new BitmapDrawable(Resources.getSystem(), bitmap);

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoaded(drawable);
                        }
                    });
                }catch (Exception e){
                    // Any failure is only printed, and the callback is not called in that case.
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * 下载Url资源
     */
    private static byte[] download(String u) throws Exception {
        // Returns the whole body only for HTTP 200, otherwise null.
        URL url = new URL(u);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Connect timeout is 5000 ms.
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        if (conn.getResponseCode() == 200) {
            InputStream inputStream = null;
            try {
                inputStream = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int len;
                byte[] buffer = new byte[1024];
                // read returns -1 at end of stream; a chunk can be shorter than 1024 bytes, so
                // only len bytes are copied.
                while ((len = inputStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                return bos.toByteArray();
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        }
        return null;
    }
}
