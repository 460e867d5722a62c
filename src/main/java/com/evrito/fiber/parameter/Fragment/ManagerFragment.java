/*
 * Shows the employees that the employee API returns for the logged-in user, with a toolbar button
 * that opens the drawer, an "Add New" action that pushes AddNewUserFragment, pull-to-refresh and a
 * search box. onCreateView starts the request with getEmployee before initRecyclerView and
 * initSearch bind the adapter, so the screen first shows an empty list. When the response arrives,
 * its handler fills a fresh mList and builds a new adapter on it. Search and close both call
 * filterSearch on whichever adapter is current at that moment.
 */
package com.evrito.fiber.parameter.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrito.fiber.parameter.Activity.MainActivity;
import com.evrito.fiber.parameter.Adapter.ManagerItemAdapter;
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

public class ManagerFragment extends Fragment {
    View view;
    Toolbar toolbar;
    TextView tvAddUser;
    RecyclerView recyclerView;
    ManagerItemAdapter adapter;
    Context mContext;
    SwipeRefreshLayout pullRefresh;

    SearchView searchView;
    View layoutSearch;

    /**
     * Read from stored preferences in onCreateView and sent as the "id" parameter of every
     * employee request.
     */
    String userId = "";
    /**
     * Fallback toolbar title; the first returned employee's role_type replaces it, and an empty
     * result keeps whatever value it held before.
     */
    String userRole = "Manager";
    String filterKeyword = "";


    public ManagerFragment() {
    }


    /**
     * Each getEmployee call replaces this list. The adapter bound before the response holds the
     * earlier list, and the response handler builds a new adapter on the filled one.
     */
    public ArrayList<BeanEmployee> mList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_list, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        tvAddUser = toolbar.findViewById(R.id.tvAdd);
        tvAddUser.setVisibility(View.VISIBLE);
        tvAddUser.setText("Add New");
        recyclerView = view.findViewById(R.id.recyclerView);
        pullRefresh = view.findViewById(R.id.pullRefresh);
        mContext = getActivity();
        toolbar.setNavigationIcon(R.drawable.ic_nav_drawer);
        toolbar.setTitle(mContext.getResources().getString(R.string.manager));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.mDrawer.openDrawer(Gravity.START);
            }
        });

        userId = StorePrefs.getDefaults("id", mContext);

        tvAddUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new AddNewUserFragment();
                UtilityMethod.goNextFragmentWithBackStack(mContext, fragment);
            }
        });

        pullRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getEmployee();
                // The spinner is hidden as soon as the request starts, not when its response
                // arrives; the request shows its own wait message.
                pullRefresh.setRefreshing(false);
            }
        });
        // getEmployee only starts the request. initRecyclerView must run before initSearch because
        // the search listeners call the adapter that it creates.
        getEmployee();
        initRecyclerView();
        initSearch();
        return view;
    }

    private void initSearch() {
        layoutSearch = view.findViewById(R.id.layoutSearch);
        searchView = view.findViewById(R.id.searchView);
        layoutSearch.setVisibility(View.VISIBLE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                adapter.filterSearch(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // Returning false without filtering means typing alone changes nothing; the list
                // is filtered only on submit.
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchView.clearFocus();
                filterKeyword = "";
                adapter.filterSearch(filterKeyword);
                // Returning false after resetting the filter lets SearchView carry on with its
                // default clear-and-collapse behaviour.
                return false;
            }
        });
    }

    private void initRecyclerView() {
        adapter = new ManagerItemAdapter(mContext, mList);
        LinearLayoutManager mManager = new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mManager);
        recyclerView.setAdapter(adapter);
    }

    private void getEmployee() {
        mList = new ArrayList<>();

        WebServiceCaller caller = new WebServiceCaller(1, mContext, "Please wait...", true) {
            @Override
            public void handleResponse(String result) throws JSONException {
                try {
                    JSONObject mObj = new JSONObject(result);
                    // Any status other than success adds no rows, but the adapter is still rebuilt
                    // below, which leaves an empty list.
                    if (mObj.getString("status").equalsIgnoreCase("success")) {
                        JSONArray mArray = mObj.getJSONArray("data");
                        for (int i = 0; i < mArray.length(); i++) {
                            JSONObject mData = mArray.getJSONObject(i);
                            mList.add(new BeanEmployee(mData.getString("id"), mData.getString("name"), mData
                                    .getString("email"), mData.getString("contact_no"), mData.getString("role_type"),
                                    mData.getString("role_id"), mData.getString("route_assigned")));
                            // Only the first record's role_type becomes the title; for example, a
                            // first row with role_type "Supervisor" titles the screen
                            // "Supervisor".
                            if (i == 0)
                                userRole = mData.getString("role_type");
                        }
                        toolbar.setTitle(userRole);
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
