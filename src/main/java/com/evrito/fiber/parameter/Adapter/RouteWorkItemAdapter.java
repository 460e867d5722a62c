/*
 * Lists route work reports with title, worker name with route, date, and HTML-rendered description
 * and address, and opens a detail screen on tap. The tapped report is serialized to JSON with Gson
 * and stored under the preference key "album" through StorePrefs before RouteWorkDetailsFragment
 * is shown; the fragment receives no arguments here. filterSearch rebuilds albumList from the copy
 * taken in the constructor, matching the query against each report's route id.
 */
package com.evrito.fiber.parameter.Adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrito.fiber.parameter.Fragment.RouteReport.RouteWorkDetailsFragment;
import com.evrito.fiber.parameter.Model.BeanRouteWorkReport;
import com.evrito.fiber.parameter.R;
import com.evrito.fiber.parameter.Utils.StorePrefs;
import com.evrito.fiber.parameter.Utils.UtilityMethod;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;

public class RouteWorkItemAdapter extends RecyclerView.Adapter<RouteWorkItemAdapter.MyViewHolder> {
    
    public Context mContext;
    public ArrayList<BeanRouteWorkReport> albumList;
    public ArrayList<BeanRouteWorkReport> arraylist;
    
    public RouteWorkItemAdapter(Context mContext, ArrayList<BeanRouteWorkReport> albumList) {
        this.mContext = mContext;
        this.albumList = albumList;
        
        this.arraylist = new ArrayList<>();
        // Snapshot that filterSearch draws from; albumList is the caller's own list and is cleared
        // in place.
        arraylist.addAll(this.albumList);
        
    }
    
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.route_work_report_row_item, parent, false);
        
        return new MyViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The route name goes in parentheses after the worker name with padding spaces, so name
        // "N" and route "East" give "N ( East ) ", trailing space included.
        String name = albumList.get(position).getName() + " ( " + albumList.get(position).getRoute_name() + " ) ";
        String date = UtilityMethod.ddMMYYYFormat(albumList.get(position).date);
        // The label prefix and the raw field text are joined into one string and rendered through
        // Html.fromHtml, so any markup inside the description or address is interpreted too.
        String desc = UtilityMethod.getColoredSpanned("Description: ", "#000000") + albumList.get(position).getDescription();
        String address = UtilityMethod.getColoredSpanned("Address: ", "#000000") + albumList.get(position).getAddress();
        
        holder.tvTitle.setText(albumList.get(position).getTitle());
        holder.tvName.setText(name);
        holder.tvDate.setText(date);
        holder.tvDesc.setText(Html.fromHtml(desc));
        holder.tvAddress.setText(Html.fromHtml(address));
        
        
        // A new listener is set on every bind and reads albumList at the position captured here.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BeanRouteWorkReport album = albumList.get(position);
                
                // Gson serializes the whole report bean to JSON, so anything reading the stored
                // value has to deserialize it into the same type.
                String json = new Gson().toJson(album);
                // The single key "album" is reused, so each tap overwrites the previously stored
                // report.
                StorePrefs.setDefaults("album", json, mContext);
                RouteWorkDetailsFragment fr = new RouteWorkDetailsFragment();
                UtilityMethod.goNextFragmentWithBackStackAdd(mContext, fr);
            }
        });
        
    }
    
    @Override
    public int getItemCount() {
        return albumList.size();
    }
    
    class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle, tvDate, tvName, tvDesc, tvAddress;
        ImageView imgNext;
        
        public MyViewHolder(View view) {
            super(view);
            
            tvTitle = view.findViewById(R.id.tvTitle);
            tvDate = view.findViewById(R.id.tvDate);
            tvName = view.findViewById(R.id.tvName);
            tvDesc = view.findViewById(R.id.tvDesc);
            tvAddress = view.findViewById(R.id.tvAddress);
            // The layout's next-arrow view is looked up here but not used in binding.
            imgNext = view.findViewById(R.id.imgNext);
            
            
        }
    }
    
    // Filter Class
    public void filterSearch(String charText) {
        
        
        // Lowercasing with the default locale makes the match case-insensitive; an empty query
        // restores every saved report.
        charText = charText.toLowerCase(Locale.getDefault());
        albumList.clear();
        if (charText.length() == 0) {
            albumList.addAll(arraylist);
        } else {
            for (BeanRouteWorkReport wp : arraylist) {
                // Matches on route id, not the displayed route name, so the query "1" keeps every
                // report whose route id contains the digit 1.
                if (wp.getRoute_id().toLowerCase(Locale.getDefault()).contains(charText)) {
                    albumList.add(wp);
                }
            }
        }
        // A full refresh is used because any number of rows may have been dropped or restored.
        notifyDataSetChanged();
    }
}
