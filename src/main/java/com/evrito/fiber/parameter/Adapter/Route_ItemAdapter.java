/*
 * Shows each route as a row with its name, rendered from HTML, and a checkbox that mirrors the
 * route's selected flag. Toggling a checkbox writes the new state into the shared list and hands
 * the whole list to the RouteListner, so the listener always gets every route with its current
 * flags, not just the one that changed. Binding also reports the list, so the listener hears from
 * each row as it is displayed.
 */
package com.evrito.fiber.parameter.Adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrito.fiber.parameter.Interface.RouteListner;
import com.evrito.fiber.parameter.Model.BeanRouteList;
import com.evrito.fiber.parameter.R;

import java.util.ArrayList;

public class Route_ItemAdapter extends RecyclerView.Adapter<Route_ItemAdapter.MyViewHolder> {

    public Context mContext;
    public ArrayList<BeanRouteList> mList;
    RouteListner routeListner;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public CheckBox checkBox;

        public MyViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
            checkBox = view.findViewById(R.id.checkBox);
            // Holders are never recycled, so each bind gets a fresh view with no listener left
            // over from another row's position.
            setIsRecyclable(false);
        }
    }


    public Route_ItemAdapter(Context mContext, ArrayList<BeanRouteList> albumList, RouteListner routeListner) {
        this.mContext = mContext;
        this.mList = albumList;
        this.routeListner = routeListner;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(mContext).inflate(R.layout.route_row_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final BeanRouteList route = mList.get(position);
        holder.tvTitle.setText(Html.fromHtml(route.getRouteName()));
        // The checked state is restored before the listener is attached, so setting it here does
        // not run the handler below.
        holder.checkBox.setChecked(route.isSelected());
        System.out.println("isChecked= onCreate=" + route.getRouteName() + "==" + route.isSelected());

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton b, final boolean isChecked) {
                String routeName = mList.get(position).getRouteName();
                System.out.println("isChecked==" + routeName + "==" + isChecked);
                // The model is updated, not only the view, so the choice survives the row being
                // bound again.
                mList.get(position).setSelected(isChecked);
                routeListner.onAdapterClick(mList);
            }
        });

        routeListner.onAdapterClick(mList);

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
