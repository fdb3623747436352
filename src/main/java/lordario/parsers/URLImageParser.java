/*
 * Supplies images to Html rendering in a TextView. Inline base64 data URIs are decoded at once,
 * while any other source gets an empty URLDrawable placeholder that an AsyncTask fills after
 * downloading the image. When the download ends, the placeholder is sized to fit the TextView
 * width and the text is set again so the layout uses the new size.
 */
package lordario.parsers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Base64;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

public class URLImageParser implements Html.ImageGetter {
    private final Context context;
    private final TextView container;

    public URLImageParser(TextView textView, Context context) {
        this.context = context;
        this.container = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        Drawable image = null;
        // The replaceAll strips everything from data:image up to and including the word base64,
        // then the rest is decoded with default flags.
        if (source.matches("data:image.*base64.*")) {
            source = source.replaceAll("data:image.*base64", "");
            byte[] encodeByte = Base64.decode(source, 0);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            image = new BitmapDrawable(context.getResources(), bitmap);
            ((BitmapDrawable) image).setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
        } else {
            // The placeholder is returned at once and draws nothing until onPostExecute gives it
            // the downloaded drawable.
            URLDrawable drawable = new URLDrawable();
            ImageGetterAsyncTask asyncTask = new ImageGetterAsyncTask(drawable);
            asyncTask.execute(source);
            return drawable;
        }
        return image;
    }

    public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
        public final URLDrawable urlDrawable;

        public ImageGetterAsyncTask(URLDrawable d) {
            this.urlDrawable = d;
        }

        /**
         * Runs on the background thread; any failure returns null, leaving the placeholder empty.
         * Width is capped at the TextView width while height keeps its intrinsic value, so an
         * 800x400 image in a 600-wide view gets bounds 600x400.
         */
        public Drawable fetchDrawable(String urlString) {
            try {
                InputStream is = (InputStream) new URL(urlString).getContent();
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                if (drawable.getIntrinsicWidth() < container.getWidth())
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                else
                    drawable.setBounds(0, 0, container.getWidth(), drawable.getIntrinsicHeight());
                return drawable;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public Drawable doInBackground(String... args) {
            return fetchDrawable(args[0]);
        }

        @Override
        public void onPostExecute(Drawable result) {
            if (result == null)
                return;

            // The placeholder gets the same capped bounds, because the TextView laid out its span
            // from the placeholder, not the inner drawable.
            if (result.getIntrinsicWidth() < container.getWidth())
                urlDrawable.setBounds(0, 0, result.getIntrinsicWidth(), result.getIntrinsicHeight());
            else
                urlDrawable.setBounds(0, 0, container.getWidth(), result.getIntrinsicHeight());

            urlDrawable.drawable = result;
            container.invalidate();
            // Setting the same text again makes the spans be measured anew with the new bounds;
            // invalidate alone only redraws.
            container.setText(container.getText());
        }
    }

    /**
     * Drawing is passed to the downloaded drawable once it is set; until then draw does nothing.
     */
    public class URLDrawable extends BitmapDrawable {
        public Drawable drawable;

        private URLDrawable() {}

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null)
                drawable.draw(canvas);
        }
    }
}
