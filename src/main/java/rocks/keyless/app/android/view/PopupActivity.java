/*
 * Shows a non-cancelable dialog built from the check_version layout. Its update view opens the URL
 * passed in the intent's "url" extra, then closes both the dialog and the activity. The activity
 * sets no content view of its own, so the dialog is all the user sees.
 */
package rocks.keyless.app.android.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.Utility;

public class PopupActivity extends AppCompatActivity {


    AlertDialog alert;
    String url;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra leaves url null; any exception from parsing it or starting the view
        // intent is caught and printed below, and the dialog stays open.
        url = getIntent().getStringExtra("url");
        showAlertDialog();
    }

    public void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PopupActivity.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.check_version,
                null);

        builder.setView(layout);
        // Because the dialog is non-cancelable, back presses and outside taps do not close it;
        // only the update view does.
        builder.setCancelable(false);
        TextView update = layout.findViewById(R.id.update);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    // The dialog is dismissed before finish so that it does not outlive the
                    // activity's window.
                    alert.dismiss();
                    finish();
                } catch (Exception e) {
                    Utility.printStackTrace(e);
                }
            }
        });
        alert = builder.create();
        alert.show();
    }

}
