/*
 * Exercises the admin's route budget home, the manager and supervisor expense homes, the staff
 * lists that lead from managers to supervisors to employees, and the add-user form under
 * Robolectric. Each test first creates users and expenses through post calls, then logs in and
 * reads screens row by row with the helpers here. Those helpers lay the RecyclerView out large
 * enough that every row gets a view holder. The search helpers type into the SearchView and close
 * it with two taps, and the form helpers pick spinner items by text and tick route check boxes by
 * row. Several tests also log in or query through post to confirm what a form saved.
 */
package com.evrito.fiber.parameter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evrito.fiber.parameter.Activity.MainActivity;
import com.evrito.fiber.parameter.Fragment.AddNewUserFragment;
import com.evrito.fiber.parameter.Fragment.AdminDashboardFragment;
import com.evrito.fiber.parameter.Fragment.DashboadFragment;
import com.evrito.fiber.parameter.Fragment.EmployeeFragment;
import com.evrito.fiber.parameter.Fragment.ManagerFragment;
import com.evrito.fiber.parameter.Fragment.SuperVisorFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Jobs 5-8: admin home, manager/supervisor home, staff lists, add user. */
public class StaffTest extends AppTest {

    /** An expense of the user, set to status 1 (approved) or 2 (declined) by the admin, or left pending. */
    private static void expense(User user, User admin, String typeId, String amount, String routeId, String status) throws Exception {
        // The expense description is sent empty.
        post("add-expense", "user_id", user.id, "exp_id", typeId, "amount", amount, "route_id", routeId, "descs", "");
        JSONArray mine = post("expense", "user_id", user.id).getJSONArray("data");
        // Takes the last entry of the user's expense list as the one just added, so it relies on
        // new entries coming last.
        String id = mine.getJSONObject(mine.length() - 1).getString("id");
        // Status "0" leaves the expense pending; any other status is sent to expense-approve on
        // behalf of the admin.
        if (!status.equals("0")) post("expense-approve", "user_id", admin.id, "id", id, "status", status, "reason", "");
    }

    private static RecyclerView rows(View root) {
        // Lays the list out at 1080 by 20000 pixels so that rows up to that height get holders,
        // and returns the list for callers that need its adapter.
        RecyclerView list = root.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private static View row(View root, int i) {
        // Lays the list out again on each call, so a row read after a filter or reload matches the
        // current adapter.
        return rows(root).findViewHolderForAdapterPosition(i).itemView;
    }

    /** The tvName of each row shown. */
    private static List<String> names(Fragment screen) {
        // Loops over the adapter count, so the names follow adapter order and an empty list gives
        // an empty result.
        List<String> names = new ArrayList<>();
        RecyclerView list = rows(screen.getView());
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) names.add(text(row(screen.getView(), i), R.id.tvName));
        return names;
    }

    private static View rowNamed(Fragment screen, String name) {
        // indexOf gives -1 for an absent name, and findViewHolderForAdapterPosition(-1) returns
        // null, so a missing name fails with a NullPointerException.
        return row(screen.getView(), names(screen).indexOf(name));
    }

    private static void search(Fragment screen, String query) {
        SearchView search = screen.getView().findViewById(R.id.searchView);
        // The field is expanded first; setQuery with submit set to true delivers the text to the
        // listener as a submitted search.
        search.setIconified(false);
        search.setQuery(query, true);
        idle();
    }

    /** The search field's close button: the first tap clears the text, the second closes it. */
    private static void closeSearch(Fragment screen) {
        View close = screen.getView().findViewById(R.id.searchView).findViewById(R.id.search_close_btn);
        close.performClick();
        close.performClick();
        idle();
    }

