/*
 * Inflates the finish page and connects its one button to finishing the host activity. newInstance
 * only calls the empty constructor, which the framework also needs to re-create the fragment after
 * a configuration change.
 */
package rocks.keyless.app.android.view.ImageSlider;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import rocks.keyless.app.android.R;

/**
 * Last tour page. Its button closes the tour and returns to the screen that opened it.
 */
public class SlideFinishFragment extends Fragment {

    public SlideFinishFragment() {
    }

    public static SlideFinishFragment newInstance() {
        return new SlideFinishFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slide_finish, container, false);
        Button buttonFinish = (Button) view.findViewById(R.id.buttonFinishTour);
        buttonFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity returns null once the fragment is detached, so a late click does
                // nothing instead of throwing.
                if (getActivity() != null)
                    getActivity().finish();
            }
        });
        return view;
    }
}
