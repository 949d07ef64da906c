/*
 * A dialog fragment that fills the screen, shows help text rendered from an HTML string resource,
 * and closes from its own dismiss button.
 */
package com.dorvivo.kegelcoach;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class HelpDialogFragment extends DialogFragment {
    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public HelpDialogFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.help, container, false);

        Button dismiss = (Button) rootView.findViewById(R.id.dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        // The window is resized to match its parent on every resume, because the dialog window's
        // default size is smaller.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().setTitle(R.string.help);

        TextView helpText = (TextView)view.findViewById(R.id.helpText);
        // The string resource holds HTML markup, so it is rendered rather than shown as literal
        // tags.
        helpText.setText(Html.fromHtml(getString(R.string.how_to_do_kegels)));
    }

}
