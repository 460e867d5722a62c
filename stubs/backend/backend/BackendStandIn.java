// A stand-in for the app's REST backend, which can't be had here: the JDK's HTTP server on
// 127.0.0.1, data in memory seeded from seed.json (roles, routes, expense types), every answer
// computed from what the app's requests stored. Started by the tests or by hand (main).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendStandIn {
    static final String ROOT = "/routemanagement/";
    static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    static final List<String> MONTHS = Arrays.asList("jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec");
    // the fields each endpoint can't do without
    static final String[] REQUIRED = {"login email password", "forgot-request mobile_no", "add-newemployee userid name contact_no password role_id",
            "manager-employee id", "user-list user_id role_id", "get-user-list user_id", "routes user_id", "route-report user_id",
            "add-expense user_id exp_id amount", "expense user_id", "employee-expense user_id from_date to_date", "expense-approve id status",
            "add-advance pay_id type amount comment", "user-transactions user_id from_date to_date", "get-user-balance user_id",
            "add-route-report user_id date route_id", "route-report-list user_id date", "attendance user_id emp_id",
            "get-user-attendance user_id date", "get-employee-attendance user_id", "get-month-attendance user_id date",
            "get-single-day-attendance user_id date", "transction_excel user_id from_date to_date", "expense_excel user_id from_date to_date",
            "attendance_excel user_id from_date"};
    static HttpServer server;
    static String base;
    static File uploads;
    static int seq;
    static final Map<String, String> tokens = new HashMap<>();
    static final List<Map<String, String>> roles = new ArrayList<>(), routes = new ArrayList<>(), types = new ArrayList<>(),
            users = new ArrayList<>(), expenses = new ArrayList<>(), txns = new ArrayList<>(),
            attendance = new ArrayList<>(), reports = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        System.out.println("Backend stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    /** Starts the server once per JVM (port 0: a free port) and returns its base URL. */
    public static synchronized String start(int port) throws IOException {
        // Robolectric may load this class again in another sandbox: one server per JVM all the same
        if (System.getProperty("backend_stand_in") != null) return System.getProperty("backend_stand_in");
        JsonObject seed = gson.fromJson(new InputStreamReader(BackendStandIn.class.getResourceAsStream("seed.json"), UTF_8), JsonObject.class);
        java.lang.reflect.Type rows = new TypeToken<List<LinkedHashMap<String, String>>>() {}.getType();
        roles.addAll(gson.fromJson(seed.get("roles"), rows));
        routes.addAll(gson.fromJson(seed.get("routes"), rows));
        types.addAll(gson.fromJson(seed.get("expense_types"), rows));
        uploads = Files.createTempDirectory("backend-uploads").toFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(ROOT, BackendStandIn::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
        System.setProperty("backend_stand_in", base);
        return base;
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(ROOT.length());
        byte[] out = null;
        String type = "application/json";
        try {
            if (path.startsWith("uploads/")) {
                File f = new File(uploads, new File(path).getName());
                if (f.isFile()) {
                    out = Files.readAllBytes(f.toPath());
                    type = or(URLConnection.guessContentTypeFromName(f.getName()), "application/octet-stream");
                }
            } else if (path.startsWith("api/")) {
                Map<String, String> p = new HashMap<>(), files = new HashMap<>();
                form(ex.getRequestURI().getRawQuery(), p);
                String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                byte[] body = ex.getRequestBody().readAllBytes();
                if (ct.startsWith("multipart/")) multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), p, files);
                else form(new String(body, UTF_8), p);
                String auth = or(ex.getRequestHeaders().getFirst("Authorization"), "");
                // GETs that carry no user id are answered for the token's user
                Map<String, String> me = find(users, "id", tokens.get(auth.replace("Bearer", "").trim()));
                if (or(p.get("user_id"), "").isEmpty() && me != null) p.put("user_id", me.get("id"));
                Object r = api(path.substring(4), p, files);
                if (r instanceof byte[]) {
                    out = (byte[]) r;
                    type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                    ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + path.substring(4) + ".xlsx\"");
                } else if (r != null) out = gson.toJson(r).getBytes(UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = gson.toJson(fail("Invalid request: " + e.getMessage())).getBytes(UTF_8);
        }
        System.out.println("backend: " + ex.getRequestMethod() + " " + path + " -> " + (out == null ? "404" : out.length + " bytes"));
        ex.getResponseHeaders().set("Content-Type", out == null ? "text/plain" : type);
        ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        if (out != null) ex.getResponseBody().write(out);
        ex.close();
    }

    static Object api(String name, Map<String, String> p, Map<String, String> files) throws IOException {
        String uid = p.get("user_id"), missing = null;
        Map<String, String> user = find(users, "id", uid);
        for (String r : REQUIRED)
            if (r.startsWith(name + " ")) missing = need(p, r.substring(name.length() + 1).split(" "));
        if (missing != null) return fail(missing + " is required");
        if (!or(uid, "").isEmpty() && user == null) return fail("Unknown user");
        String today = LocalDate.now().toString(), now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        switch (name) {
            case "register": {
                Map<String, String> role = find(roles, "role_type", p.get("role_type"));
                missing = need(p, "name", "contact_no", "password", "role_type");
                String msg = missing != null ? missing + " is required" : role == null ? "Unknown role"
                        : find(users, "contact_no", p.get("contact_no")) != null ? "Mobile number is already registered" : null;
                if (msg == null) addUser(p, role, "", "");
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("success", msg == null);
                r.put("user_status_message", msg == null ? "Registered successfully" : msg);
                return r;
            }
            case "login": {
                Map<String, String> u = find(users, "contact_no", p.get("email"));
                if (u == null) return fail("Mobile number is not registered");
                if (!u.get("password").equals(p.get("password"))) return fail("Wrong password");
                String token = UUID.randomUUID().toString();
                tokens.put(token, u.get("id"));
                Map<String, Object> r = ok("Welcome " + u.get("name"), pick(u, "id", "name", "email", "contact_no", "role_id", "role_type"));
                r.put("token", token);
                r.put("img_url", base + "uploads/");
                return r;
            }
            case "forgot-request": {
                Map<String, String> u = find(users, "contact_no", p.get("mobile_no"));
                return u == null ? fail("Mobile number is not registered") : ok("Password request received for " + u.get("contact_no"), null);
            }
            case "role": {
                int r = Integer.parseInt(or(p.get("role_id"), "0")), above = r == 0 ? 0 : Math.max(r, 2);
                List<Map<String, String>> list = new ArrayList<>();
                for (Map<String, String> role : roles) if (Integer.parseInt(role.get("id")) > above) list.add(role);
                return ok("Roles", list);
            }
            case "add-newemployee": {
                Map<String, String> role = find(roles, "id", p.get("role_id"));
                if (role == null) return fail("Unknown role");
                if (find(users, "contact_no", p.get("contact_no")) != null) return fail("Mobile number is already registered");
                String parent = or(p.get("supervisor_id"), or(p.get("manager_id"), p.get("userid")));
                addUser(p, role, parent, String.join(",", or(p.get("route_name"), "").replace(" ", "").split(",")));
                return ok(role.get("role_type") + " " + p.get("name") + " added", null);
            }
            case "manager-employee": {
                List<Map<String, String>> list = new ArrayList<>();
                for (Map<String, String> u : users)
                    if (u.get("parent_id").equals(p.get("id"))) {
                        Map<String, String> row = pick(u, "id", "name", "email", "contact_no", "role_type", "role_id");
                        List<String> names = new ArrayList<>();
                        for (Map<String, String> route : routesOf(u)) names.add(route.get("route_name"));
                        row.put("route_assigned", String.join(", ", names));
                        list.add(row);
                    }
                return ok("Found " + list.size(), list);
            }
            case "user-list":
            case "get-user-list": {
                List<Map<String, String>> list = new ArrayList<>();
                for (Map<String, String> u : below(uid))
                    if (name.equals("get-user-list") || u.get("role_id").equals(p.get("role_id"))) list.add(pick(u, "id", "name"));
                return ok("Found " + list.size(), list);
            }
            case "routes":
                return ok("Routes", routesOf(user));
            case "expenses-type":
                return ok("Expense types", types);
            case "add-expense": {
                Map<String, String> e = new LinkedHashMap<>();
                for (String k : Arrays.asList("route_id", "descs", "address", "lat", "lng", "exp_image", "self_image", "reason")) e.put(k, "");
                e.putAll(p);
                e.putAll(files);
                e.put("id", String.valueOf(++seq));
                e.put("user_id", uid);
                e.put("amount", money(Double.parseDouble(p.get("amount"))));
                e.put("status", "0");
                e.put("date", today);
                e.put("created_at", now);
                expenses.add(e);
                return ok("Expense added", null);
            }
            case "expense":
            case "employee-expense": {
                Map<String, Object> r = ok("Expenses", name.equals("expense") ? expenseList(uid, null, null) : expenseList(uid, day(p.get("from_date")), day(p.get("to_date"))));
                r.put("path", base + "uploads/");
                return r;
            }
            case "expense-approve": {
                Map<String, String> e = find(expenses, "id", p.get("id"));
                if (e == null) return fail("Unknown expense");
                if (p.get("status").equals("1") && !e.get("status").equals("1"))
                    addTxn(e.get("user_id"), ("Expense: " + find(types, "id", e.get("exp_id")).get("exp_name") + " " + e.get("descs")).trim(), e.get("amount"), "0");
                e.put("status", p.get("status"));
                e.put("reason", or(p.get("reason"), ""));
                return ok(p.get("status").equals("1") ? "Expense approved" : "Expense declined", null);
            }
            case "add-advance": {
                boolean credit = p.get("type").equalsIgnoreCase("cr");
                addTxn(p.get("pay_id"), p.get("comment"), credit ? "0" : p.get("amount"), credit ? p.get("amount") : "0");
                return ok("Advance " + (credit ? "paid" : "received"), null);
            }
            case "user-transactions":
                return ok("Transactions", txnList(uid, day(p.get("from_date")), day(p.get("to_date"))));
            case "get-user-balance": {
                double balance = 0;
                for (Map<String, String> t : txnList(uid, null, null)) balance += Double.parseDouble(t.get("cr")) - Double.parseDouble(t.get("dr"));
                Map<String, Object> r = ok("Balance", money(Math.abs(balance)));
                r.put("type", balance < 0 ? "Debit" : "Credit");
                return r;
            }
            case "route-report": {
                List<Map<String, String>> list = new ArrayList<>();
                for (Map<String, String> route : routesOf(user)) {
                    double spent = 0;
                    for (Map<String, String> e : expenses)
                        if (e.get("status").equals("1") && e.get("route_id").equals(route.get("id"))) spent += Double.parseDouble(e.get("amount"));
                    Map<String, String> row = new LinkedHashMap<>(route);
                    row.put("total_expense", money(spent));
                    row.put("total_remain", money(Double.parseDouble(route.get("expected_amt")) - spent));
                    list.add(row);
                }
                return ok("Route reports", list);
            }
            case "add-route-report": {
                if (!files.containsKey("image")) return fail("image is required");
                Map<String, String> r = new LinkedHashMap<>();
                for (String k : Arrays.asList("title", "length", "description", "address", "lat", "lng")) r.put(k, or(p.get(k), ""));
                r.put("id", String.valueOf(++seq));
                r.put("user_id", uid);
                r.put("route_id", p.get("route_id"));
                r.put("date", day(p.get("date")).toString());
                r.put("image", files.get("image"));
                r.put("created_at", now);
                reports.add(r);
                return ok("Work report added", null);
            }
            case "route-report-list": {
                LocalDate d = day(p.get("date"));
                List<Map<String, String>> list = new ArrayList<>();
                for (Map<String, String> u : group(uid))
                    for (Map<String, String> r : reports)
                        if (r.get("user_id").equals(u.get("id")) && sameMonth(day(r.get("date")), d)) {
                            Map<String, String> row = new LinkedHashMap<>(r);
                            row.put("name", u.get("name"));
                            row.put("route_name", find(routes, "id", r.get("route_id")).get("route_name"));
                            list.add(row);
                        }
                Map<String, Object> res = ok("Work reports", list);
                res.put("path", base + "uploads/");
                return res;
            }
            case "attendance": {
                for (String emp : p.get("emp_id").split(",")) {
                    attendance.remove(presence(emp.trim(), LocalDate.now()));
                    Map<String, String> a = new LinkedHashMap<>();
                    a.put("id", String.valueOf(++seq));
                    a.put("user_id", emp.trim());
                    a.put("marked_by", uid);
                    a.put("image", or(files.get("image"), ""));
                    for (String k : Arrays.asList("address", "lat", "lng")) a.put(k, or(p.get(k), ""));
                    a.put("dates", today);
                    a.put("created_at", now);
                    attendance.add(a);
                }
                return ok("Attendance marked", null);
            }
            case "get-user-attendance": {
                Map<String, Object> r = ok("Attendance", userAttendance(uid, day(p.get("date"))));
                r.put("path", base + "uploads/");
                return r;
            }
            case "get-employee-attendance": {
                List<Map<String, String>> list = new ArrayList<>();
                for (Map<String, String> u : users)
                    if (u.get("parent_id").equals(uid)) {
                        Map<String, String> row = pick(u, "id", "name");
                        row.put("status", presence(u.get("id"), LocalDate.now()) == null ? "0" : "1");
                        list.add(row);
                    }
                return ok("Employees", list);
            }
            case "get-month-attendance":
                return monthTable(uid, day(p.get("date")));
            case "get-single-day-attendance": {
                Map<String, List<String>> r = new LinkedHashMap<>();
                List<List<String>> rows = singleDay(uid, day(p.get("date")));
                for (int i = 0; i < rows.size(); i++) r.put(String.valueOf(i), rows.get(i));
                return r;
            }
            case "transction_excel":
                return xlsx("Transactions", table(txnList(uid, day(p.get("from_date")), day(p.get("to_date"))),
                        "transaction_date", "Date", "comment", "Comment", "cr", "Credit", "dr", "Debit"));
            case "expense_excel": {
                List<Map<String, String>> list = expenseList(uid, day(p.get("from_date")), day(p.get("to_date")));
                for (Map<String, String> e : list) e.put("status", Arrays.asList("Pending", "Approved", "Decline").get(Integer.parseInt(e.get("status"))));
                return xlsx("Expenses", table(list,
                        "date", "Date", "name", "Name", "exp_name", "Expense", "amount", "Amount", "descs", "Description",
                        "status", "Status", "reason", "Reason"));
            }
            case "attendance_excel": {
                // a day-view date carries its month as a number (dd-MM-yyyy or yyyy-MM-dd)
                String date = p.get("from_date");
                if (date.split("-")[1].matches("\\d+")) return xlsx("Attendance", singleDay(uid, day(date)));
                List<Map<String, String>> list = userAttendance(uid, day(date));
                for (Map<String, String> a : list) a.put("status", a.get("status").equals("1") ? "P" : "A");
                return xlsx("Attendance", table(list, "dates", "Date", "name", "Name", "status", "Status", "address", "Address"),
                        "Group", monthTable(uid, day(date)));
            }
            default:
                return null;
        }
    }

    static Map<String, Object> ok(String message, Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", "success");
        r.put("user_status_message", message);
        if (data != null) r.put("data", data);
        return r;
    }

    static Map<String, Object> fail(String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", "failure");
        r.put("user_status_message", message);
        return r;
    }

    static String or(String value, String otherwise) {
        return value == null || value.isEmpty() ? otherwise : value;
    }

    static String need(Map<String, String> p, String... names) {
        for (String n : names) if (or(p.get(n), "").trim().isEmpty()) return n;
        return null;
    }

    static Map<String, String> find(List<Map<String, String>> list, String key, String value) {
        for (Map<String, String> m : list) if (value != null && value.equals(m.get(key))) return m;
        return null;
    }

    static Map<String, String> pick(Map<String, String> m, String... keys) {
        Map<String, String> r = new LinkedHashMap<>();
        for (String k : keys) r.put(k, m.get(k));
        return r;
    }

    static String money(double v) {
        return String.format(java.util.Locale.US, "%.2f", v);
    }

    static void addUser(Map<String, String> p, Map<String, String> role, String parent, String routeIds) {
        Map<String, String> u = pick(p, "name", "contact_no", "password");
        u.put("id", String.valueOf(++seq));
        u.put("email", or(p.get("email"), ""));
        u.put("role_id", role.get("id"));
        u.put("role_type", role.get("role_type"));
        u.put("parent_id", parent);
        u.put("routes", routeIds);
        users.add(u);
    }

    /** Admins see every route; others the routes they were given. */
    static List<Map<String, String>> routesOf(Map<String, String> u) {
        if (u.get("role_id").equals("1") || u.get("role_id").equals("2")) return routes;
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> r : routes) if (Arrays.asList(u.get("routes").split(",")).contains(r.get("id"))) list.add(r);
        return list;
    }

    static List<Map<String, String>> below(String id) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> u : users)
            if (u.get("parent_id").equals(id)) {
                list.add(u);
                list.addAll(below(u.get("id")));
            }
        return list;
    }

    static List<Map<String, String>> group(String id) {
        List<Map<String, String>> list = new ArrayList<>();
        if (find(users, "id", id) != null) list.add(find(users, "id", id));
        list.addAll(below(id));
        return list;
    }

    /** Reads dd-<month name>-yyyy, dd-MM-yyyy and the server's own yyyy-MM-dd[ HH:mm:ss]. */
    static LocalDate day(String s) {
        String[] a = s.trim().split("[- ]");
        if (a[0].length() == 4) return LocalDate.of(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]));
        int month = a[1].matches("\\d+") ? Integer.parseInt(a[1]) : MONTHS.indexOf(a[1].substring(0, 3).toLowerCase()) + 1;
        return LocalDate.of(Integer.parseInt(a[2]), month, Integer.parseInt(a[0]));
    }

    static boolean sameMonth(LocalDate a, LocalDate b) {
        return a.getYear() == b.getYear() && a.getMonth() == b.getMonth();
    }

    static boolean inRange(String date, LocalDate from, LocalDate to) {
        LocalDate d = day(date);
        return (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
    }

    static void addTxn(String userId, String comment, String dr, String cr) {
        Map<String, String> t = new LinkedHashMap<>();
        t.put("id", String.valueOf(++seq));
        t.put("user_id", userId);
        t.put("comment", comment);
        t.put("dr", money(Double.parseDouble(dr)));
        t.put("cr", money(Double.parseDouble(cr)));
        t.put("transaction_date", LocalDate.now().toString());
        t.put("created_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        txns.add(t);
    }

    static List<Map<String, String>> txnList(String userId, LocalDate from, LocalDate to) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> t : txns) if (t.get("user_id").equals(userId) && inRange(t.get("transaction_date"), from, to)) list.add(t);
        return list;
    }

    static List<Map<String, String>> expenseList(String userId, LocalDate from, LocalDate to) {
        List<Map<String, String>> list = new ArrayList<>();
        Map<String, String> u = find(users, "id", userId);
        for (Map<String, String> e : expenses)
            if (e.get("user_id").equals(userId) && inRange(e.get("date"), from, to)) {
                Map<String, String> row = new LinkedHashMap<>(e);
                row.putAll(pick(u, "name", "email", "contact_no", "role_type"));
                row.put("exp_name", find(types, "id", e.get("exp_id")).get("exp_name"));
                list.add(row);
            }
        return list;
    }

    static Map<String, String> presence(String userId, LocalDate d) {
        for (Map<String, String> a : attendance) if (a.get("user_id").equals(userId) && a.get("dates").equals(d.toString())) return a;
        return null;
    }

    /** The user's days of that month up to today, present ("1") or absent ("0"). */
    static List<Map<String, String>> userAttendance(String userId, LocalDate month) {
        List<Map<String, String>> list = new ArrayList<>();
        Map<String, String> u = find(users, "id", userId);
        for (LocalDate d = month.withDayOfMonth(1); u != null && sameMonth(d, month) && !d.isAfter(LocalDate.now()); d = d.plusDays(1)) {
            Map<String, String> a = presence(userId, d), row = new LinkedHashMap<>();
            row.put("id", a == null ? "" : a.get("id"));
            row.put("name", u.get("name"));
            row.put("image", a == null ? "" : a.get("image"));
            row.put("status", a == null ? "0" : "1");
            row.put("address", a == null ? "" : a.get("address"));
            row.put("dates", d.toString());
            list.add(row);
        }
        return list;
    }

    /** Header (Date and the group's names), then one row per day: P, A, or - for days to come. */
    static List<List<String>> monthTable(String userId, LocalDate month) {
        List<List<String>> rows = new ArrayList<>();
        List<Map<String, String>> members = group(userId);
        List<String> header = new ArrayList<>(Collections.singletonList("Date"));
        for (Map<String, String> u : members) header.add(u.get("name"));
        rows.add(header);
        for (LocalDate d = month.withDayOfMonth(1); sameMonth(d, month); d = d.plusDays(1)) {
            List<String> row = new ArrayList<>(Collections.singletonList(String.format("%02d", d.getDayOfMonth())));
            for (Map<String, String> u : members) row.add(d.isAfter(LocalDate.now()) ? "-" : presence(u.get("id"), d) == null ? "A" : "P");
            rows.add(row);
        }
        return rows;
    }

    /** Header, then the group's rows for that day; the last column is the image's full URL. */
    static List<List<String>> singleDay(String userId, LocalDate d) {
        List<List<String>> rows = new ArrayList<>();
        rows.add(Arrays.asList("Name", "Status", "Address", "Image"));
        for (Map<String, String> u : group(userId)) {
            Map<String, String> a = presence(u.get("id"), d);
            rows.add(Arrays.asList(u.get("name"), a == null ? "A" : "P", a == null ? "" : a.get("address"),
                    a == null || a.get("image").isEmpty() ? "" : base + "uploads/" + a.get("image")));
        }
        return rows;
    }

    /** Rows of a list: header from the labels, then the keys' values (keys and labels alternate). */
    static List<List<String>> table(List<Map<String, String>> list, String... keysAndLabels) {
        List<List<String>> rows = new ArrayList<>();
        List<String> header = new ArrayList<>();
        for (int i = 1; i < keysAndLabels.length; i += 2) header.add(keysAndLabels[i]);
        rows.add(header);
        for (Map<String, String> m : list) {
            List<String> row = new ArrayList<>();
            for (int i = 0; i < keysAndLabels.length; i += 2) row.add(m.get(keysAndLabels[i]));
            rows.add(row);
        }
        return rows;
    }

    /** A workbook of sheets given as name, rows, name, rows... */
    @SuppressWarnings("unchecked")
    static byte[] xlsx(Object... sheets) throws IOException {
        try (XSSFWorkbook wb = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (int s = 0; s < sheets.length; s += 2) {
                Sheet sheet = wb.createSheet((String) sheets[s]);
                List<List<String>> rows = (List<List<String>>) sheets[s + 1];
                for (int i = 0; i < rows.size(); i++) {
                    Row row = sheet.createRow(i);
                    for (int j = 0; j < rows.get(i).size(); j++) row.createCell(j).setCellValue(rows.get(i).get(j));
                }
            }
            wb.write(out);
            return out.toByteArray();
        }
    }

    static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    /** Text parts go to p; file parts are saved under uploads and their stored names go to files. */
    static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, String> files) throws IOException {
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("(?<!file)name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (!name.find()) continue;
            byte[] data = part.substring(h + 4, part.length() - 2).getBytes(ISO_8859_1);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
            if (!file.find()) p.put(name.group(1), new String(data, UTF_8));
            else if (data.length > 0) {
                String stored = ++seq + "_" + file.group(1).replaceAll("[^\\w.]", "_");
                Files.write(new File(uploads, stored).toPath(), data);
                files.put(name.group(1), stored);
            }
        }
    }
}
