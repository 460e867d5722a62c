/*
 * Tests the attendance screens for each role: an employee's monthly list and single-day table,
 * marking one's own attendance with a selfie and a geocoded address, the staff attendance tabs
 * with their user spinners, the group table and its Excel export, and a supervisor marking chosen
 * employees. Records are seeded by posting straight to the backend, sessions come from logIn,
 * location from placeDevice and photos from takePhoto. The private helpers lay out RecyclerViews
 * so rows can be read, read TableLayout cells, pick days in the latest DatePickerDialog, switch
 * ViewPager pages, and read the exported .xlsx files with Apache POI. Expected counts depend on
 * the current date, held in now and today.
 */
package com.evrito.fiber.parameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evrito.fiber.parameter.Activity.MainActivity;
import com.evrito.fiber.parameter.Fragment.Attendance.AddAttandenceFragment;
import com.evrito.fiber.parameter.Fragment.Attendance.AddEmpAttendanceFragment;
import com.evrito.fiber.parameter.Fragment.Attendance.MyAttendanceFragment;
import com.evrito.fiber.parameter.Fragment.Attendance.SingleDayAttendanceFragment;
import com.evrito.fiber.parameter.Fragment.Attendance.UserAttendanceTabs;
import com.evrito.fiber.parameter.Utils.UtilityMethod;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Jobs 9-12: my attendance, mark attendance, the staff attendance tabs, a supervisor marks employees. */
public class AttendanceTest extends AppTest {
    /**
     * The header row of the single-day table. Its export repeats it, so the Image column appears
     * in both.
     */
    static final List<String> HEAD = Arrays.asList("Name", "Status", "Address", "Image");
    /**
     * Captured once per test instance. today (1 to 31) is the list position plus one, so today's
     * row sits at today - 1.
     */
    final Calendar now = Calendar.getInstance();
    final int today = now.get(Calendar.DAY_OF_MONTH);

    /**
     * RecyclerView binds holders only during layout, so the list is measured and laid out at an
     * exact, very tall size first. Without that, the holder lookup finds nothing and itemView
     * throws.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The status text is a Spanned, and the first ForegroundColorSpan over it gives its colour.
     * The tests expect 0xFF2CBF7B for "P" and 0xFFFF0000 for "A".
     */
    private static int colour(View row) {
        Spanned status = (Spanned) ((TextView) row.findViewById(R.id.tvTitle)).getText();
        return status.getSpans(0, status.length(), ForegroundColorSpan.class)[0].getForegroundColor();
    }

    /**
     * Formats as dd-MM-yyyy. Calendar months are 0-based, hence the + 1; day 5 of month index 2
     * gives "05-03-" followed by the year.
     */
    private static String date(Calendar c, int day) {
        return String.format("%02d-%02d-%d", day, c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
    }

    /** Picks the day in the date dialog the screen opened. */
    private static void pickDate(Calendar c, int day) {
        // Assumes the last dialog shown is the date picker the screen just opened. updateDate
        // takes the 0-based month, so Calendar.MONTH passes through unchanged.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), day);
        // The positive button delivers the date to the screen's listener, and idling lets its
        // result land.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Day 1 is set before stepping back, so the result is day 1 of the previous month. In January,
     * add also moves the year back.
     */
    private static Calendar lastMonth() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -1);
        return c;
    }

