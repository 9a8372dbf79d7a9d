/*
 * Robolectric tests that run the account screens end to end against the inherited test server.
 * They act as a user would, then check both the screen (toasts, visibility, the current page) and
 * the server's tables. Each test picks a shop or logs in first, then starts ActivityMain or
 * ActivitySearchCompany. server.stop() is used to make every later request fail. The private
 * helpers imitate input: type fires a field's focus-loss check, select lays out a spinner so its
 * listener hears the pick, and fillRegisterForm completes the whole register form, including the
 * server's fields under numeric view ids.
 */
package account;

import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afiat.R;
import com.talsatra.app.talsatra.view.activity.ActivityMain;
import com.talsatra.app.talsatra.view.activity.ActivitySearchCompany;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import app.dialog.LoginRegisterDialog;
import app.fragment.LoginFragment;
import app.fragment.RegisterFragment;
import app.main.AppTestCase;
import app.product2.AddressRepository;
import app.product2.SpinnerItem;
import askprice.AskPriceCreateFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account area's jobs: shop search, login, registration, the login/register dialog, the account screens, logout. */
public class AccountJobsTest extends AppTestCase {

    @Test
    public void shopSearchFiltersByStateCityAndName() {
        ActivitySearchCompany search = Robolectric.buildActivity(ActivitySearchCompany.class).setup().get();
        Spinner states = search.findViewById(R.id.activity_search_company_spinner_state);
        Spinner cities = search.findViewById(R.id.activity_search_company_spinner_city);
        RecyclerView shops = search.findViewById(R.id.activity_search_company_recycle);
        TextView summary = search.findViewById(R.id.searchFilterTxt);
        // The search opens with three shops and a filled state spinner, and the filter is used
        // only after both are there.
        waitFor(() -> states.getAdapter() != null && shops.getAdapter().getItemCount() == 3);
        waitForReplies();

        // floatingBtn opens the filter. Picking a state fills and shows the city spinner, whose
        // row 1 must be the expected city before it is picked.
        search.findViewById(R.id.floatingBtn).performClick();
        select(states, 2);
        waitFor(() -> cities.getVisibility() == View.VISIBLE && label(cities, 1).equals("اصفهان"));
        waitForReplies();
        select(cities, 1);
        search.findViewById(R.id.activity_search_ll_btn_search).performClick();
        // State and city together narrow the list to one shop, and the summary reads "state -
        // city".
        waitFor(() -> shops.getAdapter().getItemCount() == 1);
        assertEquals("چاپ و تبلیغات آرمان", rowText(shops, 0));
        assertEquals("اصفهان - اصفهان", summary.getText().toString());

        // Row 0 means no state, so this search goes by the typed name alone and the summary is
        // hidden.
        select(states, 0);
        ((EditText) search.findViewById(R.id.activity_search_company_txt_name)).setText("پارس");
        search.findViewById(R.id.activity_search_ll_btn_search).performClick();
        waitFor(() -> shops.getAdapter().getItemCount() == 1 && rowText(shops, 0).equals("کانون تبلیغاتی پارس"));
        assertEquals(View.GONE, summary.getVisibility());
    }

