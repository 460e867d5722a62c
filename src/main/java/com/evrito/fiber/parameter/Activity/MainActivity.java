/*
 * Hosts the app's navigation drawer and swaps screens into container_body according to the
 * signed-in user's role and the drawer item picked. onCreate reads stored profile values, fills
 * the drawer header and creates the notification channel on Android O and later. It then either
 * sends a user with no stored role back to login or hands off to setRoleMenu, which picks the
 * visible menu items and the first screen. The fields fragment and selected_frag carry state
 * between methods: a handler sets fragment to the next screen (or null) and records that screen's
 * label in selected_frag, then ReplaceFragment commits it after a short delay. Back presses close
 * the drawer, pop the back stack, return to the role's home screen or ask to exit.
 */
package com.evrito.fiber.parameter.Activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evrito.fiber.parameter.Fragment.AdminDashboardFragment;
import com.evrito.fiber.parameter.Fragment.AdvancePay.AdvancePayTabsHelper;
import com.evrito.fiber.parameter.Fragment.Attendance.MyAttendanceFragment;
import com.evrito.fiber.parameter.Fragment.Attendance.UserAttendanceTabs;
import com.evrito.fiber.parameter.Fragment.DashboadFragment;
import com.evrito.fiber.parameter.Fragment.EmployeeFragment;
import com.evrito.fiber.parameter.Fragment.Expenses.AddExpenseFragment;
import com.evrito.fiber.parameter.Fragment.Expenses.UserExpenseTabs;
import com.evrito.fiber.parameter.Fragment.ManagerFragment;
import com.evrito.fiber.parameter.Fragment.RouteReport.RouteWorkReportFragment;
import com.evrito.fiber.parameter.Fragment.SuperVisorFragment;
import com.evrito.fiber.parameter.Fragment.Transaction.UserTransactionsTabs;
import com.evrito.fiber.parameter.Fragment.fragment_Notification;
import com.evrito.fiber.parameter.Fragment.fragment_Profile;
import com.evrito.fiber.parameter.Model.BeanExpenseTypeList;
import com.evrito.fiber.parameter.R;
import com.evrito.fiber.parameter.Utils.AppConstant;
import com.evrito.fiber.parameter.Utils.StorePrefs;
import com.evrito.fiber.parameter.Utils.UtilityMethod;
import com.google.android.material.navigation.NavigationView;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so it can be reached without an instance; it points at the drawer of whichever
     * MainActivity ran onCreate most recently.
     */
    public static DrawerLayout mDrawer;
    /**
     * Label of the screen last chosen, compared case-insensitively by the handlers so that picking
     * the screen already shown does not rebuild it.
     */
    String selected_frag = "";
    String userName = "";
    String userRoleId = "";
    NavigationView navigationView;
    /**
     * Pending screen shared by the handlers and ReplaceFragment; null means there is nothing to
     * swap in.
     */
    Fragment fragment;
    TextView tvMobile, tvName;
    Context mContext;
    View headerView;
    ActionBarDrawerToggle toggle;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mContext = MainActivity.this;
        // Permissions are requested only when at least one in the list is not yet granted, and
        // this class does not wait for the answer before going on.
        if (!UtilityMethod.hasPermissions(this, UtilityMethod.PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, UtilityMethod.PERMISSIONS, UtilityMethod.PERMISSION_ALL);
        }

        // Stores the base image address in a global before any fragment is created, so screens
        // that build image paths can read it.
        AppConstant.BaseImageUrl = StorePrefs.getDefaults("img_url", mContext);
        // Runs once per activity creation with this context, before any screen is shown.
        BeanExpenseTypeList.getExpenseTypeList(mContext);
        intent = getIntent();
        mDrawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        headerView = navigationView.getHeaderView(0);
        tvMobile = headerView.findViewById(R.id.tvMobile);
        tvName = headerView.findViewById(R.id.tvName);
        tvName.setText(StorePrefs.getDefaults("name", mContext));
        tvMobile.setText(StorePrefs.getDefaults("contact_no", mContext));
        // The role id drives both the menu layout and the first screen; an empty value sends the
        // user back to login further down.
        userRoleId = StorePrefs.getDefaults("role_id", mContext);
        userName = StorePrefs.getDefaults("name", mContext);

        // The profile screen is added on top with a back-stack entry rather than replacing the
        // current screen, so Back pops it and shows the screen beneath. It is committed at once
        // and leaves selected_frag unchanged.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawer.closeDrawers();
                fragment = new fragment_Profile();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container_body, fragment)
                        .addToBackStack(null)
                        .commit();
            }
        });

        // Ties the toolbar's drawer icon to the drawer; syncState makes the icon match whether the
        // drawer is currently open or closed.
        toggle = new ActionBarDrawerToggle(MainActivity.this, mDrawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);
        // Starting label only; the notification branch or setRoleMenu overwrites it before any
        // screen is shown.
        selected_frag = getString(R.string.home);

        // Notification channels exist only from API 26. Creating a channel whose id already exists
        // does not create a second one, so running this on every onCreate is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel(getString(R.string.notification_channel_id), "Parameter", NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("fiberRoutNotification");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // In an Android vibration pattern the values alternate between wait and vibrate
            // durations in milliseconds, starting with a wait.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mNotificationManager.createNotificationChannel(mChannel);
        }
        // Any extras at all open the notification screen, passing from=dashboard. Because it goes
        // through ReplaceFragment it is committed 275 ms later, after setRoleMenu's immediate
        // commit, so it ends up as the visible screen.
        if (intent.getExtras() != null) {
            selected_frag = getString(R.string.notification);
            Bundle bundle = new Bundle();
            bundle.putString("from", "dashboard");
            fragment = new fragment_Notification();
            fragment.setArguments(bundle);
            ReplaceFragment();
        }
        System.out.println("userRoleId==" + userRoleId);
        // With no stored role, the saved login data is cleared and the login screen opened;
        // finish() keeps Back from returning here.
        if (userRoleId.length() == 0) {
            StorePrefs.logoutDefaults(mContext);
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            finish();
        } else {
            setRoleMenu();
        }
    }

    // Set menu according to user role id
    private void setRoleMenu() {
        // Items a case does not touch keep the visibility set in the menu resource. For example,
        // nav_emp_attendance is changed only for role 4, and nav_RouteReport and nav_transactions
        // only for role 5 and the default.
        Menu menu = navigationView.getMenu();

        // Roles 1 and 2 share the admin layout, 3 and 4 both start on DashboadFragment but with
        // different items, and 5 or any other non-empty value gets the attendance-only layout.
        switch (userRoleId) {
            case "1":
            case "2":
                menu.findItem(R.id.nav_home).setVisible(false);
                menu.findItem(R.id.nav_addExpense).setVisible(false);
                menu.findItem(R.id.nav_myAttendance).setVisible(false);
                menu.findItem(R.id.nav_EmpList).setVisible(false);
                menu.findItem(R.id.nav_AdminDashboard).setVisible(true);
                menu.findItem(R.id.nav_UserAttendance).setVisible(true);
                menu.findItem(R.id.nav_EmpExpense).setVisible(true);
                menu.findItem(R.id.nav_ManagerList).setVisible(true);
                menu.findItem(R.id.nav_Advance).setVisible(true);

                selected_frag = getString(R.string.home);
                fragment = new AdminDashboardFragment();
                break;
            case "3":
                menu.findItem(R.id.nav_home).setVisible(true);
                menu.findItem(R.id.nav_addExpense).setVisible(true);
                menu.findItem(R.id.nav_myAttendance).setVisible(true);
                menu.findItem(R.id.nav_UserAttendance).setVisible(true);
                menu.findItem(R.id.nav_EmpList).setVisible(true);
                menu.findItem(R.id.nav_EmpExpense).setVisible(true);
                menu.findItem(R.id.nav_ManagerList).setVisible(false);
                menu.findItem(R.id.nav_Advance).setVisible(true);

                selected_frag = getString(R.string.home);
                fragment = new DashboadFragment();
                break;
            case "4":
                menu.findItem(R.id.nav_home).setVisible(true);
                menu.findItem(R.id.nav_addExpense).setVisible(true);
                menu.findItem(R.id.nav_myAttendance).setVisible(true);
                menu.findItem(R.id.nav_UserAttendance).setVisible(false);
                menu.findItem(R.id.nav_emp_attendance).setVisible(true);
                menu.findItem(R.id.nav_EmpList).setVisible(false);
                menu.findItem(R.id.nav_EmpExpense).setVisible(false);
                menu.findItem(R.id.nav_ManagerList).setVisible(false);
                menu.findItem(R.id.nav_Advance).setVisible(false);

                selected_frag = getString(R.string.home);
                fragment = new DashboadFragment();
                break;
            case "5":
                menu.findItem(R.id.nav_home).setVisible(false);
                menu.findItem(R.id.nav_addExpense).setVisible(false);
                menu.findItem(R.id.nav_myAttendance).setVisible(true);
                menu.findItem(R.id.nav_EmpList).setVisible(false);
                menu.findItem(R.id.nav_EmpExpense).setVisible(false);
                menu.findItem(R.id.nav_ManagerList).setVisible(false);
                menu.findItem(R.id.nav_RouteReport).setVisible(false);
                menu.findItem(R.id.nav_Advance).setVisible(false);
                menu.findItem(R.id.nav_transactions).setVisible(false);
                selected_frag = getString(R.string.myattendance);
                fragment = new MyAttendanceFragment();
                break;
            default:
                menu.findItem(R.id.nav_home).setVisible(false);
                menu.findItem(R.id.nav_addExpense).setVisible(false);
                menu.findItem(R.id.nav_myAttendance).setVisible(true);
                menu.findItem(R.id.nav_EmpList).setVisible(false);
                menu.findItem(R.id.nav_EmpExpense).setVisible(false);
                menu.findItem(R.id.nav_ManagerList).setVisible(false);
                menu.findItem(R.id.nav_RouteReport).setVisible(false);
                menu.findItem(R.id.nav_Advance).setVisible(false);
                menu.findItem(R.id.nav_transactions).setVisible(false);
                selected_frag = getString(R.string.myattendance);
                fragment = new MyAttendanceFragment();
                break;
        }

        // Every branch above assigns a fragment, so this always commits. It commits at once rather
        // than through the delayed ReplaceFragment, which lets a notification screen posted in
        // onCreate land on top afterwards.
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right,
                    R.anim.enter_from_right, R.anim.exit_to_left);
            fragmentTransaction.replace(R.id.container_body, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: first close an open drawer, then pop a back-stack entry such
        // as the profile screen, and only then fall back to backButtonHandler.
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START);
        } else {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            } else {
                backButtonHandler();
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Reset first so that reselecting the current screen, an unmatched id or logout leaves
        // fragment null, making ReplaceFragment below do nothing.
        fragment = null;
        int id = item.getItemId();

        switch (id) {
            case R.id.nav_AdminDashboard:
                // Example: with selected_frag already equal to home, tapping the admin dashboard
                // leaves fragment null, so the drawer only closes and the screen stays.
                if (!selected_frag.equalsIgnoreCase(getString(R.string.home))) {
                    selected_frag = getString(R.string.home);
                    fragment = new AdminDashboardFragment();
                }
                break;
            case R.id.nav_emp_attendance:
                // Opens the same UserAttendanceTabs as nav_UserAttendance but under a different
                // label, so switching between the two items builds a fresh instance.
                if (!selected_frag.equalsIgnoreCase(getString(R.string.emp_attendance))) {
                    selected_frag = getString(R.string.emp_attendance);
                    fragment = new UserAttendanceTabs();
                }
                break;
            case R.id.nav_UserAttendance:
                if (!selected_frag.equalsIgnoreCase(getString(R.string.userAttendance))) {
                    selected_frag = getString(R.string.userAttendance);
                    fragment = new UserAttendanceTabs();
                }
                break;
            case R.id.nav_EmpExpense:
                if (!selected_frag.equalsIgnoreCase(getString(R.string.expenses))) {
                    selected_frag = getString(R.string.expenses);
                    fragment = new UserExpenseTabs();
                }
                break;
            case R.id.nav_transactions:
                if (!selected_frag.equalsIgnoreCase(getString(R.string.transaction))) {
                    selected_frag = getString(R.string.transaction);
                    fragment = new UserTransactionsTabs();
                }
                break;
            case R.id.nav_Advance:
                if (!selected_frag.equalsIgnoreCase(getString(R.string.advance))) {
                    selected_frag = getString(R.string.advance);
                    fragment = new AdvancePayTabsHelper();
                }

                break;
            case R.id.nav_home:
                // Shares the home label with nav_AdminDashboard, so after either of them the other
                // counts as already selected and is skipped.
                if (!selected_frag.equalsIgnoreCase(getString(R.string.home))) {
                    selected_frag = getString(R.string.home);
                    fragment = new DashboadFragment();
                }
                break;

            case R.id.nav_myAttendance:
                if (!selected_frag.equalsIgnoreCase(getString(R.string.myattendance))) {
                    selected_frag = getString(R.string.myattendance);
                    fragment = new MyAttendanceFragment();
                }
                break;

            case R.id.nav_RouteReport:
                if (!selected_frag.equalsIgnoreCase(getString(R.string.routeReport))) {
                    selected_frag = getString(R.string.routeReport);
                    fragment = new RouteWorkReportFragment();
                }
                break;

            case R.id.nav_addExpense:
                if (!selected_frag.equalsIgnoreCase(getString(R.string.addExpense))) {
                    selected_frag = getString(R.string.addExpense);
                    fragment = new AddExpenseFragment();
                }
                break;
            case R.id.nav_EmpList:
                if (!selected_frag.equalsIgnoreCase(getString(R.string.employeeList))) {
                    selected_frag = getString(R.string.employeeList);
                    // Role 3 gets SuperVisorFragment for this item; every other role that sees it
                    // gets EmployeeFragment.
                    if (userRoleId.equals("3")) {
                        fragment = new SuperVisorFragment();
                    } else {
                        fragment = new EmployeeFragment();
                    }
                }
                break;
            case R.id.nav_ManagerList:
                if (!selected_frag.equalsIgnoreCase(getString(R.string.manager))) {
                    selected_frag = getString(R.string.manager);
                    fragment = new ManagerFragment();
                }
                break;
            // fragment stays null here, so the ReplaceFragment call below does nothing and the
            // confirmation dialog decides what happens.
            case R.id.nav_logout:
                mDrawer.closeDrawers();
                Logout();
                break;

        }
        // The drawer is told to close before the swap is posted, and the 275 ms delay in
        // ReplaceFragment gives the close animation time to begin first.
        mDrawer.closeDrawer(GravityCompat.START);
        ReplaceFragment();
        return true;
    }

    /**
     * Runs the swap 275 ms later so the drawer can start closing first. The fragment is taken when
     * the swap is posted, so the first screen set up right after (onCreate) does not replace it.
     * Does nothing if fragment is null.
     */
    public void ReplaceFragment() {
        if (fragment != null) {
            final Fragment fragment = this.fragment;
            // The Handler is created on the calling thread, which for these UI callbacks is the
            // main thread, so the Runnable runs there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right,
                            R.anim.enter_from_right, R.anim.exit_to_left);
                    // commitAllowingStateLoss keeps a swap that fires after the activity has saved
                    // its state, such as when the app goes to the background within 275 ms, from
                    // throwing; that change may then be lost on restore.
                    fragmentTransaction.replace(R.id.container_body, fragment).commitAllowingStateLoss();
                }
            }, 275);
        }
    }

    /**
     * Non-cancelable confirmation, so it can be dismissed only with a button. Yes clears the
     * stored login data, opens login and finishes this activity; No only closes the dialog.
     */
    public void Logout() {
        new AlertDialog.Builder(MainActivity.this)
                .setMessage("Are you sure you want to logout?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        StorePrefs.logoutDefaults(getApplicationContext());
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Builds a plain-text message from the user's name, the app name and this package name, then
     * starts ACTION_SEND directly without a chooser.
     */
    private void shareApp() {
        String shareMessage = "Hi,your friend  " + userName + " has send you "
                + mContext.getString(R.string.app_name) + " Click  on link : https://play.google.com/store/apps/details?id=" + getPackageName() + " download  App!";
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share via");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        shareIntent.setType("text/plain");
        startActivity(shareIntent);
    }

    /**
     * Roles 1 and 2 go back to the admin dashboard and roles 3 and 4 to the regular dashboard; any
     * other role, or being on home already, shows the exit dialog. Example: role 4 on my
     * attendance has a label that differs from home, so the dashboard is posted and the label set
     * to home, and the next Back shows the exit dialog. Role 5 always gets the dialog.
     */
    public void backButtonHandler() {
        fragment = null;
        if (userRoleId.equals("1") || userRoleId.equals("2")) {
            if (!selected_frag.equalsIgnoreCase(getString(R.string.home))) {
                selected_frag = getString(R.string.home);
                fragment = new AdminDashboardFragment();
                ReplaceFragment();
            } else {
                dialogExit();
            }
        } else if (userRoleId.equals("3") || userRoleId.equals("4")) {
            if (!selected_frag.equalsIgnoreCase(getString(R.string.home))) {
                selected_frag = getString(R.string.home);
                fragment = new DashboadFragment();
                ReplaceFragment();
            } else {
                dialogExit();
            }
        } else {
            dialogExit();
        }
    }

    /**
     * Yes finishes only this activity and leaves the stored login data in place, unlike Logout;
     * the dialog can be closed only with a button.
     */
    private void dialogExit() {
        new AlertDialog.Builder(MainActivity.this)
                .setMessage("Are you sure you want to leave this application?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Passing the call to super lets the fragment framework deliver results to fragments that
     * started activities for a result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
