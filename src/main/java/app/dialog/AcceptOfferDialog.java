/*
 * Confirmation dialog for accepting an offer on a price request. newInstance stores the offer id
 * and an HTML text in the arguments, the view shows the text, and accept hands the id to the
 * parent fragment before closing. Because both values live in the arguments, they survive the
 * dialog being re-created.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.afiat.R;

import util.UiUtils;

/**
 * Asks before an offer of a price request is accepted; the parent fragment accepts it.
 */
public class AcceptOfferDialog extends DialogFragment {
    private static final String ARG_OFFER_ID = "offerId";
    private static final String ARG_CONTENT = "content";

    public interface AcceptOfferListener {
        void onAcceptOffer(int offerId);
    }

    public static AcceptOfferDialog newInstance(int offerId, String content) {
        AcceptOfferDialog dialog = new AcceptOfferDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_OFFER_ID, offerId);
        args.putString(ARG_CONTENT, content);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_accept_offer, container, false);
        UiUtils.setHtmlText(rootView.findViewById(R.id.acceptOfferContentTxt),
                requireArguments().getString(ARG_CONTENT), getContext());
        rootView.findViewById(R.id.acceptBtn).setOnClickListener(v -> {
            ((AcceptOfferListener) getParentFragment()).onAcceptOffer(requireArguments().getInt(ARG_OFFER_ID));
            dismiss();
        });
        rootView.findViewById(R.id.cancelBtn).setOnClickListener(v -> dismiss());
        return rootView;
    }
}
