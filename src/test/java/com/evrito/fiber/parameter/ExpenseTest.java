/*
 * Robolectric tests that drive MainActivity through adding an expense, approving or declining
 * staff expenses, the transaction tabs with their totals and spreadsheet export, and paying or
 * receiving an advance. Each test seeds users and entries through the app's HTTP API, either with
 * the post helper or with a raw multipart upload. It then logs in, opens a drawer item and
 * switches to a pager tab. It sets spinners and text, clicks, and checks both the views and the
 * server's JSON. TODAY is the day bound used by every transaction query, and the private helpers
 * carry the pager, list and export mechanics that the tests share.
 */
package com.evrito.fiber.parameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evrito.fiber.parameter.Activity.MainActivity;
import com.evrito.fiber.parameter.Fragment.DashboadFragment;
import com.evrito.fiber.parameter.Fragment.Expenses.AddExpenseFragment;
import com.evrito.fiber.parameter.Fragment.Expenses.ExpensesDetailsFragment;
import com.evrito.fiber.parameter.Utils.AppConstant;
import com.google.android.material.tabs.TabLayout;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** Jobs 13-16: add expense, staff expenses, transactions, advance. */
public class ExpenseTest extends AppTest {
    /**
     * Day, month and four-digit year joined by dashes. It is computed once when the class loads
     * and serves as both the from and the to date in transactions().
     */
    static final String TODAY = LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));

    /** The view of tab i of the tabs screen shown. */
    private static View page(MainActivity main, int i) {
        ((ViewPager) shown(main).getView().findViewById(R.id.viewpager)).setCurrentItem(i);
        // The pager builds a page's fragment only after it becomes current and the main looper
        // runs, so the lookup must come after idle().
        idle();
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages. If no fragment has that tag, the lookup yields null and getView() throws.
        return shown(main).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i).getView();
    }

    /**
     * Position 0 of every spinner in these screens is the "Select" placeholder, so the first real
     * entry sits at 1.
     */
    private static void choose(View root, int spinner, int position) {
        ((Spinner) root.findViewById(spinner)).setSelection(position);
        // Running the looper lets the spinner's selection listener and the loading it starts
        // finish before anything is checked.
        idle();
    }

    /**
     * Sets the text directly, with no key events, so only text watchers and the later submit ever
     * see it.
     */
    private static void type(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }

    /**
     * Re-measures and lays out the list on every call, so holders reflect the adapter's current
     * data even after a reload.
     */
    private static RecyclerView list(View root) {
        RecyclerView list = root.findViewById(R.id.recyclerView);
        // A detached RecyclerView binds no holders until it is measured and laid out. The fixed
        // 1080 by 1920 pixel size gives room for the first few rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static View row(View root, int i) {
        // Throws a NullPointerException when position i has no bound holder, for example past the
        // item count or below the 1920 pixel height.
        return list(root).findViewHolderForAdapterPosition(i).itemView;
    }

    /** Picks a date in the DatePickerDialog the date view opens. */
    private static void pickDate(View root, int id, int year, int month, int day) {
        // The date view opens its picker on click, and the newest dialog is taken to be that
        // picker.
        click(root, id);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based as in DatePickerDialog, so (year, 0, 31) picks the 31st of
        // January.
        picker.updateDate(year, month, day);
        // Clicking the positive button fires the picker's OnDateSetListener, which writes the
        // chosen date back into the view.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String totals(View page) {
        // Newlines become spaces, so a label and its amount laid out on two lines compare as one
        // line, for example "Total Credit ₹ 1000.00".
        return (text(page, R.id.tvTotalCredit) + " " + text(page, R.id.tvDebitAmount) + " " + text(page, R.id.tvRemaningAmount)).replace('\n', ' ');
    }

    /** Exports and reads back the first sheet of the workbook DownloadFile wrote on the device, a line per row. */
    private static List<String> exported(MainActivity main, View page) throws Exception {
        // The export writes the workbook first and then starts a viewer for it, so the next
        // started activity carries the file's URI.
        click(page, R.id.tvExport);
        Intent view = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri file = view.getData();
        // a viewer reads it through the app's FileProvider (/Parameter/ is that folder on the external storage)
        assertEquals("content", file.getScheme());
        // Without the read grant, a viewer outside the app could not open the content URI.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        List<String> lines = new ArrayList<>();
        // The URI path mirrors the folder under external storage, so resolving it against that
        // directory finds the written file. try-with-resources closes the workbook.
        try (Workbook book = WorkbookFactory.create(new File(Environment.getExternalStorageDirectory(), file.getPath()))) {
            for (Row r : book.getSheetAt(0)) {
                StringBuilder line = new StringBuilder();
                // Every cell is read as text, so a numeric cell would throw. An empty text cell
                // still adds a bare "|", which is why exported rows end in "||" when their last
                // column is blank.
                for (Cell c : r) line.append(c.getStringCellValue()).append('|');
                lines.add(line.toString());
            }
        }
        return lines;
    }

    private static JSONArray transactions(User user) throws Exception {
        // Bounding both dates to TODAY keeps the query to entries made during this run.
        return post("user-transactions", "user_id", user.id, "from_date", TODAY, "to_date", TODAY).getJSONArray("data");
    }

    private static JSONObject firstExpense(User user) throws Exception {
        // Takes the first entry of the user's expense list and throws a JSONException when that
        // list is empty.
        return post("expense", "user_id", user.id).getJSONArray("data").getJSONObject(0);
    }

    /** Files an expense with a bill photo, as AddExpenseFragment's multipart post does. */
    private static void fileExpenseWithBill(User user, String typeId, String amount, String descs) throws Exception {
        // A blank 64 by 64 bitmap compressed as JPEG at quality 90 is enough to stand as a bill
        // photo.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        HttpEntity form = MultipartEntityBuilder.create().addTextBody("user_id", user.id).addTextBody("exp_id", typeId)
                .addTextBody("route_id", "1").addTextBody("amount", amount).addTextBody("descs", descs)
                .addBinaryBody("exp_image", jpeg.toByteArray(), ContentType.create("image/jpeg"), "bill.jpg").build();
        // The upload is posted by hand because the form carries a binary part next to its text
        // fields.
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + "api/add-expense").openConnection();
        c.setDoOutput(true);
        // The header value includes the multipart boundary the entity generated. Without it, the
        // server could not split the body into fields.
        c.setRequestProperty("Content-Type", form.getContentType().getValue());
        try (OutputStream out = c.getOutputStream()) {
            form.writeTo(out);
        }
        // getResponseCode() completes the exchange, and any status other than 200 fails the test.
        assertEquals(200, c.getResponseCode());
    }

    /** Staff expenses: the user at the spinner position on the tab's page, and that page. */
    private static View staffExpenses(MainActivity main, int tab, int user) {
        // The tab index picks the role page, such as supervisors or employees, and user is the
        // spinner position, where 1 is the first listed user.
        open(main, R.id.nav_EmpExpense);
        View page = page(main, tab);
        choose(page, R.id.spinManager, user);
        return page;
    }

    @Test
    public void addExpenseWithBillPhotoShowsPendingOnHome() throws Exception {
        // Role "3" is used for managers throughout, and the last argument lists the route ids
        // given to the user.
        User admin = newAdmin("Anil");
        User manager = addUser(admin, "3", "Manoj", "", "", "1,2");
        // Places the device so the form's address field fills from this location.
        placeDevice(18.52, 73.85, "FC Road, Pune");
        MainActivity main = logIn(manager);
        open(main, R.id.nav_addExpense);
        assertEquals(AddExpenseFragment.class, shown(main).getClass());
        View form = shown(main).getView();
        assertEquals("FC Road, Pune", text(form, R.id.tvAddress));
        // Four seeded types plus the placeholder make 5.
        assertEquals("Select + the seeded types", 5, ((Spinner) form.findViewById(R.id.spinExpenseType)).getCount());
        // Routes "1,2" plus the placeholder make 3.
        assertEquals("Select + the manager's routes", 3, ((Spinner) form.findViewById(R.id.spinRoute)).getCount());
        // Position 1 is Fuel, and route position 2 is route id 2, which the filed expense shows as
        // "Fuel 2".
        choose(form, R.id.spinExpenseType, 1);
        choose(form, R.id.spinRoute, 2);
        type(form, R.id.ediAmount, "250");
        type(form, R.id.ediDescription, "Diesel for the van");
        click(form, R.id.tvUploadBill);
        // Returns a camera result to the fragment, which then relabels the upload view.
        takePhoto(main);
        assertEquals("Bill Uploaded Successfully", text(form, R.id.tvUploadBill));
        click(form, R.id.btnSubmit);
        assertEquals("Expense added", ShadowToast.getTextOfLatestToast());

        JSONObject filed = firstExpense(manager);
        // The server stores "250" as 250.00 and keeps the address taken from the device location.
        assertEquals("Fuel 2 250.00 FC Road, Pune", filed.getString("exp_name") + " " + filed.getString("route_id") + " "
                + filed.getString("amount") + " " + filed.getString("address"));
        assertFalse(filed.getString("exp_image").isEmpty());
        open(main, R.id.nav_home);
        assertEquals(DashboadFragment.class, shown(main).getClass());
        // The home screen lists the user's own expenses, so its first row is the one just filed.
        View home = row(shown(main).getView(), 0);
        assertEquals("Fuel Pending ₹ 250.00", text(home, R.id.tvName) + " " + text(home, R.id.tvStatus) + " " + text(home, R.id.tvLength));
        // The admin then sees the same expense under staff expenses, on tab 0 with the first
        // listed user chosen.
        View staff = row(staffExpenses(logIn(admin), 0, 1), 0);
        assertEquals("Manoj Fuel ₹ 250.00 Pending", text(staff, R.id.tvName) + " " + text(staff, R.id.tvExpanseName) + " "
                + text(staff, R.id.tvLength) + " " + text(staff, R.id.tvStatus));
    }

    @Test
    public void staffExpenseOpensWithItsBillAndApprovalMakesADebit() throws Exception {
        User admin = newAdmin("Bela");
        User manager = addUser(admin, "3", "Mahesh", "", "", "1");
        // Files through the API so the expense already has a stored bill when the admin opens it.
        fileExpenseWithBill(manager, "1", "250", "Diesel");
        MainActivity main = logIn(admin);
        View page = staffExpenses(main, 0, 1);
        View row = row(page, 0);
        assertEquals("Mahesh Fuel ₹ 250.00 Pending", text(row, R.id.tvName) + " " + text(row, R.id.tvExpanseName) + " "
                + text(row, R.id.tvLength) + " " + text(row, R.id.tvStatus));

        // Tapping a row replaces the tabs screen with that expense's detail fragment.
        row.performClick();
        idle();
        assertEquals(ExpensesDetailsFragment.class, shown(main).getClass());
        View details = shown(main).getView();
        assertEquals("Pending", text(details, R.id.tvStatus));
        assertEquals("Name: Mahesh", text(details, R.id.tvName));
        assertEquals("Description: Diesel", text(details, R.id.tvDescription));
        // The receipt view is shown because this expense has an image.
        assertEquals(View.VISIBLE, details.findViewById(R.id.tvRecieptImage).getVisibility());
        // The receipt view's text is the image path, so appending it to BaseImageUrl fetches the
        // stored bill, which must come back as a JPEG.
        HttpURLConnection bill = (HttpURLConnection) new URL(AppConstant.BaseImageUrl + text(details, R.id.tvRecieptImage)).openConnection();
        assertEquals("image/jpeg", bill.getContentType());
        click(details, R.id.tvRecieptImage);
        Dialog image = ShadowDialog.getLatestDialog();
        // The title starts with a space, and the comparison keeps it.
        assertEquals(" Bill Receipt", ((TextView) image.findViewById(R.id.tvTitle)).getText().toString());
        image.findViewById(R.id.btnClose).performClick();
        assertFalse(image.isShowing());

        click(details, R.id.tvAccept);
        assertEquals("Are you sure you want to Approve", alertText());
        // android.R.id.button1 is the alert's positive button, which confirms the approval.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
        assertEquals("Expense approved", ShadowToast.getTextOfLatestToast());
        // The page is fetched again and the user chosen again so the list reloads after the
        // approval.
        page = page(main, 0);
        choose(page, R.id.spinManager, 1);
        assertEquals("Approved", text(row(page, 0), R.id.tvStatus));
        JSONObject debit = transactions(manager).getJSONObject(0);
        // Approval books the expense as a debit to the manager: 250.00 in dr and 0.00 in cr.
        assertEquals("250.00 0.00", debit.getString("dr") + " " + debit.getString("cr"));

        List<String> sheet = exported(main, page);
        // One header row plus the one expense row.
        assertEquals(2, sheet.size());
        assertTrue(sheet.get(1), sheet.get(1).endsWith("|Mahesh|Fuel|250.00|Diesel|Approved||"));
    }

    @Test
    public void transactionTabsTotalTheirRowsAndExport() throws Exception {
        User admin = newAdmin("Chitra");
        User manager = addUser(admin, "3", "Madhav", "", "", "1");
        // The supervisor's parent is the manager, so the manager sees the supervisor's entries on
        // the SuperVisor tab.
        User supervisor = addUser(admin, "4", "Suresh", manager.id, "", "1");
        // The admin credits the manager 1000. exp_id "2" is Food, and approving it with status "1"
        // debits 250.
        post("add-advance", "user_id", admin.id, "pay_id", manager.id, "type", "cr", "amount", "1000", "comment", "Advance for May");
        post("add-expense", "user_id", manager.id, "exp_id", "2", "route_id", "1", "amount", "250", "descs", "Lunch");
        post("expense-approve", "user_id", admin.id, "id", firstExpense(manager).getString("id"), "status", "1");
        // The manager pays the supervisor 300. This entry belongs to the supervisor's ledger, not
        // the manager's own.
        post("add-advance", "user_id", manager.id, "pay_id", supervisor.id, "type", "cr", "amount", "300", "comment", "Tools");

        MainActivity main = logIn(manager);
        open(main, R.id.nav_transactions);
        TabLayout tabs = shown(main).getView().findViewById(R.id.result_tabs);
        assertEquals("My SuperVisor Employee", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        View mine = page(main, 0);
        // The manager's own page holds the advance and the approved expense, and not the 300 paid
        // out.
        assertEquals(2, list(mine).getAdapter().getItemCount());
        // Remaining is credit minus debit: 1000.00 − 250.00 = 750.00.
        assertEquals("Total Credit ₹ 1000.00 Total Debit ₹ 250.00 Remaining ₹ 750.00", totals(mine));
        View advance = row(mine, 0);
        // An empty side of a row shows "---" on screen, while the export below writes 0.00
        // instead.
        assertEquals("Advance for May 1000.00 ---", text(advance, R.id.tvTitle) + " " + text(advance, R.id.tvCredit) + " " + text(advance, R.id.tvDebit));

        View supervisors = page(main, 1);
        choose(supervisors, R.id.spinManager, 1);
        assertEquals(1, list(supervisors).getAdapter().getItemCount());
        // The supervisor's ledger holds only the 300 credit, so remaining equals credit.
        assertEquals("Total Credit ₹ 300.00 Total Debit ₹ 0.00 Remaining ₹ 300.00", totals(supervisors));

        List<String> sheet = exported(main, page(main, 0));
        assertEquals(3, sheet.size());
        assertEquals("Date|Comment|Credit|Debit|", sheet.get(0));
        assertTrue(sheet.get(1), sheet.get(1).endsWith("|Advance for May|1000.00|0.00|"));
        // An approved expense appears as "Expense: " followed by its type name and description.
        assertTrue(sheet.get(2), sheet.get(2).endsWith("|Expense: Food Lunch|0.00|250.00|"));
    }

    @Test
    public void anExportWithNoNetworkOrNoViewerDoesNotCrash() throws Exception {
        User admin = newAdmin("Gita");
        User manager = addUser(admin, "3", "Mitesh", "", "", "1");
        post("add-advance", "user_id", admin.id, "pay_id", manager.id, "type", "cr", "amount", "400", "comment", "Advance");
        MainActivity main = logIn(manager);
        open(main, R.id.nav_transactions);
        View mine = page(main, 0);
        // the network drops: every request goes to a proxy that does not answer
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        // An empty nonProxyHosts list stops loopback hosts from bypassing the proxy, so requests
        // to a local server also fail.
        System.setProperty("http.nonProxyHosts", "");
        try {
            click(mine, R.id.tvExport);
        } finally {
            // Cleared in finally so later tests in the same JVM reach the server even if the click
            // throws.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
        assertNull(shadowOf(main).getNextStartedActivity());
        // When the download fails, no viewer starts and the caught exception's class name is shown
        // as a toast.
        assertEquals("FileNotFoundException! ", ShadowToast.getTextOfLatestToast());

        // no app on the phone opens a workbook: it stays saved, and the toast says where
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(mine, R.id.tvExport);
        // (?s) lets ".*" span the newline between the message and the saved path, which ends in a
        // numeric name with .xlsx.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("(?s)Download success.*/Parameter/Transaction/\\d+\\.xlsx"));
    }

    @Test
    public void advancePayAndReceiveChangeTheUsersBalance() throws Exception {
        User admin = newAdmin("Deepa");
        User manager = addUser(admin, "3", "Mukesh", "", "", "1");
        MainActivity main = logIn(admin);
        open(main, R.id.nav_Advance);
        View pay = page(main, 0);
        choose(pay, R.id.spinManager, 1);
        // A user with no ledger entries shows a zero credit balance.
        assertEquals("Credit : 0.00", text(pay, R.id.tvUserBalance));
        type(pay, R.id.ediAmount, "500");
        type(pay, R.id.ediComment, "Fuel advance");
        click(pay, R.id.btnSubmit);
        assertEquals("Advance paid", ShadowToast.getTextOfLatestToast());
        // After a payment the balance is hidden until a user is chosen again, and choosing again
        // reloads it.
        assertEquals(View.GONE, pay.findViewById(R.id.tvUserBalance).getVisibility());
        choose(pay, R.id.spinManager, 1);
        assertEquals("Credit : 500.00", text(pay, R.id.tvUserBalance));

        View receive = page(main, 1);
        choose(receive, R.id.spinManager, 1);
        // Receiving 700 after paying 500 leaves 500 − 700 = −200, which shows as "Debit : 200.00"
        // on a red background.
        type(receive, R.id.ediAmount, "700");
        type(receive, R.id.ediComment, "Returned cash");
        click(receive, R.id.btnSubmit);
        choose(receive, R.id.spinManager, 1);
        assertEquals("Debit : 200.00", text(receive, R.id.tvUserBalance));
        assertEquals(main.getColor(R.color.colorRed), ((ColorDrawable) receive.findViewById(R.id.tvUserBalance).getBackground()).getColor());

        open(main, R.id.nav_transactions);
        // For the admin, tab 1 of transactions lists managers. The payment and the receipt appear
        // as one credit row and one debit row.
        View managers = page(main, 1);
        choose(managers, R.id.spinManager, 1);
        assertEquals(2, list(managers).getAdapter().getItemCount());
        View paid = row(managers, 0), received = row(managers, 1);
        assertEquals("Fuel advance 500.00 ---", text(paid, R.id.tvTitle) + " " + text(paid, R.id.tvCredit) + " " + text(paid, R.id.tvDebit));
        assertEquals("Returned cash --- 700.00", text(received, R.id.tvTitle) + " " + text(received, R.id.tvCredit) + " " + text(received, R.id.tvDebit));
    }

    @Test
    public void addExpenseStopsWhatIsMissingAndAsksABillOnlyWhereTheTypeNeedsIt() throws Exception {
        // The only route is id "3", so route position 1 files route 3.
        User manager = addUser(newAdmin("Esha"), "3", "Mitul", "", "", "3");
        MainActivity main = logIn(manager);
        open(main, R.id.nav_addExpense);
        View form = shown(main).getView();
        click(form, R.id.btnSubmit);
        assertEquals("Please Select Expense Type", alertText());
        // Position 3 is Hotel, a type that requires a bill.
        choose(form, R.id.spinExpenseType, 3);
        click(form, R.id.btnSubmit);
        assertEquals("Please Select Route", alertText());
        choose(form, R.id.spinRoute, 1);
        click(form, R.id.btnSubmit);
        assertEquals("Please Enter Amount", alertText());
        // A leading zero is rejected with the same message as an empty amount.
        type(form, R.id.ediAmount, "0450");
        click(form, R.id.btnSubmit);
        assertEquals("Please Enter Amount", alertText());
        type(form, R.id.ediAmount, "450");
        type(form, R.id.ediDescription, "Two nights");
        click(form, R.id.btnSubmit);
        assertEquals("Hotel needs its bill", "Please upload bill photo", alertText());
        // No request is sent while the bill is missing, so the server still has no expense.
        assertEquals(0, post("expense", "user_id", manager.id).getJSONArray("data").length());

        // Position 2 is Food, which needs no bill but still needs a description.
        choose(form, R.id.spinExpenseType, 2);
        type(form, R.id.ediDescription, "");
        click(form, R.id.btnSubmit);
        assertEquals("Please Enter Description", alertText());
        type(form, R.id.ediDescription, "Dinner");
        click(form, R.id.btnSubmit);
        assertEquals("Food needs no bill", "Expense added", ShadowToast.getTextOfLatestToast());
        JSONObject filed = firstExpense(manager);
        assertEquals("Food 450.00 3", filed.getString("exp_name") + " " + filed.getString("amount") + " " + filed.getString("route_id"));
        // After a successful submit the form resets, with the amount cleared and the type spinner
        // back on the placeholder.
        assertEquals("", text(form, R.id.ediAmount));
        assertEquals(0, ((Spinner) form.findViewById(R.id.spinExpenseType)).getSelectedItemPosition());
    }

    @Test
    public void declineNeedsAReasonAndStaysDeclinedWithIt() throws Exception {
        User admin = newAdmin("Farah");
        User manager = addUser(admin, "3", "Mohit", "", "", "1");
        post("add-expense", "user_id", manager.id, "exp_id", "2", "route_id", "1", "amount", "180", "descs", "Team lunch");
        MainActivity main = logIn(admin);
        View page = staffExpenses(main, 0, 1);
        row(page, 0).performClick();
        idle();
        View details = shown(main).getView();
        click(details, R.id.tvAccept);
        // android.R.id.button2 is the alert's negative button, so the approval is dropped and the
        // status stays "0".
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        idle();
        assertEquals(ExpensesDetailsFragment.class, shown(main).getClass());
        assertEquals("0", firstExpense(manager).getString("status"));

        click(details, R.id.tvCancel);
        Dialog cancel = ShadowDialog.getLatestDialog();
        // An empty reason raises an alert, keeps the dialog open and leaves the status unchanged.
        cancel.findViewById(R.id.btnSubmit).performClick();
        idle();
        assertEquals("Please Enter Reason", alertText());
        assertTrue(cancel.isShowing());
        assertEquals("0", firstExpense(manager).getString("status"));
        ((TextView) cancel.findViewById(R.id.ediComment)).setText("No bill attached");
        // With a reason given, the decline is posted and the dialog closes.
        cancel.findViewById(R.id.btnSubmit).performClick();
        idle();
        assertEquals("Expense declined", ShadowToast.getTextOfLatestToast());
        assertFalse(cancel.isShowing());

        page = page(main, 0);
        choose(page, R.id.spinManager, 1);
        assertEquals("Decline", text(row(page, 0), R.id.tvStatus));
        row(page, 0).performClick();
        idle();
        details = shown(main).getView();
        assertEquals("Decline", text(details, R.id.tvStatus));
        assertEquals(View.VISIBLE, details.findViewById(R.id.tvReason).getVisibility());
        assertEquals("Reason: No bill attached", text(details, R.id.tvReason));
        // A declined expense shows its reason and no longer offers Approve.
        assertEquals(View.GONE, details.findViewById(R.id.tvAccept).getVisibility());
        assertEquals("a decline is no debit", 0, transactions(manager).length());

        // Logging in as the manager opens the home list, where the first row shows the decline.
        main = logIn(manager);
        assertEquals("Decline", text(row(shown(main).getView(), 0), R.id.tvStatus));
    }

    @Test
    public void expenseTabsFollowTheRoleTheChosenUserAndTheDates() throws Exception {
        User admin = newAdmin("Gita");
        User manager = addUser(admin, "3", "Mayur", "", "", "1");
        User supervisor = addUser(admin, "4", "Sachin", manager.id, "", "1");
        // The employee reports to both the manager and the supervisor. exp_id "4" is Local Travel.
        User employee = addUser(admin, "5", "Ekta", manager.id, supervisor.id, "");
        post("add-expense", "user_id", supervisor.id, "exp_id", "2", "route_id", "1", "amount", "120", "descs", "Tea");
        post("add-expense", "user_id", employee.id, "exp_id", "4", "route_id", "1", "amount", "80", "descs", "Auto");
        MainActivity main = logIn(manager);
        View supervisors = staffExpenses(main, 0, 1);
        TabLayout tabs = shown(main).getView().findViewById(R.id.result_tabs);
        // A manager has no own-expense tab, only the SuperVisor and Employee tabs.
        assertEquals("SuperVisor Employee", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText());
        assertEquals(1, list(supervisors).getAdapter().getItemCount());
        assertEquals("Food", text(row(supervisors, 0), R.id.tvExpanseName));
        View employees = page(main, 1);
        choose(employees, R.id.spinManager, 1);
        assertEquals("Ekta Local Travel", text(row(employees, 0), R.id.tvName) + " " + text(row(employees, 0), R.id.tvExpanseName));

        // The picked range leaves out today's entries, so the list stays empty from here on.
        pickDate(supervisors, R.id.tvStartDate, 2024, 0, 1);
        pickDate(supervisors, R.id.tvEndDate, 2024, 0, 31);
        assertEquals("01-Jan-2024 31-Jan-2024", text(supervisors, R.id.tvStartDate) + " " + text(supervisors, R.id.tvEndDate));
        // the dates shown count before Submit: the export and a user chosen again take them
        assertEquals("the header row alone", 1, exported(main, supervisors).size());
        // Choosing the placeholder and then the user again reloads the list with the picked dates.
        choose(supervisors, R.id.spinManager, 0);
        choose(supervisors, R.id.spinManager, 1);
        assertEquals(0, list(supervisors).getAdapter().getItemCount());
        click(supervisors, R.id.btnSubmit);
        assertEquals(0, list(supervisors).getAdapter().getItemCount());
        click(supervisors, R.id.tvExport);
        // Exporting an empty list raises an alert instead of writing a file.
        assertEquals("No Records found", alertText());
        // Submit with the placeholder chosen is stopped before any request is made.
        choose(supervisors, R.id.spinManager, 0);
        click(supervisors, R.id.btnSubmit);
        assertEquals("Please Select User", alertText());
    }

    @Test
    public void transactionTotalsFollowTheDatesAndTheChosenUser() throws Exception {
        User admin = newAdmin("Hema");
        User manager = addUser(admin, "3", "Milind", "", "", "1");
        post("add-advance", "user_id", admin.id, "pay_id", manager.id, "type", "cr", "amount", "100.50", "comment", "Advance");
        // One credit of 100.50 and one debit of 20.25 leave 100.50 − 20.25 = 80.25.
        post("add-advance", "user_id", admin.id, "pay_id", manager.id, "type", "dr", "amount", "20.25", "comment", "Returned");
        MainActivity main = logIn(admin);
        // the manager list never comes (a failed network): an export finds no records
        failRequests();
        open(main, R.id.nav_transactions);
        click(page(main, 1), R.id.tvExport);
        assertEquals("No Records found", alertText());
        // A fresh login after runTasksInline loads the manager list normally.
        runTasksInline();
        main = logIn(admin);
        open(main, R.id.nav_transactions);
        View managers = page(main, 1);
        choose(managers, R.id.spinManager, 1);
        assertEquals("Total Credit ₹ 100.50 Total Debit ₹ 20.25 Remaining ₹ 80.25", totals(managers));
        View returned = row(managers, 1);
        // The second row is the debit, so its credit column shows "---".
        assertEquals("--- 20.25", text(returned, R.id.tvCredit) + " " + text(returned, R.id.tvDebit));

        pickDate(managers, R.id.tvStartDate, 2024, 1, 1);
        pickDate(managers, R.id.tvEndDate, 2024, 1, 29);
        // The picked range leaves out today's entries, so the export already holds only the header
        // row before Submit.
        assertEquals("the dates shown count before Submit", 1, exported(main, managers).size());
        click(managers, R.id.btnSubmit);
        assertEquals(0, list(managers).getAdapter().getItemCount());
        // Submit reloads with the picked range, leaving no rows and zero totals.
        assertEquals("Total Credit ₹ 0.00 Total Debit ₹ 0.00 Remaining ₹ 0.00", totals(managers));
        click(managers, R.id.tvExport);
        assertEquals("No Records found", alertText());
        choose(managers, R.id.spinManager, 0);
        click(managers, R.id.btnSubmit);
        assertEquals("Please Select User", alertText());
    }

    @Test
    public void advanceStopsAMissingUserAmountOrComment() throws Exception {
        User admin = newAdmin("Indu");
        User manager = addUser(admin, "3", "Mihir", "", "", "1");
        MainActivity main = logIn(admin);
        open(main, R.id.nav_Advance);
        View pay = page(main, 0);
        // The user is checked first, so a filled amount and comment still fail without one.
        type(pay, R.id.ediAmount, "500");
        type(pay, R.id.ediComment, "Advance");
        click(pay, R.id.btnSubmit);
        assertEquals("Please Select user", alertText());
        choose(pay, R.id.spinManager, 1);
        type(pay, R.id.ediAmount, "");
        click(pay, R.id.btnSubmit);
        assertEquals("Amount is required!", alertText());
        // A leading zero fails the same check as an empty amount.
        type(pay, R.id.ediAmount, "0500");
        click(pay, R.id.btnSubmit);
        assertEquals("Amount is required!", alertText());
        type(pay, R.id.ediAmount, "500");
        // A comment of only whitespace counts as missing.
        type(pay, R.id.ediComment, " ");
        click(pay, R.id.btnSubmit);
        assertEquals("Comment is required!", alertText());
        // No check passed, so nothing was booked and the balance still reads zero.
        assertEquals(0, transactions(manager).length());
        assertEquals("Credit : 0.00", text(pay, R.id.tvUserBalance));
    }
}
