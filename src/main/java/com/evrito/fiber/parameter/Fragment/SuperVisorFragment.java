/*
 * Shows a searchable list of the users reporting to one person and fetches them from the employee
 * service. Each row is drawn by SuperVisorItemAdapter. With arguments, the id, name and role of a
 * chosen user set the request and the toolbar, and the navigation icon goes back. Without
 * arguments, the signed-in user's stored id is used, the icon opens the drawer, and the toolbar's
 * add button opens AddNewUserFragment. Every response replaces mList and rebuilds the adapter
 * through initRecyclerView.
 */
package com.evrito.fiber.parameter.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrito.fiber.parameter.Activity.MainActivity;
import com.evrito.fiber.parameter.Adapter.SuperVisorItemAdapter;
import com.evrito.fiber.parameter.Model.BeanEmployee;
import com.evrito.fiber.parameter.R;
import com.evrito.fiber.parameter.Utils.AppConstant;
import com.evrito.fiber.parameter.Utils.StorePrefs;
import com.evrito.fiber.parameter.Utils.UtilityMethod;
import com.evrito.fiber.parameter.webservice.WebServiceCaller;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Users directly under the manager passed in the arguments (id, name, role), or under the
 * signed-in user when opened from the menu.
 */
public class SuperVisorFragment extends Fragment {
    View view;
    Toolbar toolbar;
    RecyclerView recyclerView;
    SwipeRefreshLayout pullRefresh;
    SearchView searchView;
    Context mContext;
    SuperVisorItemAdapter adapter;
    /**
     * Id sent as "id" to the employee service. It is set once in onCreateView from the arguments
     * or from StorePrefs.
     */
    String userId = "";
    /**
     * Replaced, not cleared, on each response. Because of this the adapter is rebuilt afterwards.
     */
    public ArrayList<BeanEmployee> mList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_list, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        recyclerView = view.findViewById(R.id.recyclerView);
        pullRefresh = view.findViewById(R.id.pullRefresh);
        searchView = view.findViewById(R.id.searchView);
        // The shared list layout hides its search row by default, so it is shown here.
        view.findViewById(R.id.layoutSearch).setVisibility(View.VISIBLE);
        mContext = getActivity();

        Bundle bundle = getArguments();
        // Arguments mark a drill-down from another list. The passed role string becomes the
        // toolbar subtitle.
        if (bundle != null) {
            userId = bundle.getString("id");
            toolbar.setTitle(bundle.getString("name"));
            toolbar.setSubtitle(bundle.getString("role"));
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        } else {
            // With no arguments, the list is for the signed-in user.
            userId = StorePrefs.getDefaults("id", mContext);
            toolbar.setTitle(mContext.getResources().getString(R.string.employeeList));
            // a manager adds users from here (the Manager list is the admins')
            View tvAdd = toolbar.findViewById(R.id.tvAdd);
            tvAdd.setVisibility(View.VISIBLE);
            tvAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The add screen is pushed with back stack, so back returns to this list.
                    UtilityMethod.goNextFragmentWithBackStack(mContext, new AddNewUserFragment());
                }
            });
            toolbar.setNavigationIcon(R.drawable.ic_nav_drawer);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.mDrawer.openDrawer(Gravity.START);
                }
            });
        }

        pullRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getEmployee();
                // The spinner is stopped as soon as the request starts, not when it finishes.
                pullRefresh.setRefreshing(false);
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                adapter.filterSearch(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // An empty query is passed to the adapter on close. Returning false keeps
                // SearchView's default clear-and-collapse.
                searchView.clearFocus();
                adapter.filterSearch("");
                return false;
            }
        });
        // Building the adapter first means search and close always have an adapter, even before
        // the first response.
        initRecyclerView();
        getEmployee();
        return view;
    }

    /**
     * Builds a new adapter over the current mList. It must run after each response, since the
     * earlier adapter still points at the replaced list.
     */
    private void initRecyclerView() {
        adapter = new SuperVisorItemAdapter(mContext, mList);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Posts userId to getEmployeeAPI and parses the "data" array into BeanEmployee rows.
     */
    private void getEmployee() {
        WebServiceCaller caller = new WebServiceCaller(1, mContext, "Please wait...", true) {
            @Override
            public void handleResponse(String result) throws JSONException {
                try {
                    JSONObject mObj = new JSONObject(result);
                    // A fresh list is made before the status check, so a failed status ends with
                    // an empty screen.
                    mList = new ArrayList<>();
                    if (mObj.getString("status").equalsIgnoreCase("success")) {
                        JSONArray mArray = mObj.getJSONArray("data");
                        for (int i = 0; i < mArray.length(); i++) {
                            JSONObject mData = mArray.getJSONObject(i);
                            // A missing key in any entry throws and skips initRecyclerView, so the
                            // rows already shown remain.
                            mList.add(new BeanEmployee(mData.getString("id"), mData.getString("name"), mData
                                    .getString("email"), mData.getString("contact_no"), mData.getString("role_type"),
                                    mData.getString("role_id"), mData.getString("route_assigned")));
                        }
                    }
                    initRecyclerView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        caller.addNameValuePair("id", userId);
        caller.execute(AppConstant.getEmployeeAPI);
    }
}
