/*
 * Hosts attendance pages as swipeable tabs, choosing which pages exist from the role id stored in
 * preferences. onCreateView wires the toolbar and drawer button, then setupViewPager fills an
 * Adapter before the tabs are attached, so tab labels come from getPageTitle. The outer
 * mFragmentTitleList is shared: addFragment appends to it alongside the adapter's own fragment
 * list, keeping the two indexes aligned. Both getPageTitle and the page-change listener, which
 * retitles the toolbar, read it by position.
 */
package com.evrito.fiber.parameter.Fragment.Attendance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrito.fiber.parameter.Activity.MainActivity;
import com.evrito.fiber.parameter.R;
import com.evrito.fiber.parameter.Utils.StorePrefs;
import com.evrito.fiber.parameter.Utils.UtilityMethod;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class UserAttendanceTabs extends Fragment {

    TabLayout tabs;
    Toolbar toolbar;
    AppBarLayout appBarLayout;
    ViewPager viewPager;
    /**
     * Role id string read from the role_id preference, compared against "1" to "4" in
     * setupViewPager.
     */
    String userRole = "";
    Adapter adapter;
    /**
     * Shared with Adapter, so index i holds the title of page i in both getPageTitle and
     * onPageSelected.
     */
    private final List<String> mFragmentTitleList = new ArrayList<>();
    TextView tvAddEmpAttendance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance is retained across configuration changes, so its fields, including
        // this list, survive while onCreateView runs again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_helper, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        tvAddEmpAttendance = toolbar.findViewById(R.id.tvAdd);
        appBarLayout = view.findViewById(R.id.appbar);
        tabs = view.findViewById(R.id.result_tabs);
        viewPager = view.findViewById(R.id.viewpager);

        userRole = StorePrefs.getDefaults("role_id", getActivity());
        System.out.println("userRole>>>>" + userRole);
        // Both of these titles are overwritten in setupViewPager for roles "1" to "4". For any
        // other role, "Attendance" remains the title.
        toolbar.setTitle(getActivity().getResources().getString(R.string.userAttendance));


        toolbar.setNavigationIcon(R.drawable.ic_nav_drawer);
        toolbar.setTitle("Attendance");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer is reached through a static field of MainActivity, so MainActivity
                // must have set it before this button is tapped.
                MainActivity.mDrawer.openDrawer(GravityCompat.START);
            }
        });

        // The adapter must be filled before setupWithViewPager, so the tabs are built from a
        // populated adapter.
        setupViewPager(viewPager);

        tabs.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // For role "1", selecting position 1 sets the title to "SuperVisor's Attendance".
                toolbar.setTitle(mFragmentTitleList.get(position) + "'s Attendance");

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


        return view;
    }


    private void setupViewPager(ViewPager viewPager) {

        adapter = new Adapter(getChildFragmentManager());
        // Roles "1" and "2" get three pages, role "3" gets two, and role "4" gets one. Any other
        // role leaves the adapter empty, so no pages are shown. Each page is handed a role code of
        // "3", "4" or "5".
        if (userRole.equals("1") || userRole.equals("2")) {
            toolbar.setTitle(getActivity().getResources().getString(R.string.manager) + "'s Attendance");
            adapter.addFragment(new UsersAttendanceRecordsFragment(), "Manager", "3");
            adapter.addFragment(new GroupAttendanceFragment(), "SuperVisor", "4");
            adapter.addFragment(new UsersAttendanceRecordsFragment(), "Employee", "5");
        } else if (userRole.equals("3")) {
            toolbar.setTitle(getActivity().getResources().getString(R.string.supervisor) + "'s Attendance");
            adapter.addFragment(new GroupAttendanceFragment(), "SuperVisor", "4");
            adapter.addFragment(new UsersAttendanceRecordsFragment(), "Employee", "5");
        } else if (userRole.equals("4")) {
            adapter.addFragment(new UsersAttendanceRecordsFragment(), "Employee", "5");
            // With only one page, the tab strip is hidden. The toolbar's "Add New" button opens
            // AddEmpAttendanceFragment and adds it to the back stack.
            tabs.setVisibility(View.GONE);
            tvAddEmpAttendance.setVisibility(View.VISIBLE);
            tvAddEmpAttendance.setText("Add New");
            toolbar.setTitle(getActivity().getResources().getString(R.string.emp_attendance));
            tvAddEmpAttendance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddEmpAttendanceFragment fragment = new AddEmpAttendanceFragment();
                    UtilityMethod.goNextFragmentWithBackStack(getActivity(), fragment);

                }
            });
        }


        viewPager.setAdapter(adapter);

    }

    /**
     * Serves fragments that were built up front, in the order they were added, rather than
     * creating them in getItem.
     */
    class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Each page fragment receives "title" and "role" arguments, which are set here before the
         * pager attaches the fragment.
         */
        public void addFragment(Fragment fragment, String title, String role) {
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("role", role);
            fragment.setArguments(bundle);
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
