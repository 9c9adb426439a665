/*
 * Displays one slide of a full-screen image pager: an image loaded in the background from a
 * drawable resource id, a progress bar while it loads, and an optional text header. The factory
 * methods store the resource id and header in the arguments bundle. onCreateView reads them back
 * to build the view, so instances are expected to come from newInstance.
 */
package rocks.keyless.app.android.view.ImageSlider;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import rocks.keyless.app.android.R;

public class ImageSliderFragment extends Fragment {
    private Bitmap placeHolderBitmap;
    private ImageView imageView;
    private ProgressBar progressBar;
    private TextView imageHeader;

    public ImageSliderFragment() {
    }

    /**
     * This factory stores no header, so onCreateView hides the header view for this slide.
     */
    public static ImageSliderFragment newInstance(int resId) {
        ImageSliderFragment fragment = new ImageSliderFragment();
        Bundle args = new Bundle();
        args.putInt("resid", resId);
        fragment.setArguments(args);
        return fragment;
    }

    public static ImageSliderFragment newInstance(int resId, String header) {
        ImageSliderFragment fragment = new ImageSliderFragment();
        Bundle args = new Bundle();
        args.putInt("resid", resId);
        args.putString("header", header);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_full_screen_image,
                container, false);
        imageView = (ImageView) view.findViewById(R.id.img_full_scrn);
        imageHeader = (TextView)view.findViewById(R.id.image_header);
        progressBar = (ProgressBar) view.findViewById(R.id.sliderProgress);
        placeHolderBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

        Bundle bundle = getArguments();
        int resId = bundle.getInt("resid");
        // getArguments returns null when the fragment was built without newInstance, so these
        // reads depend on the factory having set a bundle.
        String header = bundle.getString("header", null);

        if(header != null) {
            imageHeader.setVisibility(View.VISIBLE);
            imageHeader.setText(header);
        }
        else
            imageHeader.setVisibility(View.GONE);

        // This is called after imageView and progressBar are found, since the loader writes to
        // both.
        setImage(resId);
        return view;
    }

    public void setImage(int imgRes) {
        SimpleBitmapWorkerTask.loadBitmap(getActivity(),imgRes,imageView,progressBar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Declares that this fragment takes part in the options menu.
        setHasOptionsMenu(true);
    }
}
