/*
 * Collects a new user's name, email, mobile number, password, role and routes, then posts them to
 * the add-employee endpoint. On creation it reads the signed-in user's id and role id from
 * StorePrefs and loads the role list. Depending on that role id it also loads managers or
 * supervisors, plus a route list. The role, manager and supervisor spinners cascade: each choice
 * can show or hide the next picker, clear ids chosen further down, and refetch routes for the
 * chosen person. Route checkboxes report back through onAdapterClick, which rebuilds routeId, and
 * the submit button calls userAdd only after every check passes.
 */
package com.evrito.fiber.parameter.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrito.fiber.parameter.Adapter.Route_ItemAdapter;
import com.evrito.fiber.parameter.Interface.RouteListner;
import com.evrito.fiber.parameter.Model.BeanEmployee;
import com.evrito.fiber.parameter.Model.BeanRoleItem;
import com.evrito.fiber.parameter.Model.BeanRouteList;
import com.evrito.fiber.parameter.R;
import com.evrito.fiber.parameter.Utils.AppConstant;
import com.evrito.fiber.parameter.Utils.StorePrefs;
import com.evrito.fiber.parameter.Utils.UtilityMethod;
import com.evrito.fiber.parameter.webservice.WebServiceCaller;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RouteListner so the route adapter can push the current checkbox selection back into
 * routeId.
 */
