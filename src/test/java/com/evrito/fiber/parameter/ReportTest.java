/*
 * Drives the route work report, push notification and profile screens under Robolectric. Each test
 * first creates users through the helper calls, then logs in, opens a drawer entry and acts on
 * views the way a user would. The helpers at the top lay out the RecyclerView at a fixed size so
 * that rows can be read by adapter position. Other helpers fill date pickers and spinners, file a
 * whole report, start PushMessageService with an intent and read back the notification it posted.
 * Assertions check both what the screens show and what the post queries return afterwards, so each
 * test depends on data it created earlier in the same method.
 */
package com.evrito.fiber.parameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evrito.fiber.parameter.Activity.MainActivity;
import com.evrito.fiber.parameter.Database.DatabaseHandler;
import com.evrito.fiber.parameter.Fragment.DashboadFragment;
import com.evrito.fiber.parameter.Fragment.RouteReport.AddRouteReportFragment;
import com.evrito.fiber.parameter.Fragment.RouteReport.RouteWorkDetailsFragment;
import com.evrito.fiber.parameter.Fragment.RouteReport.RouteWorkReportFragment;
import com.evrito.fiber.parameter.Fragment.fragment_Notification;
import com.evrito.fiber.parameter.Fragment.fragment_Profile;
import com.evrito.fiber.parameter.Model.BeanNotification_Item;
import com.evrito.fiber.parameter.Service.PushMessageService;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Jobs 17-19: route work reports, notifications, profile. */
public class ReportTest extends AppTest {

