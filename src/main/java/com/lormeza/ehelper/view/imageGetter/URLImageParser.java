/*
 * Implements Html.ImageGetter so that rendered HTML can show remote images. getDrawable returns an
 * empty URLDrawable at once and starts an AsyncTask that downloads the source over HTTP in the
 * background. When the task finishes on the main thread, onPostExecute sizes the placeholder,
 * stores the decoded Drawable in it and sets the container's text again, so the TextView lays out
 * with the real size. Optional w and h, when nonzero, force the displayed size of every image.
 */
package com.lormeza.ehelper.view.imageGetter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class URLImageParser implements Html.ImageGetter {
    Context c;
    View container;
    /**
     * Zero, which the two-argument constructor leaves in place, means each image keeps its
     * intrinsic size.
     */
    int w, h;

    public URLImageParser(View t, Context c) {
        this.c = c;
        this.container = t;
    }

    public URLImageParser(View t, Context c, int w, int h) {
        this.c = c;
        this.container = t;
        this.w = w;
        this.h = h;
    }

    @Override
    public Drawable getDrawable(String source) {
        URLDrawable urlDrawable = new URLDrawable();

        ImageGetterAsyncTask asyncTask = new ImageGetterAsyncTask(urlDrawable, w, h);

        // Each call starts its own download and returns the placeholder before any bytes arrive,
        // so onPostExecute has to fill it in later.
        asyncTask.execute(source);

        // return reference to URLDrawable which will asynchronously load the
        // image specified in the src tag
        return urlDrawable;
    }

    public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {

        URLDrawable urlDrawable;
        private String source;
        private int w, h;

        public ImageGetterAsyncTask(URLDrawable d) {
            this.urlDrawable = d;
        }

        public ImageGetterAsyncTask(URLDrawable d, int w, int h) {
            this.urlDrawable = d;
            this.w = w;
            this.h = h;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            String source = params[0];
            this.source = source;
            return fetchDrawable(source);
        }

        @Override
        protected void onPostExecute(Drawable result) {

            // Sizing example: with w = 0 and h = 0, a 200x100 image gets bounds (0, 0, 200, 100).
            // With w = 300, the width becomes 300 whatever the image is. A failed download with no
            // fixed size gives empty bounds.
            int iw = 0, ih = 0;
            if (result != null) {
                iw = result.getIntrinsicWidth();
                ih = result.getIntrinsicHeight();
            }

            if (w != 0) {
                iw = w;
            }
            if (h != 0) {
                ih = h;
            }
            // set the correct bound according to the result from HTTP call

            urlDrawable.setBounds(0, 0, 0 + iw, 0 + ih);

            // change the reference of the current drawable to the result
            // from the HTTP call
            urlDrawable.drawable = result;

            // redraw the image by invalidating the container


            container.invalidate();
//			 resize
            TextView t = (TextView) container;
            // Setting the same text again makes the TextView measure its spans again, so the new
            // bounds take effect. container must be a TextView, or the cast above throws.
            t.setText(t.getText());
        }

        /***
         * Get the Drawable from URL
         *
         * @param urlString
         * @return
         */
        public Drawable fetchDrawable(String urlString) {
            try {
                InputStream is = fetch(urlString);
                // Any exception from fetch or from decoding is caught below and returns null,
                // which onPostExecute treats as a zero-size image.
                Drawable drawable = Drawable.createFromStream(is, "src");
                is.close();

                if (drawable != null) {
                    int w = drawable.getIntrinsicWidth();
                    int h = drawable.getIntrinsicHeight();
                    drawable.setBounds(0, 0, 0 + w, 0 + h);

                }
                return drawable;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        private InputStream fetch(String urlString) throws MalformedURLException, IOException {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet request = new HttpGet(urlString);
            HttpResponse response = httpClient.execute(request);
            return response.getEntity().getContent();
        }

    }
}
