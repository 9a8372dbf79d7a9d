/*
 * Dialog listing price-request forms, followed by one free-request row. The form list is cached on
 * the parent fragment through getForms and setForms: onCreateView shows the cached list when there
 * is one, and otherwise loads it, stores it on the parent and then shows it. A tap reports a form
 * id and its title to the parent and closes the dialog; a failed load shows the message and closes
 * it as well.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.afiat.R;

import java.util.ArrayList;
import java.util.List;

import app.product2.PriceRequestForm;
import callback.ResponseCallback;
import model.ApiResponse;
import util.UiUtils;

/**
 * Lets the user choose the form of a new price request: the shop's forms, loaded once and kept
 * by the parent fragment, and a free request (id -1) with only files and text.
 */
public class SpecialListDialog extends DialogFragment {

    public interface SpecialListListener {
        List<PriceRequestForm> getForms();

        void setForms(List<PriceRequestForm> forms);

        void onFormSelected(int formId, String title);
    }

    private SpecialListListener listener;
    private ListView formList;
    private View loader;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        listener = (SpecialListListener) getParentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_special_list, container, false);
        formList = rootView.findViewById(R.id.specialFormList);
        loader = rootView.findViewById(R.id.component_loader_container);
        // A null from getForms means the forms are not loaded yet; an empty list counts as loaded
        // and shows only the free-request row.
        if (listener.getForms() != null) {
            showForms(listener.getForms());
        } else {
            loadForms();
        }
        return rootView;
    }

    private void loadForms() {
        PriceRequestForm.loadAll(getContext(), new ResponseCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (!isAdded()) return;
                listener.setForms((List<PriceRequestForm>) response.data);
                // The list is read back through the listener, so what is shown is exactly what the
                // parent now holds.
                showForms(listener.getForms());
            }

            @Override
            public void onFailure(String message) {
                if (!isAdded()) return;
                UiUtils.showMessage(getContext(), message);
                dismiss();
            }
        });
    }

    private void showForms(final List<PriceRequestForm> forms) {
        loader.setVisibility(View.GONE);
        final List<String> titles = new ArrayList<>();
        for (PriceRequestForm form : forms) {
            titles.add(form.title);
        }
        // The free-request row is always added last, so its position equals forms.size().
        titles.add(getString(R.string.ask_price_free_request));
        formList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles));
        formList.setOnItemClickListener((parent, view, position, id) -> {
            // Positions below forms.size() map to that form's id, and the last row maps to -1.
            // With two forms, a tap on position 2 sends -1 together with the free-request title.
            listener.onFormSelected(position < forms.size() ? forms.get(position).id : -1, titles.get(position));
            dismiss();
        });
    }
}
