/*
 * Fills a contact page from the stored AppConfig: title, address, phone, website, email, a logo,
 * and six social media icons. onCreateView inflates the layout and then calls bindContactInfo.
 * Each social icon is hidden when its value is null or empty; otherwise a click passes that value
 * to UiUtils.openLink. If AppConfig.load returns null, the method stops before setting anything,
 * so the text views keep their layout defaults and every icon stays visible with no click
 * listener.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import util.UiUtils;
import app.product2.AppConfig;

public class ContactUsFragment extends BaseFragment {

    /**
     * All views are looked up before the config check, so a null config only skips the binding,
     * not the lookups.
     */
    private void bindContactInfo() {

        PersianTextView titleText = (PersianTextView) rootView.findViewById(R.id.frg_contact_us_txt_title);
        PersianTextView addressText = (PersianTextView) rootView.findViewById(R.id.frg_contact_us_txt_address);
        PersianTextView emailText = (PersianTextView) rootView.findViewById(R.id.frg_contact_us_txt_email);
        PersianTextView phoneText = (PersianTextView) rootView.findViewById(R.id.frg_contact_us_txt_phone);
        PersianTextView webSiteText = (PersianTextView) rootView.findViewById(R.id.frg_contact_us_txt_web_site);
        ImageView logoImage = (ImageView) rootView.findViewById(R.id.frg_contact_us_img_logo);
        ImageView facebookImage = (ImageView) rootView.findViewById(R.id.frg_contact_us_img_social_facebook);
        ImageView twitterImage = (ImageView) rootView.findViewById(R.id.frg_contact_us_img_social_twitter);
        ImageView instagramImage = (ImageView) rootView.findViewById(R.id.frg_contact_us_img_social_instagram);
        ImageView linkedInImage = (ImageView) rootView.findViewById(R.id.frg_contact_us_img_social_linkedin);
        ImageView telegramImage = (ImageView) rootView.findViewById(R.id.frg_contact_us_img_social_telegram);
        ImageView whatsappImage = (ImageView) rootView.findViewById(R.id.frg_contact_us_img_social_whatsapp);

        // The config is read once here, and the click listeners below read its fields when they
        // are clicked.
        AppConfig appConfig = AppConfig.load(context);

        if (appConfig == null) {
            return;
        }

        titleText.setText(appConfig.title);
        addressText.setText(appConfig.address);
        phoneText.setText(appConfig.phone);
        webSiteText.setText(appConfig.website);
        emailText.setText(appConfig.email);

        // Either branch yields a Picasso request that loads into the same ImageView below.
        RequestCreator requestCreator;

        // Ids 586 and 60 always show the bundled logo
        if (appConfig.logo != null && (appConfig.id != 586 && appConfig.id != 60)) {
            // logo is appended unchanged after the trailing slash, so a path that starts with
            // "/" yields a double slash.
            String url = getString(R.string.server_url) + appConfig.logo;
            // The logo is fetched from the server and loaded asynchronously by Picasso.
            requestCreator = Picasso.get().load(url);
        } else {
            // Without a logo path, or for the two excluded ids, the drawable bundled with the app
            // is used.
            requestCreator = Picasso.get().load(R.drawable.ic_logo);
        }

        requestCreator.into(logoImage);

        // An empty value counts as missing, the same as null: the icon is removed from the layout
        // with GONE, not just hidden.
        if (appConfig.facebook == null || appConfig.facebook.equalsIgnoreCase("")) {

            facebookImage.setVisibility(View.GONE);

        } else {

            // appConfig is an effectively final local, so the listener can capture it and read
            // facebook on each click.
            facebookImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.openLink(context, appConfig.facebook);
                }
            });

        }

        // Same rule as facebook: a missing twitter value removes the icon, otherwise a click opens
        // it.
        if (appConfig.twitter == null || appConfig.twitter.equalsIgnoreCase("")) {

            twitterImage.setVisibility(View.GONE);

        } else {

            twitterImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.openLink(context, appConfig.twitter);
                }
            });

        }

        // Same rule for instagram.
        if (appConfig.instagram == null || appConfig.instagram.equalsIgnoreCase("")) {

            instagramImage.setVisibility(View.GONE);

        } else {

            instagramImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.openLink(context, appConfig.instagram);
                }
            });

        }

        // Same rule for linkedin.
        if (appConfig.linkedin == null || appConfig.linkedin.equalsIgnoreCase("")) {

            linkedInImage.setVisibility(View.GONE);

        } else {

            linkedInImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.openLink(context, appConfig.linkedin);
                }
            });

        }

        // Same rule for telegram.
        if (appConfig.telegram == null || appConfig.telegram.equalsIgnoreCase("")) {

            telegramImage.setVisibility(View.GONE);

        } else {

            telegramImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.openLink(context, appConfig.telegram);
                }
            });

        }

        // Same rule for whatsapp.
        if (appConfig.whatsapp == null || appConfig.whatsapp.equalsIgnoreCase("")) {

            whatsappImage.setVisibility(View.GONE);

        } else {

            whatsappImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.openLink(context, appConfig.whatsapp);
                }
            });

        }

    }

    /**
     * Builds the page synchronously: the contact data comes from AppConfig.load, not from a
     * network request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = LayoutInflater.from(context).inflate(R.layout.frg_contact_us, container, false);
        hostActivity.setPageTitle(getString(R.string.page_title_contact_us));

        bindContactInfo();

        return rootView;

    }

}
