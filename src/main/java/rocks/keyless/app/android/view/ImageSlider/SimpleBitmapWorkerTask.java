/*
 * Decodes a drawable resource into a Bitmap on a background thread and places it into an
 * ImageView, showing a progress bar meanwhile. Views are held through weak references, so a view
 * released before decoding finishes is simply skipped. loadBitmap is the entry point and always
 * decodes at full size. The five-argument constructor instead requests a sampled decode at a
 * target width and height.
 */
package rocks.keyless.app.android.view.ImageSlider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

import rocks.keyless.app.android.Utility.Utility;

class SimpleBitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
    private final WeakReference<ImageView> imageViewReference;
    private final WeakReference<ProgressBar> progressReference;
    /**
     * Holds the resource id once doInBackground runs.
     */
    private int data = 0;
    private Context context;
    int width, height;

    public SimpleBitmapWorkerTask(Context context,ImageView imageView, ProgressBar progressBar,int width, int height) {
        // Use a WeakReference to ensure the ImageView can be garbage collected
        imageViewReference = new WeakReference<ImageView>(imageView);
        progressReference = new WeakReference<>(progressBar);
        this.context = context;
        this.width = width;
        this.height = height;
    }

    public SimpleBitmapWorkerTask(Context context, ImageView imageView, ProgressBar progressBar){
        // Passing -1 for both sizes makes doInBackground decode at full size.
        this(context,imageView,progressBar, -1,-1);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(progressReference!=null){
            final ProgressBar progressBar = progressReference.get();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    // Decode image in background.
    @Override
    protected Bitmap doInBackground(Integer... params) {
        data = params[0];
        // Sampled decoding needs both dimensions; if either is -1 the resource is decoded whole,
        // so width 200 with height -1 still takes the full-size branch.
        if(width !=-1 && height !=-1) {
            return Utility.decodeSampledBitmapFromResource(context.getResources(), data, width, height);
        }else{
            return BitmapFactory.decodeResource(context.getResources(), data);
        }
    }

    // Once complete, see if ImageView is still around and set bitmap.
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (imageViewReference != null && bitmap != null) {
            final ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
        // The progress bar is hidden even when decoding returned null, so a null result leaves the
        // image unchanged but still stops the spinner.
        if(progressReference!=null){
            final ProgressBar progressBar = progressReference.get();
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    public static void loadBitmap(Context context,int resId, ImageView imageView, ProgressBar progressBar) {
        SimpleBitmapWorkerTask task = new SimpleBitmapWorkerTask(context,imageView,progressBar);
        task.execute(resId);
    }
}
