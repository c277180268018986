/*
 * Shows a dialog that carries the share QR code layout, titled with the share-QR-code preference
 * string.
 */
package cc.cloudist.yuchaioa.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.cloudist.yuchaioa.R;

/**
 * Shows the QR code that others scan to get the app.
 */
public class QrShareDialogFragment extends DialogFragment {

    public static QrShareDialogFragment newInstance() {
        return new QrShareDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the fragment is shown as a dialog, the dialog already exists here, so its title can
        // be set before the content is inflated.
        getDialog().setTitle(R.string.pref_share_qrcode);
        return inflater.inflate(R.layout.fragment_qr_share, container, false);
    }
}
