/*
 * Builds the transactions screen as a ViewPager of UserTransactionsFragment tabs. The first tab,
 * "My", is the user's own list, and the rest follow the roles below the signed-in user's. Each tab
 * is given its title and a role code as arguments. The inner Adapter holds the fragments, and the
 * outer title list holds their labels at the same positions.
 */
package com.evrito.fiber.parameter.Fragment.Transaction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrito.fiber.parameter.Activity.MainActivity;
import com.evrito.fiber.parameter.R;
import com.evrito.fiber.parameter.Utils.StorePrefs;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own transactions ("My") and one UserTransactionsFragment tab per role below theirs.
 */
public class UserTransactionsTabs extends Fragment {

    TabLayout tabs;
    Toolbar toolbar;
    ViewPager viewPager;
    String userRole = "";
    /**
     * Titles by tab position, appended by Adapter.addFragment in step with the fragment list.
     */
    private final List<String> mFragmentTitleList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_helper, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        tabs = view.findViewById(R.id.result_tabs);
        viewPager = view.findViewById(R.id.viewpager);
        // Stored role id of the signed-in user. It is passed unchanged to the "My" tab.
        userRole = StorePrefs.getDefaults("role_id", getActivity());

        toolbar.setNavigationIcon(R.drawable.ic_nav_drawer);
        toolbar.setTitle(getActivity().getResources().getString(R.string.transaction));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.mDrawer.openDrawer(GravityCompat.START);
            }
        });

        Adapter adapter = new Adapter(getChildFragmentManager());
        // The "My" tab is always first and carries the user's own role code.
        adapter.addFragment(new UserTransactionsFragment(), "My", userRole);
        // Example: role "3" yields My ("3"), SuperVisor ("4") and Employee ("5"), while role "4"
        // yields only My and Employee.
        if (userRole.equals("1") || userRole.equals("2")) {
            adapter.addFragment(new UserTransactionsFragment(), "Manager", "3");
        }
        if (userRole.equals("1") || userRole.equals("2") || userRole.equals("3")) {
            adapter.addFragment(new UserTransactionsFragment(), "SuperVisor", "4");
        }
        adapter.addFragment(new UserTransactionsFragment(), "Employee", "5");
        viewPager.setAdapter(adapter);
        tabs.setupWithViewPager(viewPager);
        return view;
    }

    /**
     * Returns fragments in the order added, and getPageTitle reads the outer title list at the
     * same index.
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
         * Stores "title" and "role" as arguments on the fragment before it is added, so the tab
         * can read them when it is created.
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