public class AddNewUserFragment extends Fragment implements RouteListner {
    Context mContext;
    Toolbar toolbar;
    Spinner spinRole, spinManager, spinSupervisor;
    EditText ediName, ediEmail, ediMobile, ediPassword;
    RecyclerView recyclerView;
    Button btnSubmit;
    /**
     * Each list of beans and its list of display strings are filled in the same order, with a
     * placeholder at index 0. A spinner position i therefore names the same entry in both; for
     * example, position 2 in spinManager reads managerList.get(2).
     */
    ArrayList<BeanRoleItem> userRoleList = new ArrayList<>();
    ArrayList<BeanEmployee> managerList = new ArrayList<>();
    ArrayList<String> managerItem = new ArrayList<>();
    ArrayList<BeanEmployee> superViserList = new ArrayList<>();
    ArrayList<String> superVsrItem = new ArrayList<>();
    ArrayList<BeanRouteList> routeLists = new ArrayList<>();
    ArrayList<String> userRoleItem = new ArrayList<>();
    Route_ItemAdapter adapter;
    /**
     * layoutManager and layoutSupervisor are the containers whose visibility decides whether their
     * picker is required at submit time.
     */
    View view, layoutManager, layoutSupervisor;
    /**
     * Needs a local part, an '@', lowercase letters, one or more dots, then lowercase letters.
     * String.matches tests the whole input, not a substring.
     */
    String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
    /**
     * Mutable form state shared by the spinner listeners, the route callback and userAdd. An empty
     * string means nothing has been chosen or typed yet.
     */
    String userId = "", userRole = "", roleId = "", roleType = "", fullName = "", email = "", mobileNo = "", password = "";
    /**
     * routeId holds the ticked route ids joined by ", ". managerId and superVisorId are cleared
     * whenever a role or manager choice makes them stale.
     */
    String routeId = "", managerId = "", superVisorId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_add_employee, container, false);
        mContext = getActivity();
        toolbar = view.findViewById(R.id.toolbar);
        spinRole = view.findViewById(R.id.spinRole);
        spinManager = view.findViewById(R.id.spinManager);
        spinSupervisor = view.findViewById(R.id.spinSupervisor);
        layoutSupervisor = view.findViewById(R.id.layoutSupervisor);
        layoutManager = view.findViewById(R.id.layoutManager);
        ediName = view.findViewById(R.id.ediName);
        ediEmail = view.findViewById(R.id.ediEmail);
        ediMobile = view.findViewById(R.id.ediMobile);
        ediPassword = view.findViewById(R.id.ediPassword);
        recyclerView = view.findViewById(R.id.recyclerView);
        btnSubmit = view.findViewById(R.id.btnSubmit);
        toolbar.setNavigationIcon(R.drawable.ic_nav_drawer);
        toolbar.setTitle("Add User");
        // The signed-in user's id and role id decide which pickers load. Role ids are compared as
        // strings.
        userId = StorePrefs.getDefaults("id", mContext);
        userRole = StorePrefs.getDefaults("role_id", mContext);
        // For role ids 1 and 2 the manager is picked first, so managers are fetched here and
        // supervisors only after a manager is chosen.
        if (userRole.equals("1") || userRole.equals("2")) {
            getManager();
            getRouteList(userId);
        } else if (userRole.equals("3")) {
            layoutManager.setVisibility(View.GONE);
            layoutSupervisor.setVisibility(View.GONE);
            getSuperVisor(userId);
            getRouteList(userId);
        }
        // Replaces the drawer icon set earlier, and the click handler pops this screen.
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fullName = ediName.getText().toString().trim();
                email = ediEmail.getText().toString().trim();
                mobileNo = ediMobile.getText().toString().trim();
                password = ediPassword.getText().toString().trim();
                // Checks run in this order and only the first failure is reported. roleType stays
                // empty until a non-placeholder role is picked.
                if (roleType.length() == 0) {
                    ediName.requestFocus();
                    UtilityMethod.showAlertBox(mContext, "Please Select Role");
                } else if (layoutManager.getVisibility() == View.VISIBLE && spinManager.getSelectedItemPosition() == 0) {
                    UtilityMethod.showAlertBox(mContext, "Please Select Manager");
                } else if (layoutSupervisor.getVisibility() == View.VISIBLE && spinSupervisor.getSelectedItemPosition() == 0) {
                    UtilityMethod.showAlertBox(mContext, "Please Select Supervisor");
                } else if (fullName.length() == 0) {
                    ediName.requestFocus();
                    UtilityMethod.showAlertBox(mContext, "Name is required!");
                } else if (email.length() > 0 && !email.matches(emailPattern)) {
                    ediName.clearFocus();
                    ediEmail.requestFocus();
                    UtilityMethod.showAlertBox(mContext, "Enter valid email");
                } else if (mobileNo.length() < 10) {
                    ediEmail.clearFocus();
                    ediMobile.requestFocus();
                    UtilityMethod.showAlertBox(mContext, "Enter valid mobile No.");
                } else if (password.length() < 6) {
                    ediMobile.clearFocus();
                    ediPassword.requestFocus();
                    UtilityMethod.showAlertBox(mContext, "Please enter at least 6 letter password is required!");
                } else if (routeId.length() == 0) {
                    ediPassword.clearFocus();
                    UtilityMethod.showAlertBox(mContext, "Please Choose Route");
                } else {
                    ediName.clearFocus();
                    ediEmail.clearFocus();
                    ediMobile.clearFocus();
                    ediPassword.clearFocus();
                    userAdd();
                }
            }
        });
        // Called after the listeners exist. Its response builds spinRole through initSpin.
        getUserRoleList();
        return view;
    }

    /**
     * Builds a fresh adapter over the current routeLists on every call. A newly fetched list
     * therefore replaces the old rows along with their checked state.
     */
    private void initRecyclerView() {
        adapter = new Route_ItemAdapter(mContext, routeLists, AddNewUserFragment.this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Both lists are replaced before the request, so the callback fills new lists rather than
     * appending to an earlier result.
     */
    private void getUserRoleList() {
        userRoleList = new ArrayList<>();
        userRoleItem = new ArrayList<>();
        WebServiceCaller webServiceCaller = new WebServiceCaller(1, mContext, "Please wait...", false) {
            @Override
            public void handleResponse(String response) throws JSONException {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        JSONArray jArray = jsonObject.getJSONArray("data");
                        // The placeholder goes in first so index 0 means no role chosen in both
                        // lists.
                        userRoleItem.add("Select Role");
                        userRoleList.add(new BeanRoleItem("", "Select Role", "", ""));
                        for (int i = 0; i < jArray.length(); i++) {
                            jsonObject = jArray.getJSONObject(i);
                            userRoleList.add(new BeanRoleItem(jsonObject.getString("id"), jsonObject.getString("role_type"),
                                    jsonObject.getString("created_at"), jsonObject.getString("updated_at")));
                            userRoleItem.add(jsonObject.getString("role_type"));
                        }
                    }
                    // Also runs when status is not success, which leaves spinRole bound to an
                    // empty list.
                    initSpin();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The server receives the signed-in user's role id along with the request.
        webServiceCaller.addNameValuePair("role_id", StorePrefs.getDefaults("role_id", mContext));
        webServiceCaller.execute(AppConstant.getRoleAPI);
    }

    public void initSpin() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, userRoleItem);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spinRole.setAdapter(adapter);
        spinRole.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes userRoleList directly because the placeholder occupies index
                // 0 in both parallel lists.
                if (i > 0) {
                    roleType = userRoleList.get(i).role_type;
                    roleId = userRoleList.get(i).getId();
                    if (userRole.equals("1") || userRole.equals("2")) {
                        // Role id 3 needs neither manager nor supervisor, so any stale ids are
                        // cleared and routes reload for the signed-in user.
                        if (roleId.equals("3")) {
                            layoutManager.setVisibility(View.GONE);
                            layoutSupervisor.setVisibility(View.GONE);
                            managerId = "";
                            superVisorId = "";
                            getRouteList(userId);
                        } else if (roleId.equals("4")) {
                            layoutManager.setVisibility(View.VISIBLE);
                            layoutSupervisor.setVisibility(View.GONE);
                            superVisorId = "";
                        } else if (roleId.equals("5")) {
                            layoutManager.setVisibility(View.VISIBLE);
                            layoutSupervisor.setVisibility(View.VISIBLE);
                        }
                    } else if (userRole.equals("3")) {
                        if (roleId.equals("4")) {
                            layoutSupervisor.setVisibility(View.GONE);
                            superVisorId = "";
                            getRouteList(userId);
                        } else if (roleId.equals("5")) {
                            layoutSupervisor.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Returning to the placeholder hides both pickers and empties roleType, so
                    // submit stops at the first check.
                    layoutManager.setVisibility(View.GONE);
                    layoutSupervisor.setVisibility(View.GONE);
                    roleType = "";
                    roleId = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void initSpinManager() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, managerItem);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spinManager.setAdapter(adapter);
        spinManager.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking a manager invalidates any supervisor choice. It then reloads the
                // supervisor list for that manager and fetches that manager's routes.
                if (i > 0) {
                    managerId = managerList.get(i).getId();
                    superVisorId = "";
                    getSuperVisor(managerId);
                    getRouteList(managerId);
                } else {
                    superVisorId = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void initSpinSuperVisor() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, superVsrItem);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spinSupervisor.setAdapter(adapter);
        spinSupervisor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i > 0) {
                    // Routes follow the most specific person chosen, so the supervisor's id
                    // replaces the manager's as the route source.
                    superVisorId = superViserList.get(i).getId();
                    getRouteList(superVisorId);
                } else {
                    superVisorId = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Without a network only a toast is shown, and routeLists and routeId keep their current
     * values.
     */
    public void getRouteList(String employeeId) {
        if (UtilityMethod.isNetworkAvaliable(mContext)) {
            // routeId is emptied at once, before any response, so earlier ticks no longer count
            // even if this request fails.
            routeLists = new ArrayList<>();
            routeId = "";
            WebServiceCaller webServiceCaller = new WebServiceCaller(1, mContext, "Please wait...", true) {
                @Override
                public void handleResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            JSONArray jArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jArray.length(); i++) {
                                jsonObject = jArray.getJSONObject(i);
                                // The route id fills both of the first two constructor arguments,
                                // and every row starts unselected.
                                routeLists.add(new BeanRouteList(jsonObject.getString("id"),
                                        jsonObject.getString("id"), jsonObject.getString("route_name"), false));
                            }
                        }
                        // Runs even when status is not success, showing an empty list. A JSON
                        // parse error skips it and leaves the old rows in place.
                        initRecyclerView();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            webServiceCaller.addNameValuePair("user_id", employeeId);
            webServiceCaller.execute(AppConstant.getRouteAPI);
        } else {
            UtilityMethod.showToast(mContext, mContext.getString(R.string.please_check_internet));
        }
    }

    @Override
    public void onAdapterClick(ArrayList<BeanRouteList> beanRouteLists) {
        List<String> array = new ArrayList<>();
        routeId = "";
        for (int i = 0; i < beanRouteLists.size(); i++) {
            if (beanRouteLists.get(i).isSelected()) {
                array.add(beanRouteLists.get(i).getId());
            }
        }
        routeId = TextUtils.join(", ", array);
        System.out.println("Route Array==updated===" + routeId);
    }

    /**
     * Sends every field from the shared form state, so manager and supervisor ids go as empty
     * strings when those pickers were not used. On success it shows the server message and leaves
     * the screen. Otherwise it shows only the message and keeps the form.
     */
    private void userAdd() {
        WebServiceCaller webServiceCaller = new WebServiceCaller(1, mContext, "Creating New User...", true) {
            @Override
            public void handleResponse(String response) throws JSONException {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        UtilityMethod.showToast(mContext, jsonObject.getString("user_status_message"));
                        getActivity().onBackPressed();
                    } else {
                        UtilityMethod.showToast(mContext, jsonObject.getString("user_status_message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        webServiceCaller.addNameValuePair("userid", userId);
        webServiceCaller.addNameValuePair("name", fullName);
        webServiceCaller.addNameValuePair("email", email);
        webServiceCaller.addNameValuePair("contact_no", mobileNo);
        webServiceCaller.addNameValuePair("password", password);
        webServiceCaller.addNameValuePair("role_id", roleId);
        // user_role_id carries the signed-in user's role id, while role_id carries the role chosen
        // for the new user.
        webServiceCaller.addNameValuePair("user_role_id", userRole);
        // The joined route ids are sent under the route_name key.
        webServiceCaller.addNameValuePair("route_name", routeId);
        webServiceCaller.addNameValuePair("manager_id", managerId);
        webServiceCaller.addNameValuePair("supervisor_id", superVisorId);
        webServiceCaller.execute(AppConstant.addEmployeeAPI);
    }

    /**
     * Fetches the employees offered in spinManager, replacing both lists before the request as
     * getUserRoleList does.
     */
    private void getManager() {
        managerList = new ArrayList<>();
        managerItem = new ArrayList<>();
        WebServiceCaller webServiceCaller = new WebServiceCaller(1, mContext, "Please wait...", true) {
            @Override
            public void handleResponse(String response) throws JSONException {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        JSONArray jArray = jsonObject.getJSONArray("data");
                        // A blank BeanEmployee at index 0 pairs with the "Select Manager" text so
                        // the positions line up.
                        managerList.add(new BeanEmployee("", "", "", "", "", "", ""));
                        managerItem.add("Select Manager");
                        for (int i = 0; i < jArray.length(); i++) {
                            jsonObject = jArray.getJSONObject(i);
                            managerList.add(new BeanEmployee(jsonObject.getString("id"), jsonObject.getString("name"),
                                    jsonObject.getString("email"), jsonObject.getString("contact_no"),
                                    jsonObject.getString("role_type"), jsonObject.getString("role_id"),
                                    jsonObject.getString("route_assigned")));
                            managerItem.add(jsonObject.getString("name"));
                        }
                    }
                    initSpinManager();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Sends the signed-in user's id, read from the field.
        webServiceCaller.addNameValuePair("id", userId);
        webServiceCaller.execute(AppConstant.getEmployeeAPI);
    }

    /**
     * The userId parameter shadows the field. For role id 3 it is the signed-in user's id, and
     * after a manager choice it is that manager's id.
     */
    private void getSuperVisor(String userId) {
        superViserList = new ArrayList<>();
        superVsrItem = new ArrayList<>();
        WebServiceCaller webServiceCaller = new WebServiceCaller(1, mContext, "Please wait...", true) {
            @Override
            public void handleResponse(String response) throws JSONException {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        JSONArray jArray = jsonObject.getJSONArray("data");
                        // A blank entry at index 0 matches the "Select Supervisor" text, keeping
                        // spinner positions aligned with superViserList.
                        superViserList.add(new BeanEmployee("", "", "", "", "", "", ""));
                        superVsrItem.add("Select Supervisor");
                        for (int i = 0; i < jArray.length(); i++) {
                            jsonObject = jArray.getJSONObject(i);
                            superViserList.add(new BeanEmployee(jsonObject.getString("id"), jsonObject.getString("name"),
                                    jsonObject.getString("email"), jsonObject.getString("contact_no"),
                                    jsonObject.getString("role_type"), jsonObject.getString("role_id"),
                                    jsonObject.getString("route_assigned")));
                            superVsrItem.add(jsonObject.getString("name"));
                        }
                    }
                    // Binds a new adapter to spinSupervisor, replacing any entries loaded for an
                    // earlier manager.
                    initSpinSuperVisor();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        webServiceCaller.addNameValuePair("id", userId);
        webServiceCaller.execute(AppConstant.getEmployeeAPI);
    }

}
