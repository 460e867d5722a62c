/*
 * Shows four label-value rows (name, email, mobile number, role), read from the stored login
 * preferences, in a vertical RecyclerView under a toolbar with a back arrow. The values are read
 * once, when the view is built. A key that was never stored shows as an empty string, because
 * StorePrefs.getDefaults falls back to that.
 */
package com.evrito.fiber.parameter.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrito.fiber.parameter.Adapter.Profile_Item_adapter;
import com.evrito.fiber.parameter.Model.BeanProfile_Item;
import com.evrito.fiber.parameter.R;
import com.evrito.fiber.parameter.Utils.StorePrefs;

import java.util.ArrayList;

/**
 * The signed-in user's details, added over the current screen from the drawer header.
 */
public class fragment_Profile extends Fragment {
    View view;
    Toolbar toolbar;
    RecyclerView recyclerView;
    Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_list, container, false);
        // Added on top of another screen: keep touches from reaching the one underneath.
        view.setClickable(true);
        toolbar = view.findViewById(R.id.toolbar);
        recyclerView = view.findViewById(R.id.recyclerView);
        mContext = getActivity();

        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setTitle("Profile");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the arrow to the activity's back handling, so the toolbar arrow and the
                // system back key behave the same and pop the back-stack entry that added this
                // screen.
                getActivity().onBackPressed();
            }
        });

        // These keys match the ones createLoginSession stores. After logout clears every key, each
        // row shows an empty value.
        ArrayList<BeanProfile_Item> mList = new ArrayList<>();
        mList.add(new BeanProfile_Item("Name", StorePrefs.getDefaults("name", mContext)));
        mList.add(new BeanProfile_Item("Email", StorePrefs.getDefaults("email", mContext)));
        mList.add(new BeanProfile_Item("Mobile No", StorePrefs.getDefaults("contact_no", mContext)));
        mList.add(new BeanProfile_Item("Role", StorePrefs.getDefaults("role_type", mContext)));
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new Profile_Item_adapter(mContext, mList));
        return view;
    }
}
