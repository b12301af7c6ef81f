/*
 * Shows an untitled "about" dialog with a close button, a clickable "powered by" text and a
 * version label. onCreate sets the no-title style before the dialog is built. onCreateView then
 * wires the button to dismiss the dialog and the text to open a fixed web address, or to show an
 * alert when there is no internet. The version label joins a string resource with the versionName
 * from the app's own package info.
 */
package com.prirara.launchpad;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evderex.R;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.utilities.LaunchPadUtilities;

/**
 * The Class AboutMagicBoxDialogFragment to show about magicbox.
 */
@SuppressLint({ "SetJavaScriptEnabled", "ValidFragment" })
public class AboutMagicBoxDialogFragment extends DialogFragment {

    /** The close button. */
    public Button closeButton;

    /** The powered TextView. */
    public TextView poweredTextView;

    /** The version TextView. */
    public TextView versionTextView;

    /* (non-Javadoc)
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment attaches the returned view to its
        // dialog itself.
        View view = inflater.inflate(R.layout.about_magicbox_fragment, container, false);
        closeButton = (Button) view.findViewById(R.id.aboutMagicBoxCloseButton);
        poweredTextView = (TextView) view.findViewById(R.id.powered_by_magic);
        versionTextView = (TextView) view.findViewById(R.id.versionText);

        // set listener for close button
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike dismiss(), this does not throw if the activity has already saved its
                // state, e.g. when the tap lands just as the app goes to the background.
                dismissAllowingStateLoss();
            }
        });

        // set powered by magic magicbox link listener
        poweredTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first so the view intent is only fired when the page can
                // load; otherwise the user gets an alert on the host activity, titled with the app
                // name.
                if(LaunchPadUtilities.isInternetAvailable()) {
                String strURL = LaunchPadConstants.GET_MAGICBOX_URL;
                // ACTION_VIEW with an http(s) URI lets the system choose a browser to open the
                // link.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(strURL));
                startActivity(intent);
            } else {
            	LaunchPadUtilities.showMessageAlert(-1, getString(R.string.APP_NAME), getString(R.string.ID_DEVICE_ACCESS_LIVE_INTERNET_MSG),
                        getActivity());
            }
        }});

        // display version label and app version
        versionTextView.setText(new StringBuilder(getActivity().getString(R.string.version)).append(" ").append(getAppVersion()).toString());
        return view;
    }

    /* (non-Javadoc)
     * @see android.app.DialogFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog exists; theme 0 keeps the default theme for the
        // chosen style.
        setStyle(STYLE_NO_TITLE, 0);
    }
    /** 
     * {@inheritDoc}
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Gets the app version from the package info.
     *
     * @return the app version
     */
    private String getAppVersion() {
        // If the package lookup fails, version stays empty, so the label shows only the "version"
        // text and a trailing space.
        String version = "";
        PackageManager manager = getActivity().getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
}