    /**
     * Picks an item by its text; with duplicates the last match wins, and with no match the
     * selection stays as it was.
     */
    private static void select(View form, int spinnerId, String item) {
        Spinner spinner = form.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) if (spinner.getItemAtPosition(i).equals(item)) spinner.setSelection(i);
        idle();
    }

    private static void checkRoute(View form, int i) {
        // Clicks the check box itself, so each call toggles it: two calls on the same row leave it
        // unticked.
        row(form, i).findViewById(R.id.checkBox).performClick();
    }

    /**
     * Every user made here gets the password secret1, which logsIn sends back.
     */
    private static void fill(View form, String name, String email, String mobile) {
        ((TextView) form.findViewById(R.id.ediName)).setText(name);
        ((TextView) form.findViewById(R.id.ediEmail)).setText(email);
        ((TextView) form.findViewById(R.id.ediMobile)).setText(mobile);
        ((TextView) form.findViewById(R.id.ediPassword)).setText("secret1");
    }

    private static String routeTotal(User admin, String routeId, String key) throws Exception {
        // Searches the admin's route-report data for the route id and returns one field as a
        // string; an absent id fails the test.
        JSONArray report = post("route-report", "user_id", admin.id).getJSONArray("data");
        for (int i = 0; i < report.length(); i++)
            if (report.getJSONObject(i).getString("id").equals(routeId)) return report.getJSONObject(i).getString(key);
        throw new AssertionError("no route " + routeId);
    }

    @Test
    public void adminHomeShowsEachRoutesBudgetApprovedSpendAndRemainder() throws Exception {
        User admin = newAdmin("Anil");
        User manager = addUser(admin, "3", "Mira", "", "", "1, 2");
        // The expected spend is the route's total before these expenses plus the one approved
        // amount; for example, a prior total of 0 gives 1200.50. The pending 300 and the declined
        // 999 do not count.
        BigDecimal spent = new BigDecimal(routeTotal(admin, "1", "total_expense")).add(new BigDecimal("1200.50"));
        // Route 2 gets no new expenses, so its shown total must equal the value read now.
        String otherRoute = routeTotal(admin, "2", "total_expense");
        expense(manager, admin, "1", "1200.50", "1", "1");
        // Status 0 leaves this expense pending and status 2 declines the next one.
        expense(manager, admin, "2", "300", "1", "0");
        expense(manager, admin, "3", "999", "1", "2");

        MainActivity main = logIn(admin);
        Fragment home = shown(main);
        assertEquals(AdminDashboardFragment.class, home.getClass());
        // One row per route, each named by the route.
        assertEquals(Arrays.asList("Pune - Satara", "Nashik - Dhule", "Kolhapur - Sangli"), names(home));
        View pune = row(home.getView(), 0);
        assertEquals("01 Apr 2024", text(pune, R.id.tvDate));
        assertEquals("150000.00", text(pune, R.id.tvBudge));
        // BigDecimal addition keeps the larger scale, so a two-decimal sum prints the same way as
        // the screen's text.
        assertEquals(spent.toPlainString(), text(pune, R.id.tvExpense));
        // The remainder is the budget minus the approved spend only.
        assertEquals(new BigDecimal("150000.00").subtract(spent).toPlainString(), text(pune, R.id.tvRemain));
        assertEquals(otherRoute, text(row(home.getView(), 1), R.id.tvExpense));

        // Search ignores case, so DHULE finds Nashik - Dhule.
        search(home, "DHULE");
        assertEquals(Collections.singletonList("Nashik - Dhule"), names(home));
        search(home, "no such route");
        assertEquals(Collections.emptyList(), names(home));
        closeSearch(home);
        // Closing the search brings all three routes back.
        assertEquals(3, names(home).size());
    }

    @Test
    public void managerAndSupervisorHomesListTheirOwnExpensesWithStatus() throws Exception {
        User admin = newAdmin("Bina");
        User manager = addUser(admin, "3", "Chetan", "", "", "1");
        User supervisor = addUser(admin, "4", "Dev", manager.id, "", "1");
        expense(manager, admin, "1", "500", "1", "1");
        expense(manager, admin, "2", "120.5", "1", "2");
        expense(manager, admin, "3", "2000", "1", "0");
        // The supervisor's pending expense must not appear on the manager's home.
        expense(supervisor, admin, "4", "75", "1", "0");

        Fragment home = shown(logIn(manager));
        assertEquals(DashboadFragment.class, home.getClass());
        // Rows are named by expense type for type ids 1 to 3, in the order the expenses were
        // added.
        assertEquals(Arrays.asList("Fuel", "Food", "Hotel"), names(home));
        String today = new SimpleDateFormat("dd MMMM,yyyy").format(new Date());
        // Amounts get the rupee sign and two decimals, so 120.5 shows as 120.50; status 1 reads
        // Approved, 2 reads Decline and 0 reads Pending.
        String[][] shown = {{"₹ 500.00", "Approved"}, {"₹ 120.50", "Decline"}, {"₹ 2000.00", "Pending"}};
        for (int i = 0; i < shown.length; i++) {
            View row = row(home.getView(), i);
            assertEquals(shown[i][0], text(row, R.id.tvLength));
            assertEquals(shown[i][1], text(row, R.id.tvStatus));
            assertEquals(today, text(row, R.id.tvDate));
        }
        // The declined status is drawn in colorRed.
        assertEquals(home.getResources().getColor(R.color.colorRed), ((TextView) row(home.getView(), 1).findViewById(R.id.tvStatus)).getCurrentTextColor());

        search(home, "F");
        // The filter F keeps Fuel and Food and drops Hotel.
        assertEquals(Arrays.asList("Fuel", "Food"), names(home));
        closeSearch(home);
        assertEquals(3, names(home).size());

        home = shown(logIn(supervisor));
        assertEquals(DashboadFragment.class, home.getClass());
        // The supervisor's home shows only their own expense, type 4.
        assertEquals(Collections.singletonList("Local Travel"), names(home));
        assertEquals("Pending", text(row(home.getView(), 0), R.id.tvStatus));
    }

    @Test
    public void staffListsWalkFromManagersToSupervisorsToEmployees() throws Exception {
        User admin = newAdmin("Esha");
        User farid = addUser(admin, "3", "Farid", "", "", "1");
        User gita = addUser(admin, "3", "Gita", "", "", "2");
        User hari = addUser(admin, "4", "Hari", farid.id, "", "1");
        // The second supervisor is added through add-newemployee with role 4 under the first
        // manager, so that manager has two supervisors; the two employees that follow sit under
        // the first supervisor.
        post("add-newemployee", "userid", admin.id, "name", "Indu", "email", "indu@fiber.in", "contact_no", newMobile(),
                "password", "secret1", "role_id", "4", "route_name", "1", "manager_id", farid.id, "supervisor_id", "");
        addUser(admin, "5", "Jai", farid.id, hari.id, "1");
        addUser(admin, "5", "Kavi", farid.id, hari.id, "1");

        MainActivity main = logIn(admin);
        open(main, R.id.nav_ManagerList);
        Fragment managers = shown(main);
        assertEquals(ManagerFragment.class, managers.getClass());
        // The admin's manager list is titled Manager.
        assertEquals("Manager", ((Toolbar) managers.getView().findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(Arrays.asList("Farid", "Gita"), names(managers));
        assertEquals(farid.mobile, text(row(managers.getView(), 0), R.id.tvMobileNo));
        // A tail of the mobile number finds a single manager, so search matches inside the number.
        search(managers, gita.mobile.substring(3));
        assertEquals(Collections.singletonList("Gita"), names(managers));
        closeSearch(managers);
        assertEquals(Arrays.asList("Farid", "Gita"), names(managers));

        // Tapping a manager opens their supervisors, titled with the manager's name and subtitled
        // Manager.
        rowNamed(managers, "Farid").performClick();
        idle();
        Fragment supervisors = shown(main);
        assertEquals(SuperVisorFragment.class, supervisors.getClass());
        Toolbar bar = supervisors.getView().findViewById(R.id.toolbar);
        assertEquals("Farid", bar.getTitle().toString());
        assertEquals("Manager", bar.getSubtitle().toString());
        assertEquals(Arrays.asList("Hari", "Indu"), names(supervisors));
        // Email search ignores case.
        search(supervisors, "INDU@FIBER");
        assertEquals(Collections.singletonList("Indu"), names(supervisors));
        closeSearch(supervisors);

        rowNamed(supervisors, "Hari").performClick();
        idle();
        Fragment employees = shown(main);
        assertEquals(EmployeeFragment.class, employees.getClass());
        assertEquals("Hari", ((Toolbar) employees.getView().findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(Arrays.asList("Jai", "Kavi"), names(employees));
        // The lower-case kav still matches, again ignoring case.
        search(employees, "kav");
        assertEquals(Collections.singletonList("Kavi"), names(employees));
        closeSearch(employees);
        assertEquals(2, names(employees).size());

        // opened from another screen, the list's back icon returns to it
        Toolbar employeesBar = employees.getView().findViewById(R.id.toolbar);
        // The toolbar's navigation icon is an ImageButton child; clicking it returns to the
        // supervisors screen this list was opened from.
        for (int i = 0; i < employeesBar.getChildCount(); i++)
            if (employeesBar.getChildAt(i) instanceof ImageButton) employeesBar.getChildAt(i).performClick();
        idle();
        assertEquals(SuperVisorFragment.class, shown(main).getClass());

        // For a manager, the Employee List entry shows their own supervisors on the same screen
        // class the admin reached.
        main = logIn(farid);
        open(main, R.id.nav_EmpList);
        Fragment mine = shown(main);
        assertEquals(SuperVisorFragment.class, mine.getClass());
        assertEquals(Arrays.asList("Hari", "Indu"), names(mine));
        // A full mobile number also finds the row.
        search(mine, hari.mobile);
        assertEquals(Collections.singletonList("Hari"), names(mine));
    }

    /** Taps Submit on the add-user form shown. */
    private static void submit(MainActivity main) {
        click(shown(main).getView(), R.id.btnSubmit);
    }

    private static View addNew(MainActivity main) {
        // Expects the current screen to offer tvAdd, and returns the add-user form it opens.
        click(shown(main).getView(), R.id.tvAdd);
        assertEquals(AddNewUserFragment.class, shown(main).getClass());
        return shown(main).getView();
    }

    /** Logs in through the stand-in with the role given; returns the user's id. */
    private static String logsIn(String mobile, String roleId) throws Exception {
        // Logs in with the mobile number in the email field to prove that the account exists, has
        // the expected role id and uses the shared password.
        JSONObject login = post("login", "email", mobile, "password", "secret1");
        assertEquals("success", login.getString("status"));
        assertEquals(roleId, login.getJSONObject("data").getString("role_id"));
        return login.getJSONObject("data").getString("id");
    }

    @Test
    public void addUserCreatesManagerSupervisorAndEmployeeWhereTheListsShowThem() throws Exception {
        User admin = newAdmin("Lata");
        MainActivity main = logIn(admin);
        open(main, R.id.nav_ManagerList);

        View form = addNew(main);
        Spinner roles = form.findViewById(R.id.spinRole);
        // For the admin, the role spinner offers a prompt at position 0 followed by three roles.
        assertEquals(Arrays.asList("Select Role", "Manager", "SuperVisor", "Employee"),
                Arrays.asList(roles.getItemAtPosition(0), roles.getItemAtPosition(1), roles.getItemAtPosition(2), roles.getItemAtPosition(3)));
        select(form, R.id.spinRole, "Manager");
        // A manager needs no manager chosen, so that row is hidden and three routes are offered.
        assertEquals(View.GONE, form.findViewById(R.id.layoutManager).getVisibility());
        assertEquals(3, rows(form).getAdapter().getItemCount());
        // Ticks the first and third routes.
        checkRoute(form, 0);
        checkRoute(form, 2);
        String managerMobile = newMobile();
        fill(form, "Mukesh", "mukesh@fiber.in", managerMobile);
        submit(main);
        assertEquals("Manager Mukesh added", ShadowToast.getTextOfLatestToast());
        Fragment managers = shown(main);
        assertEquals(ManagerFragment.class, managers.getClass());
        assertEquals(Collections.singletonList("Mukesh"), names(managers));
        assertEquals("mukesh@fiber.in", text(row(managers.getView(), 0), R.id.tvEmail));
        String managerId = logsIn(managerMobile, "3");
        // The new manager's routes list the two ticked routes as its first two entries, in route
        // order.
        JSONArray routes = post("routes", "user_id", managerId).getJSONArray("data");
        assertEquals("Pune - Satara", routes.getJSONObject(0).getString("route_name"));
        assertEquals("Kolhapur - Sangli", routes.getJSONObject(1).getString("route_name"));

        form = addNew(main);
        select(form, R.id.spinRole, "SuperVisor");
        // For a supervisor the manager row appears, and once a manager is chosen the routes narrow
        // to that manager's two.
        assertEquals(View.VISIBLE, form.findViewById(R.id.layoutManager).getVisibility());
        select(form, R.id.spinManager, "Mukesh");
        assertEquals("the manager's routes", 2, rows(form).getAdapter().getItemCount());
        checkRoute(form, 1);
        String supervisorMobile = newMobile();
        // The email can be left empty.
        fill(form, "Neha", "", supervisorMobile);
        submit(main);
        // After a successful submit the screen returns to the manager list.
        assertEquals(ManagerFragment.class, shown(main).getClass());
        logsIn(supervisorMobile, "4");

        form = addNew(main);
        select(form, R.id.spinRole, "Employee");
        // An employee also needs a supervisor, and the routes narrow to the one route ticked for
        // that supervisor.
        assertEquals(View.VISIBLE, form.findViewById(R.id.layoutSupervisor).getVisibility());
        select(form, R.id.spinManager, "Mukesh");
        select(form, R.id.spinSupervisor, "Neha");
        assertEquals("the supervisor's routes", 1, rows(form).getAdapter().getItemCount());
        checkRoute(form, 0);
        String employeeMobile = newMobile();
        fill(form, "Om", "", employeeMobile);
        submit(main);
        logsIn(employeeMobile, "5");

        // Walking the lists shows each new user under the one chosen for them.
        rowNamed(shown(main), "Mukesh").performClick();
        idle();
        assertEquals(Collections.singletonList("Neha"), names(shown(main)));
        rowNamed(shown(main), "Neha").performClick();
        idle();
        assertEquals(Collections.singletonList("Om"), names(shown(main)));

        // the manager adds a supervisor from their Employee List
        main = logIn(new User(managerId, "Mukesh", managerMobile));
        open(main, R.id.nav_EmpList);
        form = addNew(main);
        roles = form.findViewById(R.id.spinRole);
        // A manager's role spinner has three items, one fewer than the admin's four.
        assertEquals(3, roles.getCount());
        select(form, R.id.spinRole, "Employee");
        select(form, R.id.spinSupervisor, "Neha");
        // Switching back from Employee to SuperVisor widens the routes again to this manager's
        // two.
        select(form, R.id.spinRole, "SuperVisor");
        assertEquals(2, rows(form).getAdapter().getItemCount());
        checkRoute(form, 0);
        String ownMobile = newMobile();
        fill(form, "Pooja", "", ownMobile);
        submit(main);
        assertEquals(SuperVisorFragment.class, shown(main).getClass());
        // The new supervisor is listed under this manager after the earlier one.
        assertEquals(Arrays.asList("Neha", "Pooja"), names(shown(main)));
        logsIn(ownMobile, "4");
    }

    @Test
    public void addUserFormStopsEachMissingOrWrongFieldAndForgetsChoicesOfAnotherRole() throws Exception {
        User admin = newAdmin("Qadir");
        User rekha = addUser(admin, "3", "Rekha", "", "", "1");
        User tara = addUser(admin, "4", "Tara", rekha.id, "", "1");
        addUser(admin, "4", "Vimal", rekha.id, "", "");
        MainActivity main = logIn(admin);
        open(main, R.id.nav_ManagerList);
        View form = addNew(main);

        // Submit checks run in this order: role, manager, supervisor, then email and mobile, and
        // routes after those.
        submit(main);
        assertEquals("Please Select Role", alertText());
        select(form, R.id.spinRole, "SuperVisor");
        submit(main);
        assertEquals("Please Select Manager", alertText());
        select(form, R.id.spinRole, "Employee");
        select(form, R.id.spinManager, "Rekha");
        submit(main);
        assertEquals("Please Select Supervisor", alertText());
        // Ticks the manager's first route while the supervisor is still unchosen.
        checkRoute(form, 0);
        // Vimal has no routes yet: his empty list forgets the route ticked in Rekha's
        select(form, R.id.spinSupervisor, "Vimal");
        fill(form, "Uma", "", newMobile());
        // With a supervisor who has no routes, the tick is lost and the route alert shows even
        // though the other fields are valid.
        submit(main);
        assertEquals("Please Choose Route", alertText());
        select(form, R.id.spinSupervisor, "Tara");

        // the user settles on a supervisor under Rekha after all
        select(form, R.id.spinRole, "SuperVisor");
        // The chosen manager stays across the role switch; uma@ is refused as an email.
        fill(form, "Uma", "uma@", newMobile());
        submit(main);
        assertEquals("Enter valid email", alertText());
        // A five-digit number is refused as a mobile.
        fill(form, "Uma", "", "98765");
        submit(main);
        assertEquals("Enter valid mobile No.", alertText());
        fill(form, "Uma", "", newMobile());
        submit(main);
        // No route is ticked at this point, so a form that is valid otherwise still stops at
        // routes.
        assertEquals("Please Choose Route", alertText());
        // Two clicks on the same box tick and then untick it.
        checkRoute(form, 0);
        checkRoute(form, 0);
        submit(main);
        assertEquals("unticked again", "Please Choose Route", alertText());
        checkRoute(form, 0);
        // A mobile already used by a supervisor passes the form checks but is refused on submit;
        // the toast shows and the form stays.
        fill(form, "Uma", "", tara.mobile);
        submit(main);
        assertEquals("Mobile number is already registered", ShadowToast.getTextOfLatestToast());
        assertEquals(AddNewUserFragment.class, shown(main).getClass());
        fill(form, "Uma", "", newMobile());
        submit(main);
        assertEquals(ManagerFragment.class, shown(main).getClass());
        rowNamed(shown(main), "Rekha").performClick();
        idle();
        // The new supervisor is listed after the manager's earlier two.
        assertEquals(Arrays.asList("Tara", "Vimal", "Uma"), names(shown(main)));

        // Back from the supervisor list returns to the manager list, where Add is tapped again.
        main.onBackPressed();
        idle();
        form = addNew(main);
        select(form, R.id.spinRole, "Employee");
        select(form, R.id.spinManager, "Rekha");
        // Switching to Manager drops the earlier choice of manager; row 1 of the route list is
        // ticked before submit.
        select(form, R.id.spinRole, "Manager");
        checkRoute(form, 1);
        fill(form, "Sara", "", newMobile());
        submit(main);
        // The new manager is listed after the existing one.
        assertEquals(Arrays.asList("Rekha", "Sara"), names(shown(main)));
    }
}
