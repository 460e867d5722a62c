/*
 * Central table of server endpoints and shared constants. Each endpoint is BaseUrl plus a fixed
 * path, joined once when the class initializes, so setting base_url after that point does not
 * change them. The three excel endpoints end in "?" so a query string can be appended directly.
 */
package com.evrito.fiber.parameter.Utils;

public class AppConstant {
    /**
     * Unlike the endpoints, BaseImageUrl is neither final nor derived from BaseUrl; it starts
     * empty.
     */
    public static String BaseImageUrl = "";
    // The backend's address is a setting: the system property "base_url" points the app elsewhere.
    public static final String BaseUrl = System.getProperty("base_url", "https://api.example/routemanagement/");
    public static final String loginAPI = BaseUrl + "api/login";
    public static final String registerAPI = BaseUrl + "api/register";
    public static final String forgotPasswordAPI = BaseUrl + "api/forgot-request";
    public static final String getRoleAPI = BaseUrl + "api/role";
    public static final String userListAPI = BaseUrl + "api/user-list";
    public static final String getRouteAPI = BaseUrl + "api/routes";
    public static final String getExpenseTypeAPI = BaseUrl + "api/expenses-type";
    public static final String getExpenseAPI = BaseUrl + "api/expense";
    public static final String getEmployeeExpenseAPI = BaseUrl + "api/employee-expense";
    public static final String approveExpenseAPI = BaseUrl + "api/expense-approve";
    public static final String addExpenseAPI = BaseUrl + "api/add-expense";
    public static final String addAdvanceAPI = BaseUrl + "api/add-advance";
    public static final String getRouteReportAPI = BaseUrl + "api/route-report";
    public static final String getRouteReportListAPI = BaseUrl + "api/route-report-list";
    public static final String addRouteReportAPI = BaseUrl + "api/add-route-report";
    public static final String addAttendanceAPI = BaseUrl + "api/attendance";
    public static final String getUserAttendanceAPI = BaseUrl + "api/get-user-attendance";
    public static final String getMonthAttendanceAPI = BaseUrl + "api/get-month-attendance";
    public static final String getEmployeeAttendanceAPI = BaseUrl + "api/get-employee-attendance";
    public static final String getSingleDayAttendanceAPI = BaseUrl + "api/get-single-day-attendance";
    public static final String addEmployeeAPI = BaseUrl + "api/add-newemployee";
    public static final String getTransactionAPI = BaseUrl + "api/user-transactions";
    public static final String getUserBalanceAPI = BaseUrl + "api/get-user-balance";
    public static final String getEmployeeAPI = BaseUrl + "api/manager-employee";
    public static final String getUserListAPI = BaseUrl + "api/get-user-list";
    public static final String getTransaction_excelAPI = BaseUrl + "api/transction_excel?";
    public static final String getAttendance_excelAPI = BaseUrl + "api/attendance_excel?";
    public static final String getExpense_excelAPI = BaseUrl + "api/expense_excel?";

    /**
     * Request code for the settings flow; it differs from PERMISSION_CALLBACK_CONSTANT (105), so
     * one result handler can tell the two apart.
     */
    public final static int REQUEST_PERMISSION_SETTING = 106;
    public static final String user_status1 = "1";

    /**
     * Key and value of a successful reply's status field; the bean loaders compare against the
     * same literals, written inline.
     */
    public static final String status = "status";
    public static final String statusSuccess = "success";

    public static final int PERMISSION_CALLBACK_CONSTANT = 105;
}
