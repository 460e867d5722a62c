/*
 * Drives the sign-up, login, forgot-password and main screens end to end through Robolectric,
 * against the backend that AppTest starts. Each test builds real activities, types into their
 * fields and clicks through AppTest.click, which idles the main looper so the inline background
 * requests deliver their answers. It then checks the started intent, whether the screen is
 * finishing, and the toast, alert dialog or stored preferences. Users are created directly over
 * HTTP with newAdmin and addUser, each with a fresh random mobile, so repeated runs do not collide
 * on registration. assertMenu checks which drawer items a role sees and that each one opens its
 * fragment.
 */
package com.evrito.fiber.parameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.evrito.fiber.parameter.Activity.FotgotPasswordActivity;
import com.evrito.fiber.parameter.Activity.LoginActivity;
import com.evrito.fiber.parameter.Activity.MainActivity;
import com.evrito.fiber.parameter.Activity.SignUpActivity;
import com.evrito.fiber.parameter.Fragment.AdminDashboardFragment;
import com.evrito.fiber.parameter.Fragment.AdvancePay.AdvancePayTabsHelper;
import com.evrito.fiber.parameter.Fragment.Attendance.MyAttendanceFragment;
import com.evrito.fiber.parameter.Fragment.Attendance.UserAttendanceTabs;
import com.evrito.fiber.parameter.Fragment.DashboadFragment;
import com.evrito.fiber.parameter.Fragment.Expenses.AddExpenseFragment;
import com.evrito.fiber.parameter.Fragment.Expenses.UserExpenseTabs;
import com.evrito.fiber.parameter.Fragment.ManagerFragment;
import com.evrito.fiber.parameter.Fragment.RouteReport.RouteWorkReportFragment;
import com.evrito.fiber.parameter.Fragment.SuperVisorFragment;
import com.evrito.fiber.parameter.Fragment.Transaction.UserTransactionsTabs;
import com.evrito.fiber.parameter.Fragment.fragment_Notification;
import com.evrito.fiber.parameter.Utils.StorePrefs;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/** Jobs 1-4: sign up, log in, forgot password, the main screen by role. */
public class AccessTest extends AppTest {

    @Test
    public void launcherWithoutSessionOpensLoginWithItsFonts() {
        // With no session stored, MainActivity starts LoginActivity during setup and finishes
        // itself. The intent it started is then reused to build the login screen, so the font
        // check runs on the screen the launcher actually opened.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // Only checks that some typeface is set on the register button.
        assertNotNull(((TextView) login.findViewById(R.id.button_register)).getTypeface());
    }

    /**
     * Builds a sign-up form that passes validation apart from what the caller varies: role at
     * position 3, the given name and mobile, and matching passwords "secret1". The caller still
     * has to click btnSubmit itself.
     */
    private SignUpActivity fillSignUp(String name, String mobile) {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // The role count is read only after idling, so anything the screen posted to the main
        // looper while starting has already run.
        idle();
        Spinner roles = signUp.findViewById(R.id.spinSelect);
        assertEquals("Select Role + the five roles", 6, roles.getCount());
        // Position 0 is the "Select Role" entry, so index 3 becomes role_id "3". The login check
        // in signUpRegistersOnceAndLogsIn confirms this.
        roles.setSelection(3);
        // Lets the spinner's selection callback, which is posted to the looper, run before the
        // text fields are filled.
        idle();
        ((TextView) signUp.findViewById(R.id.ediName)).setText(name);
        ((TextView) signUp.findViewById(R.id.ediMobile)).setText(mobile);
        ((TextView) signUp.findViewById(R.id.ediPassword)).setText("secret1");
        ((TextView) signUp.findViewById(R.id.ediConfPassword)).setText("secret1");
        return signUp;
    }

    @Test
    public void signUpRegistersOnceAndLogsIn() throws Exception {
        String mobile = newMobile();
        SignUpActivity signUp = fillSignUp("Asha", mobile);
        // A valid form finishes the screen. The login call right after proves the backend stored
        // the user with the role picked in the spinner.
        click(signUp.getWindow().getDecorView(), R.id.btnSignUp);
        assertTrue(signUp.isFinishing());
        assertEquals("3", post("login", "email", mobile, "password", "secret1").getJSONObject("data").getString("role_id"));

        // The same mobile a second time is refused: the screen stays open and shows a toast
        // instead of finishing.
        SignUpActivity again = fillSignUp("Asha again", mobile);
        click(again.getWindow().getDecorView(), R.id.btnSignUp);
        assertFalse(again.isFinishing());
        assertTrue(ShadowToast.showedToast("Mobile number is already registered"));

        // A fresh mobile isolates the empty-name case. The rejection comes as an alert dialog, not
        // a toast, and the screen stays open.
        SignUpActivity noName = fillSignUp("", newMobile());
        click(noName.getWindow().getDecorView(), R.id.btnSignUp);
        assertEquals("name is required!", alertText());
        assertFalse(noName.isFinishing());
    }

