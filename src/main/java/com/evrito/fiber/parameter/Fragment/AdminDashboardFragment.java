/*
 * Shows the route-wise expense report for the stored user in a list with a search bar. A
 * ReportItemAdapter is built once over mList. getReport runs on creation and on each
 * pull-to-refresh, and its response handler rebuilds mList and passes it to the adapter through
 * updateAdapter. Search submit and close are forwarded to the adapter's filterSearch.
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
import com.evrito.fiber.parameter.Adapter.ReportItemAdapter;
import com.evrito.fiber.parameter.Model.BeanExpenseReport;
import com.evrito.fiber.parameter.R;
import com.evrito.fiber.parameter.Utils.AppConstant;
import com.evrito.fiber.parameter.Utils.StorePrefs;
import com.evrito.fiber.parameter.webservice.WebServiceCaller;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Admin home: the expense report of every route, searchable by route name.
 */
public class AdminDashboardFragment extends Fragment {
    View view;
    Toolbar toolbar;
    RecyclerView recyclerView;
    SwipeRefreshLayout pullRefresh;
    SearchView searchView;
    Context mContext;
    ReportItemAdapter adapter;
    /**
     * Read from the "id" preference in onCreateView and sent as user_id.
     */
    String userId = "";
    /**
     * A new list replaces this one on every response instead of being cleared, so the adapter gets
     * each new list through updateAdapter.
     */
    public ArrayList<BeanExpenseReport> mList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_list, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        recyclerView = view.findViewById(R.id.recyclerView);
        pullRefresh = view.findViewById(R.id.pullRefresh);
        searchView = view.findViewById(R.id.searchView);
        // The list layout is shared with other screens, and this one turns its search row on.
        view.findViewById(R.id.layoutSearch).setVisibility(View.VISIBLE);
        mContext = getActivity();
        userId = StorePrefs.getDefaults("id", mContext);

        toolbar.setNavigationIcon(R.drawable.ic_nav_drawer);
        toolbar.setTitle(mContext.getResources().getString(R.string.home));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the static drawer on MainActivity, so this fragment needs MainActivity as
                // its host.
                MainActivity.mDrawer.openDrawer(Gravity.START);
            }
        });

        adapter = new ReportItemAdapter(mContext, mList);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        pullRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getReport();
                // The spinner is cleared as soon as the request starts, without waiting for the
                // response.
                pullRefresh.setRefreshing(false);
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                // Filtering happens only on submit, because onQueryTextChange returns false and
                // does nothing as the user types.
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
                searchView.clearFocus();
                // An empty query is passed when the search closes; returning false keeps
                // SearchView's default close handling.
                adapter.filterSearch("");
                return false;
            }
        });
        getReport();
        return view;
    }

    private void getReport() {
        WebServiceCaller caller = new WebServiceCaller(1, mContext, "Please wait...", true) {
            @Override
            public void handleResponse(String result) throws JSONException {
                try {
                    JSONObject mObj = new JSONObject(result);
                    mList = new ArrayList<>();
                    // On any status other than success, an empty list still reaches the adapter,
                    // so the screen is emptied.
                    if (mObj.getString("status").equalsIgnoreCase("success")) {
                        JSONArray mArray = mObj.getJSONArray("data");
                        for (int i = 0; i < mArray.length(); i++) {
                            JSONObject mData = mArray.getJSONObject(i);
                            // getString throws if any of these keys is missing; the catch below
                            // then skips updateAdapter, and the previous rows stay on screen.
                            mList.add(new BeanExpenseReport(mData.getString("id"), mData.getString("route_name"),
                                    mData.getString("starting_dt"), mData.getString("expected_amt"),
                                    mData.getString("total_expense"), mData.getString("total_remain")));
                        }
                    }
                    adapter.updateAdapter(mList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        caller.addNameValuePair("user_id", userId);
        caller.execute(AppConstant.getRouteReportAPI);
    }
}