    /**
     * Gives the item view at adapter position i, after a measure and layout pass at 480 by 4000
     * pixels.
     */
    private static View row(View screen, int i) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The measure and layout pass runs before the lookup because
        // findViewHolderForAdapterPosition returns null for a position with no laid-out view. A
        // row below 4000 pixels would still be null and fail with a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Counts adapter items rather than laid-out children, so the count includes rows that would
     * fall outside the area row lays out.
     */
    private static int rows(View screen) {
        return ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    /**
     * Reads rows(screen) on every pass and lays the list out again through row, so the titles
     * follow adapter order; an empty adapter gives an empty list.
     */
    private static List<String> titles(View screen) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows(screen); i++) titles.add(text(row(screen, i), R.id.tvTitle));
        return titles;
    }

    /** Taps the view and picks the day in the date picker it opens. */
    private static void pickDate(View root, int id, Calendar day) {
        click(root, id);
        // Assumes the click opened a DatePickerDialog as the most recent dialog; any other dialog
        // makes this cast throw ClassCastException.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, the same base DatePickerDialog.updateDate takes, so the
        // month needs no adjustment.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Pressing the positive button delivers the date to the screen's listener; updateDate
        // alone only moves the picker.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void select(View root, int spinner, int position) {
        ((Spinner) root.findViewById(spinner)).setSelection(position);
        // Lets the spinner's selection listener run before the caller reads the screen.
        idle();
    }

    private static void type(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }

    /** On the report list: Add New, fill the form, submit, and Back to the list. */
    private static void fileReport(MainActivity main, Calendar day, int route, String title, String length) throws Exception {
        // Expects the report list to be shown on entry; after Add, the form replaces the list and
        // is read again from shown.
        click(shown(main).getView(), R.id.tvAdd);
        View form = shown(main).getView();
        // The fields are set in the order the form checks them on submit: date, then route, then
        // photo, then the text fields.
        pickDate(form, R.id.tvDate, day);
        select(form, R.id.spinRoute, route);
        click(form, R.id.tvUploadImage);
        takePhoto(main);
        type(form, R.id.ediTitle, title);
        type(form, R.id.ediLength, length);
        type(form, R.id.ediDescription, "Cable laid for " + title);
        click(form, R.id.btnSubmit);
        assertEquals("Work report added", ShadowToast.getTextOfLatestToast());
        // Back leaves the form, so the caller, or the next fileReport, finds the report list shown
        // again.
        main.onBackPressed();
        idle();
    }

    @Test
    public void supervisorFilesAReportAndOpensItsDetails() throws Exception {
        User admin = newAdmin("Anil");
        User manager = addUser(admin, "3", "Manoj", "", "", "1,2");
        // The supervisor sits under the manager and has routes 1 and 2, so the report list offers
        // both.
        User supervisor = addUser(admin, "4", "Sunil", manager.id, "", "1,2");
        // Sets the location that gets attached to the report; its address comes back on the
        // details screen and its latitude in the stored record.
        placeDevice(18.52, 73.85, "MG Road, Pune");
        MainActivity main = logIn(supervisor);
        open(main, R.id.nav_RouteReport);
        assertEquals(RouteWorkReportFragment.class, shown(main).getClass());
        // A new supervisor has no reports yet, so the list starts empty.
        assertEquals(0, rows(shown(main).getView()));

        // Spinner position 1 is the first real route here, shown as Pune - Satara in the row
        // below.
        fileReport(main, Calendar.getInstance(), 1, "Splice at km 12", "120");
        View list = shown(main).getView();
        assertEquals(RouteWorkReportFragment.class, shown(main).getClass());
        assertEquals(1, rows(list));
        View report = row(list, 0);
        assertEquals("Splice at km 12", text(report, R.id.tvTitle));
        // The row name joins the supervisor's name with the route in parentheses and keeps a
        // trailing space.
        assertEquals("Sunil ( Pune - Satara ) ", text(report, R.id.tvName));
        // List rows show the date as dd-MM-yyyy, while the details screen uses dd MMMM,yyyy; both
        // formats here use the default locale.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), text(report, R.id.tvDate));

        // Tapping a row replaces the list with the details screen for that report.
        report.performClick();
        idle();
        assertEquals(RouteWorkDetailsFragment.class, shown(main).getClass());
        View details = shown(main).getView();
        assertEquals("Supervised by: Sunil", text(details, R.id.tvName));
        assertEquals("Route : Pune - Satara", text(details, R.id.tvRouteName));
        assertEquals("Length : 120 miters", text(details, R.id.tvLength));
        assertEquals("Description: Cable laid for Splice at km 12", text(details, R.id.tvDescription));
        assertEquals("Address: MG Road, Pune", text(details, R.id.tvAddress));
        assertEquals("Date: " + new SimpleDateFormat("dd MMMM,yyyy").format(new Date()), text(details, R.id.tvDate));
        // The receipt image opens in a dialog titled as the work report image.
        click(details, R.id.tvRecieptImage);
        Dialog image = ShadowDialog.getLatestDialog();
        assertTrue(image.isShowing());
        assertEquals("Image of Work Report", ((TextView) image.findViewById(R.id.tvTitle)).getText().toString());
        // the stand-in got the GPS fix and the photo
        JSONObject answer = post("route-report-list", "user_id", supervisor.id, "date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        // The record is the first entry of the supervisor's route-report-list for today, with the
        // date given as yyyy-MM-dd.
        JSONObject stored = answer.getJSONArray("data").getJSONObject(0);
        assertEquals("18.52", stored.getString("lat"));
        // The image name appended to the path field must point at content of non-zero length;
        // getContentLength returns -1 when no length is sent, so that also fails.
        assertTrue(new URL(answer.getString("path") + stored.getString("image")).openConnection().getContentLength() > 0);
    }

    @Test
    public void reportFormStopsWhatIsMissingAndNeedsANewDateAndPhotoAfterwards() throws Exception {
        User admin = newAdmin("Bala");
        User supervisor = addUser(admin, "4", "Suresh", "", "", "2");
        placeDevice(19.99, 73.78, "College Road, Nashik");
        MainActivity main = logIn(supervisor);
        open(main, R.id.nav_RouteReport);
        click(shown(main).getView(), R.id.tvAdd);
        assertEquals(AddRouteReportFragment.class, shown(main).getClass());
        View form = shown(main).getView();
        // Each empty submit shows an alert naming the first missing field, so the fields are
        // filled one at a time: date, route, photo, then length.
        click(form, R.id.btnSubmit);
        assertEquals("Please Select date", alertText());
        pickDate(form, R.id.tvDate, Calendar.getInstance());
        click(form, R.id.btnSubmit);
        assertEquals("Please Select Rout", alertText());
        select(form, R.id.spinRoute, 1);
        click(form, R.id.btnSubmit);
        assertEquals("Please upload work photo", alertText());
        click(form, R.id.tvUploadImage);
        takePhoto(main);
        // Once the photo is taken, the upload label changes its text to show that a photo is
        // attached.
        assertEquals("Image Uploaded Successfully", text(form, R.id.tvUploadImage));
        type(form, R.id.ediTitle, "Trench");
        type(form, R.id.ediDescription, "Trench dug");
        // The values "", "05" and "0" each draw the length alert; the other fields keep their
        // values between tries.
        for (String length : new String[]{"", "05", "0"}) {
            type(form, R.id.ediLength, length);
            click(form, R.id.btnSubmit);
            assertEquals("Please Enter Length", alertText());
        }
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // None of the refused submits stored anything, so today's list for the supervisor is still
        // empty.
        assertEquals(0, post("route-report-list", "user_id", supervisor.id, "date", today).getJSONArray("data").length());

        // A single digit 5 passes where 05 did not.
        type(form, R.id.ediLength, "5");
        click(form, R.id.btnSubmit);
        assertEquals("Work report added", ShadowToast.getTextOfLatestToast());
        JSONObject stored = post("route-report-list", "user_id", supervisor.id, "date", today).getJSONArray("data").getJSONObject(0);
        // Spinner position 1 maps to route id 2 because this supervisor has only route 2.
        assertEquals("2", stored.getString("route_id"));
        assertEquals("5", stored.getString("length"));
        assertEquals("College Road, Nashik", stored.getString("address"));
        // the form is cleared: the next report needs its own date (and photo)
        assertEquals("", text(form, R.id.tvDate));
        click(form, R.id.btnSubmit);
        assertEquals("Please Select date", alertText());
    }

    @Test
    public void listShowsTheMonthsReportsOfTheUserAndThoseBelowByRoute() throws Exception {
        User admin = newAdmin("Chitra");
        User manager = addUser(admin, "3", "Mahesh", "", "", "1,2");
        User supervisor = addUser(admin, "4", "Sanjay", manager.id, "", "1,2");
        // A second manager with the same routes but no supervisor below, who must see none of the
        // reports.
        User otherManager = addUser(admin, "3", "Omkar", "", "", "1,2");
        placeDevice(18.52, 73.85, "FC Road, Pune");
        // The first day of last month, so the third report falls in the month before the current
        // one.
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.set(Calendar.DAY_OF_MONTH, 1);
        lastMonth.add(Calendar.MONTH, -1);
        MainActivity main = logIn(supervisor);
        open(main, R.id.nav_RouteReport);
        // Two reports this month, on spinner positions 1 and 2, and one last month on position 1.
        fileReport(main, Calendar.getInstance(), 1, "Pole 4", "40");
        fileReport(main, Calendar.getInstance(), 2, "Duct 9", "90");
        fileReport(main, lastMonth, 1, "Joint 2", "20");

        // The manager's list hides Add and shows this month's reports from the supervisor below,
        // in the order they were filed.
        main = logIn(manager);
        open(main, R.id.nav_RouteReport);
        View list = shown(main).getView();
        assertEquals(View.GONE, list.findViewById(R.id.tvAdd).getVisibility());
        assertEquals(Arrays.asList("Pole 4", "Duct 9"), titles(list));
        // Choosing a route filters the list at once; position 2 keeps only the report on that
        // route.
        select(list, R.id.spinRoute, 2);
        assertEquals(Arrays.asList("Duct 9"), titles(list));
        select(list, R.id.spinRoute, 1);
        assertEquals(Arrays.asList("Pole 4"), titles(list));
        // another month, the route filter kept
        pickDate(list, R.id.tvMonth, lastMonth);
        assertEquals(new SimpleDateFormat("MMM-yyyy", Locale.US).format(lastMonth.getTime()), text(list, R.id.tvMonth));
        click(list, R.id.btnSend);
        assertEquals(Arrays.asList("Joint 2"), titles(list));
        // Last month had no report on the second route, so the filtered list is empty.
        select(list, R.id.spinRoute, 2);
        assertEquals(0, rows(list));

        main = logIn(otherManager);
        open(main, R.id.nav_RouteReport);
        // The manager with no staff below sees an empty list.
        assertEquals(0, rows(shown(main).getView()));
    }

    private static Notification push(String title, String description) {
        // The intent carries title and description extras, as the service receives them in
        // onStartCommand.
        Intent message = new Intent(RuntimeEnvironment.getApplication(), PushMessageService.class)
                .putExtra("title", title).putExtra("description", description);
        // startCommand(0, 1) passes no flags and start id 1 with the intent given to buildService.
        Robolectric.buildService(PushMessageService.class, message).create().startCommand(0, 1);
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        // Returns the last notification posted; with none posted, get(-1) throws
        // IndexOutOfBoundsException.
        return posted.get(posted.size() - 1);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static MainActivity tap(Notification notification) {
        // Builds MainActivity from the intent saved in the notification's PendingIntent, which is
        // what tapping it would launch; setup runs create through resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        idle();
        return main;
    }

    /** Opens the row's menu and picks the item. */
    private static void menu(View row, int item) {
        click(row, R.id.imgMoreDetail);
        // Takes the popup most recently recorded by the application shadow, so the click on
        // imgMoreDetail must open it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        // The popup's content is a ListView, so an item is picked by position; the tests use 0 to
        // show the message and 1 to delete the row.
        items.performItemClick(null, item, item);
        idle();
    }

    @Test
    public void pushedMessageIsStoredPostedAndListedThenDetailedAndDeleted() throws Exception {
        logIn(newAdmin("Deepa"));
        Notification notification = push("Route closed", "Pune - Satara is closed today");
        // This handler reads the store the service wrote, so one push gives one stored row.
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        assertEquals(1, db.getNotificationList().size());
        assertEquals("Route closed", db.getNotificationList().get(0).getTitle());
        // The notification is posted on the channel named by the notification_channel_id string,
        // with the description as its text.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notification_channel_id), notification.getChannelId());
        assertEquals("Pune - Satara is closed today", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Tapping the notification opens the app on the notification list.
        MainActivity main = tap(notification);
        assertEquals(fragment_Notification.class, shown(main).getClass());
        View list = shown(main).getView();
        assertEquals(1, rows(list));
        assertEquals("Route closed", text(row(list, 0), R.id.tvTitle));
        // A row tap shows the description in an alert, which is dismissed before the menu is used.
        row(list, 0).performClick();
        idle();
        assertEquals("Pune - Satara is closed today", alertText());
        ShadowDialog.getLatestDialog().dismiss();

        // Menu item 0 shows the same description; item 1 removes the row from both the adapter and
        // the database.
        menu(row(list, 0), 0);
        assertEquals("Pune - Satara is closed today", alertText());
        menu(row(list, 0), 1);
        assertEquals(0, rows(list));
        assertEquals(0, db.getNotificationList().size());
    }

    @Test
    public void eachMessageKeepsItsOwnNotificationAndDeleteTakesTheRowPicked() throws Exception {
        logIn(newAdmin("Farah"));
        Notification first = push("Fuel rates", "New fuel rates apply");
        Notification second = push("Meeting", "Meeting at 5 pm");
        // Two pushes give two notifications, and each keeps its own title in its saved intent, so
        // the second push does not overwrite the first one's extras.
        assertEquals(2, shadowOf(notifications()).size());
        assertEquals("Fuel rates", shadowOf(first.contentIntent).getSavedIntent().getStringExtra("title"));
        assertEquals("Meeting", shadowOf(second.contentIntent).getSavedIntent().getStringExtra("title"));

        View list = shown(tap(first)).getView();
        // Tapping the first notification still opens the whole list, newest first.
        assertEquals(Arrays.asList("Meeting", "Fuel rates"), titles(list));
        // Position 1 holds Fuel rates, so both menu actions act on that row and not on the top
        // one.
        menu(row(list, 1), 0);
        assertEquals("New fuel rates apply", alertText());
        menu(row(list, 1), 1);
        assertEquals(Arrays.asList("Meeting"), titles(list));
        List<String> left = new ArrayList<>();
        for (BeanNotification_Item item : new DatabaseHandler(RuntimeEnvironment.getApplication()).getNotificationList()) left.add(item.getTitle());
        assertEquals(Arrays.asList("Meeting"), left);
    }

    @Test
    public void deleteFromAMenuLeftOpenTakesItsRowAndATapBeforeLayoutIsIgnored() throws Exception {
        logIn(newAdmin("Hema"));
        push("Fuel rates", "New fuel rates apply");
        View list = shown(tap(push("Meeting", "Meeting at 5 pm"))).getView();
        // Opens the menu of the Fuel rates row at position 1 and leaves it open while the other
        // row is used.
        click(row(list, 1), R.id.imgMoreDetail);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Keeps the first row's view; after the delete, this view still stands for a position that
        // is out of date.
        View first = row(list, 0);
        first.performClick();
        idle();
        // Position 0 holds the newest message, Meeting.
        assertEquals("Meeting at 5 pm", alertText());
        ShadowDialog.getLatestDialog().dismiss();
        ((ListView) popup.getContentView()).performItemClick(null, 1, 1);
        // tapped again before the list is laid out anew
        first.performClick();
        idle();
        // The delete from the menu left open removed Fuel rates, the row that menu belonged to.
        // The tap on the kept view before relayout deleted nothing, so Meeting remains in both the
        // list and the database.
        assertEquals(Arrays.asList("Meeting"), titles(list));
        List<BeanNotification_Item> left = new DatabaseHandler(RuntimeEnvironment.getApplication()).getNotificationList();
        assertEquals(1, left.size());
        assertEquals("Meeting", left.get(0).getTitle());
    }

    @Test
    public void drawerHeaderShowsTheProfileAndBackReturnsBeneath() throws Exception {
        String mobile = newMobile();
        // Registers through the register call and logs in to read back the new id, so the profile
        // shows exactly the registered fields.
        post("register", "name", "Gita", "email", "gita@example.com", "contact_no", mobile, "password", "secret1", "role_type", "Manager");
        User manager = new User(post("login", "email", mobile, "password", "secret1").getJSONObject("data").getString("id"), "Gita", mobile);
        MainActivity main = logIn(manager);
        Fragment home = shown(main);
        assertEquals(DashboadFragment.class, home.getClass());
        // The first header view of nav_view opens the profile when tapped.
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        header.performClick();
        idle();
        assertEquals(fragment_Profile.class, shown(main).getClass());
        View profile = shown(main).getView();
        // One profile row per field, each with a label and a value, in this order.
        String[][] expected = {{"Name", "Gita"}, {"Email", "gita@example.com"}, {"Mobile No", mobile}, {"Role", "Manager"}};
        assertEquals(expected.length, rows(profile));
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], text(row(profile, i), R.id.tvlableName));
            assertEquals(expected[i][1], text(row(profile, i), R.id.tvName));
        }
        main.onBackPressed();
        idle();
        // Back from the profile restores the very same dashboard fragment instance.
        assertSame(home, shown(main));

        // over another screen, Back returns to that screen and the next Back goes home
        open(main, R.id.nav_RouteReport);
        // From the route report screen the profile opens over it; one Back returns to the reports,
        // and the next reaches the dashboard.
        header.performClick();
        idle();
        assertEquals(fragment_Profile.class, shown(main).getClass());
        main.onBackPressed();
        idle();
        assertEquals(RouteWorkReportFragment.class, shown(main).getClass());
        main.onBackPressed();
        idle();
        assertEquals(DashboadFragment.class, shown(main).getClass());
        // This dashboard is a new instance, unlike the one Back restored above.
        assertNotSame(home, shown(main));
    }
}