    @Test
    public void logInStoresTheSessionAndOpensMain() throws Exception {
        User admin = newAdmin("Ravi");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        ((TextView) login.findViewById(R.id.ediMobile)).setText(admin.mobile);
        ((TextView) login.findViewById(R.id.ediPassword)).setText("wrong-password");
        // A wrong password starts nothing, shows the backend's message as a toast, and leaves the
        // login button visible so the user can retry.
        click(root, R.id.login_button);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_button).getVisibility());

        ((TextView) login.findViewById(R.id.ediPassword)).setText(admin.password);
        // With the right password, MainActivity opens and the login screen finishes. The session
        // is written to StorePrefs: the id, name, role_id "1" for an admin, contact number, a
        // non-empty token, and an image URL under the backend's base URL.
        click(root, R.id.login_button);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(admin.id, StorePrefs.getDefaults("id", login));
        assertEquals("Ravi", StorePrefs.getDefaults("name", login));
        assertEquals("1", StorePrefs.getDefaults("role_id", login));
        assertEquals(admin.mobile, StorePrefs.getDefaults("contact_no", login));
        assertFalse(StorePrefs.getDefaults("token", login).isEmpty());
        assertTrue(StorePrefs.getDefaults("img_url", login).startsWith(BASE));

        // Submitting an empty form is caught before any request, with an alert naming the mobile
        // field.
        LoginActivity empty = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(empty.getWindow().getDecorView(), R.id.login_button);
        assertEquals("Mobile No  is required!", alertText());
    }

    /**
     * Types the number and submits. The screen is returned so the caller can check whether it
     * finished.
     */
    private FotgotPasswordActivity forgot(String mobile) {
        FotgotPasswordActivity forgot = Robolectric.buildActivity(FotgotPasswordActivity.class).setup().get();
        ((TextView) forgot.findViewById(R.id.ediMobileNo)).setText(mobile);
        click(forgot.getWindow().getDecorView(), R.id.btnSubmit);
        return forgot;
    }

    @Test
    public void forgotPasswordAnswersOnlyKnownNumbers() throws Exception {
        User admin = newAdmin("Meera");
        // A registered number is answered and the screen closes.
        assertTrue(forgot(admin.mobile).isFinishing());

        // A well-formed but unregistered number keeps the screen open and shows the backend's
        // toast.
        assertFalse(forgot(newMobile()).isFinishing());
        assertEquals("Mobile number is not registered", ShadowToast.getTextOfLatestToast());

        // Five digits fail the local check before any request. newMobile always yields ten digits:
        // "9" followed by a value from 100000000 to 999999999.
        assertFalse(forgot("98765").isFinishing());
        assertEquals("please enter valid mobile number.!", alertText());
    }

    /**
     * Two passes over the drawer. First, every item must be visible exactly when it is a key of
     * expected or is the logout item, and the item title labels any failure. Second, the entries
     * are opened in insertion order, which is why callers pass a LinkedHashMap.
     */
    private static void assertMenu(MainActivity main, Map<Integer, Class<? extends Fragment>> expected) {
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            int id = menu.getItem(i).getItemId();
            boolean logout = id == R.id.nav_logout;
            assertEquals(menu.getItem(i).getTitle().toString(), expected.containsKey(id) || logout, menu.getItem(i).isVisible());
        }
        // each visible item opens its screen; opening the item of the screen shown keeps it
        for (Map.Entry<Integer, Class<? extends Fragment>> item : expected.entrySet()) {
            // Fragment swaps are delayed on the main looper, so shown() is read only after idling.
            menu.performIdentifierAction(item.getKey(), 0);
            idle();
            assertEquals(item.getValue(), shown(main).getClass());
        }
    }

    @Test
    public void mainShowsEachRolesMenuAndFirstScreen() throws Exception {
        // An admin lands on AdminDashboardFragment and sees seven items besides logout.
        User admin = newAdmin("Kiran");
        MainActivity main = logIn(admin);
        assertEquals(AdminDashboardFragment.class, shown(main).getClass());
        Map<Integer, Class<? extends Fragment>> items = new LinkedHashMap<>();
        items.put(R.id.nav_UserAttendance, UserAttendanceTabs.class);
        items.put(R.id.nav_EmpExpense, UserExpenseTabs.class);
        items.put(R.id.nav_ManagerList, ManagerFragment.class);
        items.put(R.id.nav_Advance, AdvancePayTabsHelper.class);
        items.put(R.id.nav_RouteReport, RouteWorkReportFragment.class);
        items.put(R.id.nav_transactions, UserTransactionsTabs.class);
        items.put(R.id.nav_AdminDashboard, AdminDashboardFragment.class);
        assertMenu(main, items);

        // A manager (role "3") on route "1" lands on DashboadFragment and sees nine items,
        // including adding expenses and their own attendance.
        User manager = addUser(admin, "3", "Manoj", "", "", "1");
        main = logIn(manager);
        assertEquals(DashboadFragment.class, shown(main).getClass());
        items.clear();
        items.put(R.id.nav_addExpense, AddExpenseFragment.class);
        items.put(R.id.nav_myAttendance, MyAttendanceFragment.class);
        items.put(R.id.nav_UserAttendance, UserAttendanceTabs.class);
        items.put(R.id.nav_EmpList, SuperVisorFragment.class);
        items.put(R.id.nav_EmpExpense, UserExpenseTabs.class);
        items.put(R.id.nav_Advance, AdvancePayTabsHelper.class);
        items.put(R.id.nav_RouteReport, RouteWorkReportFragment.class);
        items.put(R.id.nav_transactions, UserTransactionsTabs.class);
        items.put(R.id.nav_home, DashboadFragment.class);
        assertMenu(main, items);

        // A supervisor (role "4") under that manager gets six items. Staff attendance comes from
        // nav_emp_attendance here, not nav_UserAttendance, yet it opens the same
        // UserAttendanceTabs.
        User supervisor = addUser(admin, "4", "Sunil", manager.id, "", "1");
        main = logIn(supervisor);
        assertEquals(DashboadFragment.class, shown(main).getClass());
        items.clear();
        items.put(R.id.nav_addExpense, AddExpenseFragment.class);
        items.put(R.id.nav_myAttendance, MyAttendanceFragment.class);
        items.put(R.id.nav_emp_attendance, UserAttendanceTabs.class);
        items.put(R.id.nav_RouteReport, RouteWorkReportFragment.class);
        items.put(R.id.nav_transactions, UserTransactionsTabs.class);
        items.put(R.id.nav_home, DashboadFragment.class);
        assertMenu(main, items);

        // An employee (role "5") under both users, with no routes, starts on MyAttendanceFragment.
        // That and logout are the only visible items.
        main = logIn(addUser(admin, "5", "Esha", manager.id, supervisor.id, ""));
        assertEquals(MyAttendanceFragment.class, shown(main).getClass());
        items.clear();
        items.put(R.id.nav_myAttendance, MyAttendanceFragment.class);
        assertMenu(main, items);
    }

    @Test
    public void backReturnsHomeThenAsksAndLogoutClearsTheSession() throws Exception {
        User admin = newAdmin("Leela");
        MainActivity main = logIn(addUser(admin, "3", "Mohan", "", "", "2"));
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Leaves the home screen so the first back press has somewhere to return to.
        menu.performIdentifierAction(R.id.nav_myAttendance, 0);
        idle();
        main.onBackPressed();
        idle();
        assertEquals(DashboadFragment.class, shown(main).getClass());
        // On the home screen, back asks for confirmation in a dialog instead of closing.
        main.onBackPressed();
        assertEquals("Are you sure you want to leave this application?", alertText());

        menu.performIdentifierAction(R.id.nav_logout, 0);
        idle();
        assertEquals("Are you sure you want to logout?", alertText());
        // button1 is the dialog's positive button. Confirming clears role_id to "", opens
        // LoginActivity and finishes main.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
        assertEquals("", StorePrefs.getDefaults("role_id", main));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void startedWithExtrasMainOpensTheNotifications() throws Exception {
        // The login stores the session that the second MainActivity, started below, reads.
        logIn(newAdmin("Nita"));
        // A "title" extra, as on an intent from a tapped notification, makes MainActivity open
        // fragment_Notification instead of its role's first screen.
        Intent tapped = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("title", "Route closed");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tapped).setup();
        idle();
        assertEquals(fragment_Notification.class, shown(controller.get()).getClass());
        // mDrawer is a static field of MainActivity, read here after the new activity's setup.
        assertFalse(MainActivity.mDrawer.isDrawerOpen(GravityCompat.START));
    }
}
