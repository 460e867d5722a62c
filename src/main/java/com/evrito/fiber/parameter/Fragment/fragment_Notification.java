/*
 * Inflates the shared list layout, then sets up a toolbar whose navigation icon opens the
 * activity's drawer and a vertical RecyclerView that is filled once from the notifications kept in
 * the local database. The adapter gets this fragment as its click listener and calls back
 * onAdapterClick, which shows the chosen item's title and description as HTML in a dialog.
 */
package com.evrito.fiber.parameter.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrito.fiber.parameter.Activity.MainActivity;
import com.evrito.fiber.parameter.Adapter.Notification_item_adapter;
import com.evrito.fiber.parameter.Database.DatabaseHandler;
import com.evrito.fiber.parameter.Interface.NotificationClickListner;
import com.evrito.fiber.parameter.Model.BeanNotification_Item;
import com.evrito.fiber.parameter.R;

/**
 * The stored push messages; a tap shows one in full, the row menu deletes it.
 */
public class fragment_Notification extends Fragment implements NotificationClickListner {
    View view;
    Toolbar toolbar;
    RecyclerView recyclerView;
    Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_list, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        recyclerView = view.findViewById(R.id.recyclerView);
        // The host activity is the context for the toolbar text, the database, the layout manager
        // and, later, the dialog in onAdapterClick.
        mContext = getActivity();

        toolbar.setNavigationIcon(R.drawable.ic_nav_drawer);
        toolbar.setTitle(mContext.getResources().getString(R.string.notification));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reaches the drawer through MainActivity's static field rather than through this
                // fragment's host, so that field must be set before the icon is tapped.
                MainActivity.mDrawer.openDrawer(Gravity.START);
            }
        });

        DatabaseHandler db = new DatabaseHandler(mContext);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // The list is read once here, so rows added to the database later appear only when the
        // view is created again.
        recyclerView.setAdapter(new Notification_item_adapter(mContext, db.getNotificationList(), this));
        return view;
    }

    @Override
    public void onAdapterClick(BeanNotification_Item item) {
        // Html.fromHtml turns markup in the stored text into styled text. The OK button has a null
        // listener, so it only closes the dialog.
        new AlertDialog.Builder(mContext)
                .setTitle(Html.fromHtml(item.getTitle()))
                .setMessage(Html.fromHtml(item.getDescription()))
                .setPositiveButton("OK", null)
                .show();
    }
}