    /** The cells of the attendance table shown, trimmed. */
    private static List<List<String>> table(View root) {
        // Every child of each TableRow is taken to be a TextView. Row 0 is the header, and
        // trimming ignores padding spaces in the cells.
        TableLayout table = root.findViewById(R.id.tableAttendance);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow tr = (TableRow) table.getChildAt(i);
            List<String> cells = new ArrayList<>();
            for (int j = 0; j < tr.getChildCount(); j++) cells.add(((TextView) tr.getChildAt(j)).getText().toString().trim());
            rows.add(cells);
        }
        return rows;
    }

    /** The rows of a sheet of the workbook DownloadFile saved on the device and asked to open. */
    private static List<List<String>> exported(MainActivity main, String sheet) throws Exception {
        // The export ends by asking to open the file, so its Uri is taken from the last activity
        // started for result.
        Uri file = shadowOf(main).getNextStartedActivityForResult().intent.getData();
        assertTrue(file.toString(), file.getScheme().equals("content") && file.getPath().startsWith("/Parameter/Attendance/") && file.getPath().endsWith(".xlsx"));
        List<List<String>> rows = new ArrayList<>();
        // The file is read by joining the Uri path onto external storage, and the sheet is found
        // by its name.
        try (XSSFWorkbook book = new XSSFWorkbook(new File(Environment.getExternalStorageDirectory(), file.getPath()))) {
            for (Row r : book.getSheet(sheet)) {
                List<String> cells = new ArrayList<>();
                // getLastCellNum is one past the last cell index, so j covers every cell.
                // DataFormatter gives each cell's text as a spreadsheet shows it.
                for (int j = 0; j < r.getLastCellNum(); j++) cells.add(new DataFormatter().formatCellValue(r.getCell(j)));
                rows.add(cells);
            }
        }
        return rows;
    }

    /** The page of the attendance tabs with that title, made the current one. */
    private static Fragment tab(MainActivity main, String title) {
        // Moves to the page whose title matches, without animation. The idle lets that page's
        // fragment create its view.
        ViewPager pager = shown(main).getView().findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) if (pager.getAdapter().getPageTitle(i).equals(title)) pager.setCurrentItem(i, false);
        idle();
        // ViewPager keeps neighbouring pages alive, so several child fragments exist. The match is
        // by the "title" argument, and only a fragment with a view counts.
        for (Fragment f : shown(main).getChildFragmentManager().getFragments())
            if (title.equals(f.getArguments().getString("title")) && f.getView() != null) return f;
        throw new AssertionError("no tab " + title);
    }

    /**
     * Includes the placeholder at position 0, such as "Select Manager".
     */
    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) items.add(spinner.getItemAtPosition(i).toString());
        return items;
    }

    private static void choose(View page, String name) {
        Spinner spinner = page.findViewById(R.id.spinManager);
        // Selects by display name. The idle lets the selection callback load that user's records.
        spinner.setSelection(items(spinner).indexOf(name));
        idle();
    }

    /**
     * Sets both GPS and network providers, so neither can supply a location when off.
     */
    private static void gps(boolean on) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /**
     * Formats as yyyy-MM-01. The day screen opened from a list row is expected to carry its date
     * in this form.
     */
    private String firstOfMonth() {
        return String.format("%d-%02d-01", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
    }

    @Test
    public void myAttendanceListsTheMonthAndOpensADay() throws Exception {
        User admin = newAdmin("Anil");
        User emp = addUser(admin, "5", "Ganesh", "", "", "");
        // Seeds today's record as the employee marking themselves, with an address but no photo.
        post("attendance", "user_id", emp.id, "emp_id", emp.id, "address", "Kothrud, Pune", "lat", "18.5", "lng", "73.8");
        MainActivity main = logIn(emp);
        View screen = ((MyAttendanceFragment) shown(main)).getView();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The list has one row per day up to today; on the 12th that is 12 rows, with today at
        // position 11.
        assertEquals(today, list.getAdapter().getItemCount());
        View row = row(list, today - 1);
        assertEquals(date(now, today), text(row, R.id.tvDate));
        assertEquals("P", text(row, R.id.tvTitle));
        assertEquals(0xFF2CBF7B, colour(row));
        assertEquals("Kothrud, Pune", text(row, R.id.tvAddress));
        // a record marked without a photo has none to show
        row.findViewById(R.id.imgPhoto).performClick();
        assertEquals(" Image file not available.", ShadowToast.getTextOfLatestToast());

        // Tapping a row's date opens that day's table: the header plus the employee's single row,
        // with an empty image cell.
        row.findViewById(R.id.tvDate).performClick();
        idle();
        View day = ((SingleDayAttendanceFragment) shown(main)).getView();
        assertEquals(Arrays.asList(HEAD, Arrays.asList("Ganesh", "P", "Kothrud, Pune", "")), table(day));
        main.onBackPressed();
        idle();

        // Picking day 5 of last month only chooses the month. The label shows the month's name
        // from UtilityMethod and the year.
        Calendar last = lastMonth();
        click(screen, R.id.tvMonth);
        pickDate(last, 5);
        assertEquals(UtilityMethod.getMonthList().get(last.get(Calendar.MONTH)) + "-" + last.get(Calendar.YEAR), text(screen, R.id.tvMonth));
        click(screen, R.id.btnSubmit);
        // After submit the list holds every day of that month, such as 30 rows for a 30-day month.
        // Day 5 is at position 4 and, with nothing seeded there, is absent ("A") in red.
        assertEquals(last.getActualMaximum(Calendar.DAY_OF_MONTH), list.getAdapter().getItemCount());
        row = row(list, 4);
        assertEquals(date(last, 5), text(row, R.id.tvDate));
        assertEquals("A", text(row, R.id.tvTitle));
        assertEquals(0xFFFF0000, colour(row));
    }

    @Test
    public void aDayTappedAfterAFailedRefreshOpensAndOnlyTheBackIconReturns() throws Exception {
        MainActivity main = logIn(addUser(newAdmin("Kamal"), "5", "Leena", "", "", ""));
        View screen = shown(main).getView();
        // Read before the failing refresh, so the tap below uses a row bound by the earlier
        // successful load.
        View first = row((RecyclerView) screen.findViewById(R.id.recyclerView), 0);
        // the refresh fails and the rows shown stay
        failRequests();
        click(screen, R.id.btnSubmit);
        // Restores inline execution so the day screen's own request is answered.
        runTasksInline();
        first.findViewById(R.id.tvDate).performClick();
        idle();
        // The day screen opened from the kept row carries the first day of the current month.
        assertEquals(firstOfMonth(), shown(main).getArguments().getString("date"));
        // a tap on the bar's title stays, its back icon returns
        Toolbar bar = shown(main).getView().findViewById(R.id.toolbar);
        // A click on the toolbar view itself is not navigation, so the day screen stays.
        bar.performClick();
        idle();
        assertEquals(SingleDayAttendanceFragment.class, shown(main).getClass());
        // The toolbar's navigation icon is its ImageButton child. Clicking it returns to the list.
        for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        idle();
        assertEquals(MyAttendanceFragment.class, shown(main).getClass());
    }

    @Test
    public void addAttendancePostsTheSelfieAndAddress() throws Exception {
        User admin = newAdmin("Dilip");
        User emp = addUser(admin, "5", "Farida", "", "", "");
        // Gives a GPS fix whose geocoded address the form shows.
        placeDevice(18.5204, 73.8567, "Shivaji Nagar, Pune");
        MainActivity main = logIn(emp);
        click(shown(main).getView(), R.id.tvAdd);
        View form = ((AddAttandenceFragment) shown(main)).getView();
        assertEquals("Shivaji Nagar, Pune", text(form, R.id.tvAddress));
        // Without a selfie the form shows a toast and stays.
        click(form, R.id.btnSubmit);
        assertEquals("Please capture selfie photo and upload ", ShadowToast.getTextOfLatestToast());
        assertEquals(AddAttandenceFragment.class, shown(main).getClass());

        click(form, R.id.imgSelfie);
        // After the photo comes back, the edit label reads "Edit".
        takePhoto(main);
        assertEquals("Edit", text(form, R.id.tvEdit));
        // The submit posts the record, then returns to the monthly list.
        click(form, R.id.btnSubmit);
        assertEquals("Attendance marked", ShadowToast.getTextOfLatestToast());
        assertEquals(MyAttendanceFragment.class, shown(main).getClass());

        // Today's row now shows present with the geocoded address. Its photo icon opens the
        // "Selfie Image" dialog instead of the no-image toast.
        View row = row((RecyclerView) shown(main).getView().findViewById(R.id.recyclerView), today - 1);
        assertEquals("P", text(row, R.id.tvTitle));
        assertEquals("Shivaji Nagar, Pune", text(row, R.id.tvAddress));
        row.findViewById(R.id.imgPhoto).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Selfie Image", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvTitle));
        // the stand-in keeps the photo posted and serves it
        JSONObject mine = post("get-user-attendance", "user_id", emp.id, "date", date(now, today)).getJSONArray("data").getJSONObject(today - 1);
        try (InputStream photo = new URL(BASE + "uploads/" + mine.getString("image")).openStream()) {
            // 0xFF 0xD8 opens every JPEG file, matching what takePhoto compressed.
            assertEquals(0xFF, photo.read());
            assertEquals(0xD8, photo.read());
        }
    }

    @Test
    public void theAddressIsLookedUpOffTheUiThread() throws Exception {
        User emp = addUser(newAdmin("Manoj"), "5", "Nisha", "", "", "");
        placeDevice(18.559, 73.786, "Baner, Pune");
        MainActivity main = logIn(emp);
        // the lookup waits for a background thread
        List<Runnable> background = new ArrayList<>();
        // Background tasks are collected instead of run, so the address lookup cannot finish
        // during the click.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        click(shown(main).getView(), R.id.tvAdd);
        View form = shown(main).getView();
        assertEquals("", text(form, R.id.tvAddress));
        // Running the held tasks, then idling so their results reach the UI thread, fills in the
        // address.
        for (Runnable task : background) task.run();
        idle();
        assertEquals("Baner, Pune", text(form, R.id.tvAddress));
    }

    @Test
    public void withoutGpsAttendanceIsNotSent() throws Exception {
        User emp = addUser(newAdmin("Hari"), "5", "Isha", "", "", "");
        // Both providers are off before the screen starts. placeDevice is not called, so no fix
        // exists either.
        gps(false);
        MainActivity main = logIn(emp);
        click(shown(main).getView(), R.id.tvAdd);
        View form = shown(main).getView();
        click(form, R.id.imgSelfie);
        takePhoto(main);
        click(form, R.id.btnSubmit);
        // With a photo taken, submit still stops at the settings alert, and the form stays.
        assertEquals("Location is not enabled. Do you want to go to the settings menu?", alertText());
        assertEquals(AddAttandenceFragment.class, shown(main).getClass());
        // The backend still reports status "0" for today, so nothing was sent.
        assertEquals("0", post("get-user-attendance", "user_id", emp.id, "date", date(now, today))
                .getJSONArray("data").getJSONObject(today - 1).getString("status"));
    }

    @Test
    public void attendanceTabsShowRecordsAndTheGroupTableAndExportThem() throws Exception {
        User admin = newAdmin("Jaya");
        User manager = addUser(admin, "3", "Kunal", "", "", "1");
        User supervisor = addUser(admin, "4", "Lata", manager.id, "", "1");
        User emp = addUser(admin, "5", "Mahesh", manager.id, supervisor.id, "");
        // The supervisor marks the employee today with an address and no coordinates.
        post("attendance", "user_id", supervisor.id, "emp_id", emp.id, "address", "Hadapsar");
        MainActivity main = logIn(admin);
        open(main, R.id.nav_UserAttendance);

        View records = tab(main, "Employee").getView();
        choose(records, "Mahesh");
        RecyclerView list = records.findViewById(R.id.recyclerView);
        assertEquals(today, list.getAdapter().getItemCount());
        View row = row(list, today - 1);
        assertEquals("P", text(row, R.id.tvTitle));
        assertEquals("Hadapsar", text(row, R.id.tvAddress));
        // The export covers the rows shown: a header plus one row per day up to today, with
        // today's row at index today and an ISO date. On the 12th that is 13 rows, the last dated
        // yyyy-MM-12.
        click(records, R.id.tvExport);
        List<List<String>> sheet = exported(main, "Attendance");
        assertEquals(Arrays.asList("Date", "Name", "Status", "Address"), sheet.get(0));
        assertEquals(today + 1, sheet.size());
        String iso = String.format("%d-%02d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, today);
        assertEquals(Arrays.asList(iso, "Mahesh", "P", "Hadapsar"), sheet.get(today));

        // The group table has a column per person: the supervisor first, then her employee. It has
        // one row per day of the whole month, plus the header.
        View group = tab(main, "SuperVisor").getView();
        choose(group, "Lata");
        List<List<String>> shownRows = table(group);
        assertEquals(Arrays.asList("Date", "Lata", "Mahesh"), shownRows.get(0));
        assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH) + 1, shownRows.size());
        // Day cells are two-digit. Today the supervisor has no record ("A") while her employee is
        // present.
        assertEquals(Arrays.asList(String.format("%02d", today), "A", "P"), shownRows.get(today));
        // Days after today show "-". The check is skipped when today is the month's last day.
        if (today < now.getActualMaximum(Calendar.DAY_OF_MONTH)) assertEquals("-", shownRows.get(today + 1).get(2));
        click(group, R.id.tvExport);
        // The Group sheet repeats the shown table cell for cell.
        assertEquals(shownRows, exported(main, "Group"));

        TableRow todays = (TableRow) ((TableLayout) group.findViewById(R.id.tableAttendance)).getChildAt(today);
        // Tapping the day cell opens the single-day table. Its date is in dd-MM-yyyy form, unlike
        // the list-row path, and it lists both people with their statuses.
        todays.getChildAt(0).performClick();
        idle();
        SingleDayAttendanceFragment single = (SingleDayAttendanceFragment) shown(main);
        assertEquals(date(now, today), single.getArguments().getString("date"));
        assertEquals("Lata", text(single.getView(), R.id.tvUserName));
        assertEquals(Arrays.asList(HEAD, Arrays.asList("Lata", "A", "", ""), Arrays.asList("Mahesh", "P", "Hadapsar", "")), table(single.getView()));
    }

    @Test
    public void aRecordTappedAfterAFailedReloadOpensItsDay() throws Exception {
        User admin = newAdmin("Om");
        addUser(admin, "5", "Priya", "", "", "");
        MainActivity main = logIn(admin);
        open(main, R.id.nav_UserAttendance);
        View records = tab(main, "Employee").getView();
        choose(records, "Priya");
        // Read before the failing reload, so the tap uses a row from the earlier load.
        View first = row((RecyclerView) records.findViewById(R.id.recyclerView), 0);
        // the reload fails and the rows shown stay
        failRequests();
        click(records, R.id.btnSubmit);
        runTasksInline();
        first.findViewById(R.id.tvDate).performClick();
        idle();
        assertEquals(firstOfMonth(), shown(main).getArguments().getString("date"));
    }

    @Test
    public void eachRoleSeesItsTabsAndOnlyItsUsers() throws Exception {
        User admin = newAdmin("Nandu");
        User manager = addUser(admin, "3", "Om", "", "", "1");
        User other = addUser(admin, "3", "Pooja", "", "", "2");
        User supervisor = addUser(admin, "4", "Rahul", manager.id, "", "1");
        addUser(admin, "4", "Sonal", other.id, "", "2");
        addUser(admin, "5", "Tanvi", manager.id, supervisor.id, "");
        MainActivity main = logIn(admin);
        open(main, R.id.nav_UserAttendance);
        // An admin's spinners list every manager and every supervisor of the company.
        assertEquals(Arrays.asList("Select Manager", "Om", "Pooja"), items(tab(main, "Manager").getView().findViewById(R.id.spinManager)));
        assertEquals(Arrays.asList("Select SuperVisor", "Rahul", "Sonal"), items(tab(main, "SuperVisor").getView().findViewById(R.id.spinManager)));

        main = logIn(manager);
        open(main, R.id.nav_UserAttendance);
        ViewPager pager = shown(main).getView().findViewById(R.id.viewpager);
        // A manager gets two tabs, and the spinners list only their own supervisor and employee;
        // Sonal, under Pooja, is left out.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(Arrays.asList("Select SuperVisor", "Rahul"), items(tab(main, "SuperVisor").getView().findViewById(R.id.spinManager)));
        assertEquals(Arrays.asList("Select Employee", "Tanvi"), items(tab(main, "Employee").getView().findViewById(R.id.spinManager)));

        main = logIn(supervisor);
        // A supervisor reaches the same tabs through nav_emp_attendance. There is one page, the
        // tab strip is hidden, and an "Add New" action is shown.
        open(main, R.id.nav_emp_attendance);
        View tabs = shown(main).getView();
        assertEquals(1, ((ViewPager) tabs.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(View.GONE, tabs.findViewById(R.id.result_tabs).getVisibility());
        assertEquals("Add New", text(tabs, R.id.tvAdd));
        assertEquals(Arrays.asList("Select Employee", "Tanvi"), items(tab(main, "Employee").getView().findViewById(R.id.spinManager)));
    }

    @Test
    public void aDayTappedInAnotherMonthOpensThatMonthAndExports() throws Exception {
        User admin = newAdmin("Uma");
        User manager = addUser(admin, "3", "Varun", "", "", "1");
        User supervisor = addUser(admin, "4", "Wasim", manager.id, "", "1");
        User emp = addUser(admin, "5", "Yash", manager.id, supervisor.id, "");
        // A single post marks two users, the ids joined by a comma.
        post("attendance", "user_id", supervisor.id, "emp_id", supervisor.id + "," + emp.id, "address", "Wakad");
        MainActivity main = logIn(manager);
        open(main, R.id.nav_UserAttendance);
        View group = tab(main, "SuperVisor").getView();
        // Without a chosen user, submit and export on the SuperVisor tab, and export on the
        // Employee tab, each give the same alert.
        click(group, R.id.btnSubmit);
        assertEquals("Please Select User", alertText());
        click(group, R.id.tvExport);
        assertEquals("Please Select User", alertText());
        View records = tab(main, "Employee").getView();
        click(records, R.id.tvExport);
        assertEquals("Please Select User", alertText());

        // Looked up again after tab() has moved between pages.
        group = tab(main, "SuperVisor").getView();
        choose(group, "Wasim");
        Calendar last = lastMonth();
        click(group, R.id.tvMonth);
        // Any day works, since only the month is taken. The table then covers all of last month,
        // and day 5 shows both users absent because the seeded records are for today.
        pickDate(last, 20);
        click(group, R.id.btnSubmit);
        List<List<String>> shownRows = table(group);
        assertEquals(last.getActualMaximum(Calendar.DAY_OF_MONTH) + 1, shownRows.size());
        assertEquals(Arrays.asList("05", "A", "A"), shownRows.get(5));

        ((TableRow) ((TableLayout) group.findViewById(R.id.tableAttendance)).getChildAt(5)).getChildAt(0).performClick();
        idle();
        SingleDayAttendanceFragment single = (SingleDayAttendanceFragment) shown(main);
        assertEquals(date(last, 5), single.getArguments().getString("date"));
        List<List<String>> day = table(single.getView());
        assertEquals(Arrays.asList(HEAD, Arrays.asList("Wasim", "A", "", ""), Arrays.asList("Yash", "A", "", "")), day);
        // The single-day export repeats the shown table, header included.
        click(single.getView(), R.id.tvExport);
        assertEquals(day, exported(main, "Attendance"));
    }

    @Test
    public void supervisorMarksTheCheckedEmployeesPresent() throws Exception {
        User admin = newAdmin("Zoya");
        User manager = addUser(admin, "3", "Amit", "", "", "1");
        User supervisor = addUser(admin, "4", "Bhavna", manager.id, "", "1");
        addUser(admin, "5", "Chirag", manager.id, supervisor.id, "");
        addUser(admin, "5", "Deepa", manager.id, supervisor.id, "");
        // The form shows this geocoded address and sends it with the marks.
        placeDevice(19.076, 72.8777, "Andheri, Mumbai");
        MainActivity main = logIn(supervisor);
        open(main, R.id.nav_emp_attendance);
        click(shown(main).getView(), R.id.tvAdd);
        View form = ((AddEmpAttendanceFragment) shown(main)).getView();
        assertEquals("Andheri, Mumbai", text(form, R.id.tvAddress));
        RecyclerView list = form.findViewById(R.id.recyclerView);
        // The form lists the supervisor's employees, one row each.
        assertEquals("Chirag", text(row(list, 0), R.id.tvTitle));
        assertEquals("Deepa", text(row(list, 1), R.id.tvTitle));

        click(form, R.id.btnSubmit);
        assertEquals("Please select employee", ShadowToast.getTextOfLatestToast());
        // Checking and then unchecking Deepa leaves nobody selected, so the same toast appears.
        row(list, 1).findViewById(R.id.checkBox).performClick();
        row(list, 1).findViewById(R.id.checkBox).performClick();
        click(form, R.id.btnSubmit);
        assertEquals("Please select employee", ShadowToast.getTextOfLatestToast());
        // With an employee checked, the next requirement is the selfie.
        row(list, 0).findViewById(R.id.checkBox).performClick();
        click(form, R.id.btnSubmit);
        assertEquals("Please capture selfie photo and upload ", ShadowToast.getTextOfLatestToast());

        click(form, R.id.imgSelfie);
        takePhoto(main);
        click(form, R.id.btnSubmit);
        // Success returns to the attendance tabs, not the form.
        assertEquals("Attendance marked", ShadowToast.getTextOfLatestToast());
        assertEquals(UserAttendanceTabs.class, shown(main).getClass());

        View records = tab(main, "Employee").getView();
        choose(records, "Chirag");
        // Only the checked employee is marked present at the form's address; Deepa stays absent.
        View row = row((RecyclerView) records.findViewById(R.id.recyclerView), today - 1);
        assertEquals("P", text(row, R.id.tvTitle));
        assertEquals("Andheri, Mumbai", text(row, R.id.tvAddress));
        choose(records, "Deepa");
        assertEquals("A", text(row((RecyclerView) records.findViewById(R.id.recyclerView), today - 1), R.id.tvTitle));

        click(shown(main).getView(), R.id.tvAdd);
        list = shown(main).getView().findViewById(R.id.recyclerView);
        // Reopening the form pre-checks employees already marked today.
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.checkBox)).isChecked());
        assertFalse(((CheckBox) row(list, 1).findViewById(R.id.checkBox)).isChecked());
    }
}
