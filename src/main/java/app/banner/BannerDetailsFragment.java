/*
 * Collects a banner order's title, count, width, height and description in a form step and passes
 * them to the parent fragment through DetailsListener. onCreate reads the count label and the size
 * flag from the arguments. onViewCreated binds the five inputs and installs text watchers.
 * onResume copies the parent's SizeOption into the size fields and decides which of them are
 * enabled. Title, count and description reach the parent on each keystroke, while width and height
 * reach it only through submit. isValid and submit read the bound views, so they need
 * onViewCreated to have run first.
 */
package app.banner;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;

import app.fragment.BaseFragment;
import app.product.FormStep;
import app.product2.SizeOption;
import util.JsonUtils;
import util.UiUtils;

@SuppressWarnings("unused")
public class BannerDetailsFragment extends BaseFragment implements FormStep {
    /**
     * Argument keys shared by newInstance and onCreate; the first holds the count label and the
     * second the size flag.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * The input views are null until bindViews runs from onViewCreated.
     */
    private PersianText titleText;
    private PersianText countText;
    private PersianText widthText;
    private PersianText heightText;
    private PersianText descriptionText;

    /**
     * Read from the arguments in onCreate, which runs before onViewCreated, so bindViews and
     * onResume see the values.
     */
    private String countLabel;
    private boolean sizeEditable;

    /**
     * Set from the parent fragment in onAttach and cleared in onDetach, so every use checks it for
     * null.
     */
    private DetailsListener listener;

    public BannerDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param countLabel title shown above the count field, or empty for the default.
     * @param sizeEditable when false, the width and height fields stay enabled.
     * @return A new instance of fragment BannerDetailsFragment.
     */
    public static BannerDetailsFragment newInstance(String countLabel, boolean sizeEditable) {
        BannerDetailsFragment fragment = new BannerDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, countLabel);
        args.putBoolean(ARG_PARAM2, sizeEditable);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Looks up the inputs by id and casts them, so the layout inflated in onCreateView must
     * contain views of these types.
     */
    private void bindViews() {
        titleText = (PersianText) rootView.findViewById(R.id.orderTitleExt);
        countText = (PersianText) rootView.findViewById(R.id.orderCountExt);
        widthText = (PersianText) rootView.findViewById(R.id.orderWidthExt);
        heightText = (PersianText) rootView.findViewById(R.id.orderHeightExt);
        descriptionText = (PersianText) rootView.findViewById(R.id.orderDescriptionExt);

        PersianTextView countTitleText = (PersianTextView) rootView.findViewById(R.id.countTitleTxt);
        // A null or empty label falls back to the R.string.number text; for example,
        // newInstance("", true) shows that default title.
        countTitleText.setText((countLabel == null || countLabel.equals("")) ? getString(R.string.number) : countLabel);

        attachListeners();
    }

    /**
     * Only title, count and description get watchers; width and height are sent to the listener
     * only by submit.
     */
    private void attachListeners() {
        titleText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each edit sends the whole current title, not just the changed characters.
                if (listener != null) {
                    listener.setTitle(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        countText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (listener != null) {
                    // The count is parsed with JsonUtils.toInt on every change, so the parent sees
                    // the count as typed so far.
                    listener.setCount(JsonUtils.toInt(charSequence.toString()));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        descriptionText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (listener != null) {
                    listener.setDescription(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The listener comes from getParentFragment(); any other type fails fast with a RuntimeException.
        if (getParentFragment() instanceof DetailsListener) {
            listener = (DetailsListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, countLabel stays null and sizeEditable stays false.
        if (getArguments() != null) {
            countLabel = getArguments().getString(ARG_PARAM1);
            sizeEditable = getArguments().getBoolean(ARG_PARAM2);
        }
    }

    @Override
    public boolean isValid() {
        // Any missing text fails validation at once and shows no message.
        if (titleText.getText() == null ||
                countText.getText() == null ||
                heightText.getText() == null ||
                widthText.getText() == null) {
            return false;
        }

        // Checks run in the order title, count, height, width, and only the first failing one
        // shows its message.
        if (titleText.getText() != null &&
                titleText.getText().toString().equals("")) {
            UiUtils.showMessage(getContext(), getString(R.string.order_title_is_required));
            return false;
        }

        // A count below 1 fails, so 0 or a negative number is rejected.
        if (JsonUtils.toInt(countText.getText().toString()) < 1) {
            UiUtils.showMessage(getContext(), getString(R.string.order_count_is_required));
            return false;
        }

        // The height is rounded up before the check, so 0.5 passes as 1 while 0 and -0.5 fail.
        if (Math.ceil(JsonUtils.toDouble(heightText.getText().toString())) < 1) {
            UiUtils.showMessage(getContext(), getString(R.string.order_size_is_required));
            return false;
        }

        // The width uses the same rule and message as the height.
        if (Math.ceil(JsonUtils.toDouble(widthText.getText().toString())) < 1) {
            UiUtils.showMessage(getContext(), getString(R.string.order_size_is_required));
            return false;
        }

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frg_banner_details, container, false);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener here turns the watchers, onResume and submit into no-ops once the
        // fragment is detached.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, so the size fields are refreshed from the parent's current
        // order each time.
        if (listener != null) {
            SizeOption order = listener.getOrder();

            if (order != null) {
                // A preset order writes its width and height into the fields through
                // String.valueOf, so a width of 2 appears as "2.0".
                if (order.preset) {
                    double width = order.width;
                    double height = order.height;
                    widthText.setText(String.valueOf(width));
                    heightText.setText(String.valueOf(height));
                } else {
                    heightText.setEnabled(true);
                    widthText.setEnabled(true);
                }

                // Later steps override earlier ones: locked disables both fields, but the next two
                // checks can enable them again.
                if (order.locked) {
                    heightText.setEnabled(false);
                    widthText.setEnabled(false);
                }

                // With sizeEditable false from the arguments, the fields end up enabled even when
                // the order is locked.
                if (!sizeEditable) {
                    heightText.setEnabled(true);
                    widthText.setEnabled(true);
                }

                // The parent's isSizeEditable() is checked last, so true from it always leaves
                // both fields enabled.
                if (listener.isSizeEditable()) {
                    heightText.setEnabled(true);
                    widthText.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews();
    }

    @Override
    public void submit() {
        if (listener != null) {
            // Nothing is sent unless title, count, width and height all have text.
            if (titleText.getText() == null ||
                    countText.getText() == null ||
                    widthText.getText() == null ||
                    heightText.getText() == null) {
                UiUtils.showMessage(getContext(), getString(R.string.error_read_fileds));
                return;
            }

            // Title and count are sent again here, even though the watchers already sent them
            // while typing.
            listener.setTitle(titleText.getText().toString());
            listener.setCount(JsonUtils.toInt(countText.getText().toString()));
            listener.setWidth(JsonUtils.toDouble(widthText.getText().toString()));
            listener.setHeight(JsonUtils.toDouble(heightText.getText().toString()));

            // An empty description is not sent, so the parent keeps any value it had before.
            if (descriptionText.getText() != null &&
                    !descriptionText.getText().toString().equals("")) {
                listener.setDescription(descriptionText.getText().toString());
            }
        }
    }

    /**
     * Implemented by the parent fragment; the setters receive form values and the two getters
     * supply the size settings that onResume reads.
     */
    public interface DetailsListener {

        void setTitle(String title);
        void setCount(int count);
        void setWidth(double width);
        void setHeight(double height);
        void setDescription(String description);

        SizeOption getOrder();
        boolean isSizeEditable();
    }
}