    @Test
    public void shopSearchWithNothingGivenIsRefused() {
        ActivitySearchCompany search = Robolectric.buildActivity(ActivitySearchCompany.class).setup().get();
        RecyclerView shops = search.findViewById(R.id.activity_search_company_recycle);
        waitFor(() -> shops.getAdapter().getItemCount() == 3);
        // With no name, state or city given, the search is refused with a toast and the progress
        // bar never shows.
        search.findViewById(R.id.activity_search_ll_btn_search).performClick();
        assertEquals(search.getString(R.string.error_no_name_city_state), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, search.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void loginStoresTheSessionAndRefreshesDrawerAndBadges() throws Exception {
        selectShop();
        ActivityMain main = startMain();
        main.findViewById(R.id.drawer_rl_container_drawer_item_login).performClick();
        // The drawer's login item opens LoginFragment as the main page.
        View login = waitForPage(main, LoginFragment.class).getView();
        type(login, R.id.frg_login_txt_username, "ali");
        type(login, R.id.frg_login_txt_password, "1234");
        login.findViewById(R.id.frg_login_btn_submit).performClick();

        // Leaving the login page marks success. The stored token must be the one the server holds
        // for user 1.
        waitFor(() -> !(page(main) instanceof LoginFragment));
        assertEquals(main.getString(R.string.alert_login_done), ShadowToast.getTextOfLatestToast());
        assertEquals(user(1).getString("token"), AddressRepository.load(context).token);
        // The drawer swaps login for logout. The cart badge then shows 2 and the notification icon
        // appears for the logged-in user.
        assertEquals(View.VISIBLE, main.findViewById(R.id.drawer_rl_container_drawer_item_logout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.drawer_rl_container_drawer_item_login).getVisibility());
        waitFor(() -> texts(main.findViewById(R.id.containerCart)).contains("2"));
        waitFor(() -> main.findViewById(R.id.activity_main_toolbar_fl_container_notification).getVisibility() == View.VISIBLE);
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheServersErrorForWrongOnes() {
        selectShop();
        ActivityMain main = startMain();
        main.openLoginFragment();
        View login = waitForPage(main, LoginFragment.class).getView();
        // With both fields empty, both errors are shown, not just the first.
        login.findViewById(R.id.frg_login_btn_submit).performClick();
        assertTrue(ShadowToast.showedToast(main.getString(R.string.error_no_username)));
        assertTrue(ShadowToast.showedToast(main.getString(R.string.error_no_password)));

        type(login, R.id.frg_login_txt_username, "ali");
        type(login, R.id.frg_login_txt_password, "4321");
        login.findViewById(R.id.frg_login_btn_submit).performClick();
        // A wrong password shows the server's own message. Nothing is stored, and the button gets
        // its login label back.
        waitFor(() -> "نام کاربری یا رمز عبور اشتباه است".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AddressRepository.isLoggedIn(context));
        assertEquals(main.getString(R.string.login), ((Button) login.findViewById(R.id.frg_login_btn_submit)).getText().toString());
    }

    @Test
    public void registrationSendsTheServersFormAndOpensMobileActivation() throws Exception {
        selectShop();
        ActivityMain main = startMain();
        main.findViewById(R.id.drawer_rl_container_drawer_item_register).performClick();
        View form = waitForPage(main, RegisterFragment.class).getView();
        // The server's register fields appear as views with numeric ids, and no view has id 3.
        waitFor(() -> form.findViewById(4) != null);
        assertNull(form.findViewById(3));
        TextView office = form.findViewById(4);
        String required = main.getString(R.string.require);
        // Field 4's hint carries the required mark only while the partner box is checked.
        assertFalse(office.getHint().toString().contains(required));
        ((CheckBox) form.findViewById(R.id.frg_register_ch_partner)).setChecked(true);
        assertTrue(office.getHint().toString().contains(required));
        ((CheckBox) form.findViewById(R.id.frg_register_ch_partner)).setChecked(false);
        // The partner box is unchecked again, so field 4 is optional when the form is sent.
        fillRegisterForm(form, "sara", "09120000001");
        form.findViewById(R.id.frg_register_btn_submit).performClick();

        MobileActivationFragment activation = waitForPage(main, MobileActivationFragment.class);
        // The new user row holds the fixed fields and each server field under its view id as key.
        // The date only has to look like year/month/day with a year starting 13 or 14, since it
        // depends on the day the test runs.
        JSONObject user = lastUser();
        assertEquals("sara", user.getString("username"));
        assertEquals("09120000001", user.getString("mobile"));
        assertEquals("3", user.getString("6"));
        assertEquals("1", user.getString("7"));
        assertTrue(user.getString("8"), user.getString("8").matches("1[34]\\d\\d/\\d+/\\d+"));
        assertEquals("2", user.getString("9"));
        assertEquals("خیابان آزادی", user.getString("10"));
        // A new user starts inactive, and the activation page names the mobile number the code
        // went to.
        assertFalse(user.getBoolean("active"));
        assertTrue(((TextView) activation.getView().findViewById(R.id.frg_mobile_activation_txt_code))
                .getHint().toString().contains("09120000001"));
    }

    @Test
    public void registrationRefusesAUsernameTheServerHas() throws Exception {
        selectShop();
        ActivityMain main = startMain();
        main.openRegister();
        View form = waitForPage(main, RegisterFragment.class).getView();
        fillRegisterForm(form, "maryam", "09120000001");
        // Typing the taken username gets a toast as soon as the field is left, before any send.
        waitFor(() -> ShadowToast.showedToast(main.getString(R.string.error_username_used_before)));
        int users = server.table("users").length();
        // Sending anyway is refused again, the page stays, and the users table gains no row.
        form.findViewById(R.id.frg_register_btn_submit).performClick();
        assertEquals(main.getString(R.string.error_username_used_before), ShadowToast.getTextOfLatestToast());
        assertTrue(page(main) instanceof RegisterFragment);
        assertEquals(users, server.table("users").length());
    }

    @Test
    public void mobileActivationWithTheSentCodeActivatesAndOpensLogin() throws Exception {
        selectShop();
        ContentValues values = new ContentValues();
        values.put("name", "سارا");
        values.put("username", "sara");
        values.put("password", "sara1");
        values.put("mobile", "09120000001");
        // The user is registered directly through AddressRepository, so only the activation screen
        // is driven through the UI.
        assertTrue(call(cb -> AddressRepository.register(values, context, cb)).success);
        ActivityMain main = startMain();
        main.openMobileActivation("09120000001");
        View activation = waitForPage(main, MobileActivationFragment.class).getView();

        // A wrong code gets the server's message. The code stored on the new user's row then
        // activates the account and opens login.
        type(activation, R.id.frg_mobile_activation_txt_code, "1");
        activation.findViewById(R.id.frg_mobile_activation_btn_submit).performClick();
        waitFor(() -> "کد فعال سازی اشتباه است".equals(ShadowToast.getTextOfLatestToast()));

        type(activation, R.id.frg_mobile_activation_txt_code, lastUser().getString("activation_code"));
        activation.findViewById(R.id.frg_mobile_activation_btn_submit).performClick();
        waitForPage(main, LoginFragment.class);
        assertEquals(main.getString(R.string.alert_activation_done), ShadowToast.getTextOfLatestToast());
        assertTrue(lastUser().getBoolean("active"));
    }

    @Test
    public void dialogLoginTabLogsInAndLetsThePriceRequestGoOn() throws Exception {
        selectShop();
        ActivityMain main = startMain();
        // The price request is held back by the login dialog, and logging in on its first tab
        // closes the dialog.
        LoginRegisterDialog dialog = askPriceLoggedOut(main);

        View login = tab(dialog, 0);
        type(login, R.id.frg_login_txt_username, "ali");
        type(login, R.id.frg_login_txt_password, "1234");
        login.findViewById(R.id.frg_login_btn_submit).performClick();

        waitFor(() -> dialog.getDialog() == null);
        assertTrue(ShadowToast.showedToast(main.getString(R.string.alert_login_done)));
        assertTrue(AddressRepository.isLoggedIn(context));
        assertEquals(View.VISIBLE, main.findViewById(R.id.drawer_rl_container_drawer_item_logout).getVisibility());
        // After login, the held-back request reaches the server and brings the askprices table to
        // two rows.
        waitFor(() -> askPrices() == 2);
    }

    @Test
    public void dialogRegisterTabRegistersLogsTheNewUserInAndLetsThePriceRequestGoOn() throws Exception {
        selectShop();
        ActivityMain main = startMain();
        LoginRegisterDialog dialog = askPriceLoggedOut(main);

        ((ViewPager) dialog.getView().findViewById(R.id.pager)).setCurrentItem(1);
        waitFor(() -> tab(dialog, 1) != null);
        View form = tab(dialog, 1);
        fillRegisterForm(form, "sara", "09120000001");
        form.findViewById(R.id.frg_register_btn_submit).performClick();

        // Registering in the dialog also logs the new user in: the stored session id is the new
        // row's id.
        waitFor(() -> AddressRepository.isLoggedIn(context) && dialog.getDialog() == null);
        assertEquals("sara", lastUser().getString("username"));
        assertEquals(lastUser().getInt("id"), AddressRepository.load(context).id);
        waitFor(() -> askPrices() == 2);
    }

    @Test
    public void forgotPasswordSendsACodeAndRecoverySetsTheNewPassword() throws Exception {
        selectShop();
        ActivityMain main = startMain();
        main.openLoginFragment();
        // The login page's forget-password link opens ForgotPasswordFragment.
        waitForPage(main, LoginFragment.class).getView().findViewById(R.id.forgetPass).performClick();
        View forgot = waitForPage(main, ForgotPasswordFragment.class).getView();
        type(forgot, R.id.frg_forgot_password_txt_username, "09121234567");
        forgot.findViewById(R.id.frg_forgot_password_btn_submit).performClick();

        // The recovery page names the number the code was sent to, and the code typed is the one
        // on user 1's server row.
        View recovery = waitForPage(main, PasswordRecoveryFragment.class).getView();
        assertTrue(((TextView) recovery.findViewById(R.id.frg_password_recovery_txt_code)).getHint().toString()
                .contains("09121234567"));
        type(recovery, R.id.frg_password_recovery_txt_code, user(1).getString("recovery_code"));
        type(recovery, R.id.frg_password_recovery_txt_password, "4321");
        recovery.findViewById(R.id.frg_password_recovery_btn_submit).performClick();

        waitForPage(main, LoginFragment.class);
        assertEquals(main.getString(R.string.alert_password_changed), ShadowToast.getTextOfLatestToast());
        assertEquals("4321", user(1).getString("password"));
    }

    @Test
    public void changePasswordNeedsTheCurrentOneAndSetsTheNewOne() throws Exception {
        login("ali", "1234");
        ActivityMain main = startMain();
        main.findViewById(R.id.drawer_rl_container_drawer_item_dashboard).performClick();
        waitForPage(main, dashboard.DashboardFragment.class).getView().findViewById(R.id.frg_dashboard_btn_change_password).performClick();
        View change = waitForPage(main, ChangePasswordFragment.class).getView();
        // A wrong current password gets the server's message and leaves the stored password
        // unchanged.
        type(change, R.id.frg_change_password_txt_password, "0000");
        type(change, R.id.frg_change_password_txt_new_password, "4321");
        change.findViewById(R.id.frg_change_password_btn_submit).performClick();
        waitFor(() -> "رمز عبور فعلی اشتباه است".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1234", user(1).getString("password"));

        type(change, R.id.frg_change_password_txt_password, "1234");
        change.findViewById(R.id.frg_change_password_btn_submit).performClick();
        waitFor(() -> !(page(main) instanceof ChangePasswordFragment));
        assertEquals(main.getString(R.string.alert_password_changed), ShadowToast.getTextOfLatestToast());
        assertEquals("4321", user(1).getString("password"));
    }

    @Test
    public void logoutFromTheDrawerEndsTheSessionOnTheServerAndInTheApp() throws Exception {
        login("ali", "1234");
        ActivityMain main = startMain();
        main.findViewById(R.id.drawer_rl_container_drawer_item_logout).performClick();
        // The local session is cleared at once and the shop search opens. The server drops the
        // token later, so only that check waits.
        assertFalse(AddressRepository.isLoggedIn(context));
        assertEquals(ActivitySearchCompany.class.getName(), nextActivity(main).getComponent().getClassName());
        waitFor(() -> !user(1).has("token"));
    }

    @Test
    public void shopSearchAndSelectionSayWhenTheNetworkFails() {
        ActivitySearchCompany search = Robolectric.buildActivity(ActivitySearchCompany.class).setup().get();
        RecyclerView shops = search.findViewById(R.id.activity_search_company_recycle);
        waitFor(() -> shops.getAdapter().getItemCount() == 3);
        waitForReplies();
        // With the server down, a search and a shop pick must each end in a toast with every
        // loader hidden.
        server.stop();
        ((EditText) search.findViewById(R.id.activity_search_company_txt_name)).setText("پارس");
        search.findViewById(R.id.activity_search_ll_btn_search).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(View.GONE, search.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.component_loader_container).getVisibility());

        ShadowToast.reset();
        clickRow(shops, 0);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(View.GONE, search.findViewById(R.id.component_loader_container).getVisibility());
        // The failed pick leaves the search screen open.
        assertFalse(search.isFinishing());
    }

    @Test
    public void loginPageAndDialogSayWhenTheNetworkFailsAndClosingTheDialogIsNoLogin() throws Exception {
        selectShop();
        ActivityMain main = startMain();
        LoginRegisterDialog dialog = askPriceLoggedOut(main);
        View tab = tab(dialog, 0);
        type(tab, R.id.frg_login_txt_username, "ali");
        type(tab, R.id.frg_login_txt_password, "1234");
        // Login in the dialog fails with a toast and its loader hidden.
        server.stop();
        tab.findViewById(R.id.frg_login_btn_submit).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.component_loader_container).getVisibility());
        boolean[] told = {false};
        // A listener set after the failure must not hear success when the dialog is merely
        // dismissed.
        dialog.setListener(new callback.ResponseCallback() {
            @Override
            public void onSuccess(model.ApiResponse response) {
                told[0] = true;
            }
        });
        dialog.dismiss();
        waitFor(() -> dialog.getDialog() == null);
        assertFalse(told[0]);

        ShadowToast.reset();
        main.openLoginFragment();
        View login = waitForPage(main, LoginFragment.class).getView();
        type(login, R.id.frg_login_txt_username, "ali");
        type(login, R.id.frg_login_txt_password, "1234");
        Button submit = login.findViewById(R.id.frg_login_btn_submit);
        // On the login page, the failed send restores the button's label and leaves it clickable
        // for another try.
        submit.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.login), submit.getText().toString());
        assertTrue(submit.hasOnClickListeners());
    }

    /** An optional national code, valid and kept through a partner toggle, lets the form go; the dialog's tab leaves it empty. */
    @Test
    public void registrationRefusesMalformedMobileAndEmailAndSaysWhenTheNetworkFails() throws Exception {
        // An optional extra field with id 11 is added to the server's register fields before the
        // shop is picked, so the form builds a view for it.
        server.table("register_fields").put(new JSONObject().put("company_id", 1).put("id", 11)
                .put("description", "").put("required", false).put("partner_required", false));
        selectShop();
        ActivityMain main = startMain();
        main.openRegister();
        View page = waitForPage(main, RegisterFragment.class).getView();
        checkRegisterForm(page, () -> {
            type(page, 11, "0012345678");
            CheckBox partner = page.findViewById(R.id.frg_register_ch_partner);
            partner.setChecked(true);
            partner.setChecked(false);
        });
    }

    @Test
    public void dialogRegistrationRefusesMalformedMobileAndEmailAndSaysWhenTheNetworkFails() throws Exception {
        // The same extra field is added here, though the dialog's tab sends it empty.
        server.table("register_fields").put(new JSONObject().put("company_id", 1).put("id", 11)
                .put("description", "").put("required", false).put("partner_required", false));
        selectShop();
        LoginRegisterDialog dialog = askPriceLoggedOut(startMain());
        ((ViewPager) dialog.getView().findViewById(R.id.pager)).setCurrentItem(1);
        waitFor(() -> tab(dialog, 1) != null);
        checkRegisterForm(tab(dialog, 1), () -> { });
    }

    /** Refuses a short mobile, then a malformed email; then, the network down, sends and gets the button back. */
    private void checkRegisterForm(View form, Runnable beforeSend) throws Exception {
        // The users count is taken first, to prove later that no refused send created a row.
        int users = server.table("users").length();
        // A four-digit mobile is refused with a toast before anything is sent.
        fillRegisterForm(form, "sara", "0912");
        Button submit = form.findViewById(R.id.frg_register_btn_submit);
        submit.performClick();
        assertEquals(context.getString(R.string.error_mobile_invalid), ShadowToast.getTextOfLatestToast());
        type(form, R.id.frg_register_txt_mobile, "09120000001");
        waitForReplies();
        // An email without a domain is refused the same way. Once cleared, the email no longer
        // blocks sending.
        type(form, R.id.frg_register_txt_email, "sara@");
        submit.performClick();
        assertEquals(context.getString(R.string.error_email_invalid), ShadowToast.getTextOfLatestToast());
        type(form, R.id.frg_register_txt_email, "");
        beforeSend.run();
        assertEquals(users, server.table("users").length());
        // With the server stopped, the send fails, and the submit button must show its register
        // label again and still have its listener.
        server.stop();
        ShadowToast.reset();
        submit.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.register), submit.getText().toString());
        assertTrue(submit.hasOnClickListeners());
    }

    /** Fills the register form as the user does: the fixed fields, the server's fields and the law box. */
    private void fillRegisterForm(View form, String username, String mobile) {
        // Waits until the form has view 1000 and spinner 9 offers more than one row.
        waitFor(() -> form.findViewById(1000) != null && adapterCount(form.findViewById(9)) > 1);
        type(form, R.id.frg_register_txt_name, "سارا محمدی");
        type(form, R.id.frg_register_txt_username, username);
        type(form, R.id.frg_register_txt_mobile, mobile);
        type(form, R.id.frg_register_txt_password, "sara1");
        type(form, R.id.frg_register_txt_password_confirm, "sara1");
        type(form, 4, "دفتر مرکزی");
        select(form.findViewById(6), 2);
        Spinner city = form.findViewById(7);
        // The province spinner has no id of its own; it is the second child of the city spinner's
        // parent.
        Spinner province = (Spinner) ((ViewGroup) city.getParent()).getChildAt(1);
        waitFor(() -> adapterCount(province) > 1);
        // The placeholder's own pick (the first layout's) and its empty city list come first.
        select(province, 0);
        waitForReplies();
        select(province, 1);
        waitForReplies();
        // Picking a province loads its cities, so the city pick waits for them.
        waitFor(() -> adapterCount(city) > 0);
        select(city, 0);
        type(form, 10, "خیابان آزادی");
        select(form.findViewById(9), 2);
        // The date button is found by its label, and OK on the picker fills field 8.
        findButton(form, context.getString(R.string.select_date)).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ((TextView) form.findViewById(8)).length() > 0);
        waitForReplies();
        // View 1000 is clicked last, as a user ticks the law box just before sending.
        form.findViewById(1000).performClick();
    }

    /** Sends a price request while logged out, as the ask-price list's form opens it: the dialog it shows. */
    private static LoginRegisterDialog askPriceLoggedOut(ActivityMain main) {
        // Opens the price request form for item 2, waits until its options are built, then submits
        // while logged out.
        main.openAskPriceCreate(2, "استعلام چاپ جعبه");
        View page = waitForPage(main, AskPriceCreateFragment.class).getView();
        waitFor(() -> ((ViewGroup) page.findViewById(R.id.frg_special_ll_container_options)).getChildCount() > 0);
        page.findViewById(R.id.frg_ask_price_create_btn_submit).performClick();
        // The dialog is found by its fragment tag, and its first tab is waited for so callers can
        // type into it at once.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("dialog_login") != null);
        LoginRegisterDialog dialog = (LoginRegisterDialog) main.getSupportFragmentManager().findFragmentByTag("dialog_login");
        waitFor(() -> tab(dialog, 0) != null);
        return dialog;
    }

    private int askPrices() {
        try {
            // The table read's checked exception becomes an AssertionError, so callers, lambdas
            // included, need no throws clause.
            return server.table("askprices").length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The tab's view, letting frames run (the dialog's pager makes its pages when laid out). */
    private static View tab(LoginRegisterDialog dialog, int position) {
        // Advancing the main looper 20 ms lets the pager lay out and create its pages. A null
        // result means the tab does not exist yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        List<Fragment> tabs = dialog.getChildFragmentManager().getFragments();
        return tabs.size() > position ? tabs.get(position).getView() : null;
    }

    /** Types into a field and leaves it, as the user does, so that its focus-loss check runs. */
    private static void type(View root, int id, String text) {
        EditText field = root.findViewById(id);
        field.setText(text);
        // Only fields with a focus listener get the imitated focus loss, and hasFocus false is
        // what triggers their checks.
        if (field.getOnFocusChangeListener() != null) {
            field.getOnFocusChangeListener().onFocusChange(field, false);
        }
        waitFor(() -> true);
    }

    /** Chooses a row of a spinner and lays it out, which tells its listener as a tap does. */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // An exact 500 x 100 size makes measure and layout run even though the spinner is not on
        // screen. Layout is where the new selection is reported.
        spinner.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        spinner.layout(0, 0, 500, 100);
        waitFor(() -> true);
    }

    private static int adapterCount(AdapterView<?> view) {
        // A null view or adapter counts as 0, so waits can poll before the view or its data
        // exists.
        return view == null || view.getAdapter() == null ? 0 : view.getAdapter().getCount();
    }

    private static String label(Spinner spinner, int position) {
        // An empty label for a row that is not loaded yet makes the wait fail quietly instead of
        // throwing.
        return adapterCount(spinner) > position ? ((SpinnerItem) spinner.getAdapter().getItem(position)).label : "";
    }

    private static String rowText(RecyclerView list, int position) {
        // The list is laid out first so the row's view holder exists, and the first text in the
        // row is taken.
        layOut(list);
        return texts(list.findViewHolderForAdapterPosition(position).itemView).get(0);
    }

    private static Button findButton(View root, String text) {
        // Depth-first search by exact label: the first match wins, and null means no button has
        // that text.
        if (root instanceof Button && ((Button) root).getText().toString().equals(text)) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private JSONObject user(int id) {
        try {
            // Wrapped like askPrices, so it can be called inside wait conditions such as the
            // logout check.
            return server.find("users", id);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private JSONObject lastUser() throws Exception {
        JSONArray users = server.table("users");
        // The newest row, the user just registered. This throws if the table is empty.
        return users.getJSONObject(users.length() - 1);
    }
}
