/*
 * Lists employees in a RecyclerView with name, phone number and email, and opens a
 * SuperVisorFragment for the tapped employee. The constructor copies the caller's list into
 * arraylist. filterSearch rebuilds albumList from that copy, matching the query against name,
 * contact number or email. Row taps read albumList at the bound position, so they pick from
 * whatever the last filter left in it.
 */
package com.evrito.fiber.parameter.Adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evrito.fiber.parameter.Fragment.SuperVisorFragment;
import com.evrito.fiber.parameter.Model.BeanEmployee;
import com.evrito.fiber.parameter.R;
import com.evrito.fiber.parameter.Utils.UtilityMethod;

import java.util.ArrayList;
import java.util.Locale;

public class ManagerItemAdapter extends RecyclerView.Adapter<ManagerItemAdapter.MyViewHolder> {
    
    public Context mContext;
    public ArrayList<BeanEmployee> albumList;
    public ArrayList<BeanEmployee> arraylist;
    String name = "";
    
    public ManagerItemAdapter(Context mContext, ArrayList<BeanEmployee> albumList) {
        this.mContext = mContext;
        this.albumList = albumList;
        
        this.arraylist = new ArrayList<>();
        // Snapshot used by filterSearch to restore or re-filter; albumList is the caller's own
        // list and is cleared in place.
        arraylist.addAll(this.albumList);
        
    }
    
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.manager_row_item, parent, false);
        
        return new MyViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.tvName.setText(albumList.get(position).getName());
        holder.tvMobileNo.setText(albumList.get(position).getContact_no());
        holder.tvEmail.setText(albumList.get(position).getEmail());
        holder.tvEmail.setText(albumList.get(position).getEmail());
        
        // A new listener is set on every bind, replacing the one left from the row's previous
        // item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The employee's id, name and role travel to the new fragment as arguments under
                // the keys "id", "name" and "role".
                Fragment fr = new SuperVisorFragment();
                
                Bundle bundle = new Bundle();
                bundle.putString("id", albumList.get(position).getId());
                bundle.putString("name", albumList.get(position).getName());
                bundle.putString("role", albumList.get(position).getRole_type());
                fr.setArguments(bundle);
                // The prepared fragment is handed to UtilityMethod.goNextFragmentWithBackStack for
                // display.
                UtilityMethod.goNextFragmentWithBackStack(mContext, fr);
            }
        });
        
    }
    
    @Override
    public int getItemCount() {
        return albumList.size();
    }
    
    class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName, tvMobileNo, tvEmail;
        ImageView imgNext;
        
        public MyViewHolder(View view) {
            super(view);
            
            tvName = view.findViewById(R.id.tvName);
            tvMobileNo = view.findViewById(R.id.tvMobileNo);
            tvEmail = view.findViewById(R.id.tvEmail);
            imgNext = view.findViewById(R.id.imgNext);
            
            
        }
    }
    
    // Filter Class
    public void filterSearch(String charText) {
        
        
        // Lowercasing with the default locale on both sides makes every field comparison
        // case-insensitive.
        charText = charText.toLowerCase(Locale.getDefault());
        albumList.clear();
        if (charText.length() == 0) {
            albumList.addAll(arraylist);
        } else {
            for (BeanEmployee wp : arraylist) {
                // Checks name, then contact number, then email; the else-if chain adds each
                // employee at most once, even when a query such as "98" matches both the phone
                // number and the email.
                if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    albumList.add(wp);
                } else if (wp.getContact_no().toLowerCase(Locale.getDefault()).contains(charText)) {
                    albumList.add(wp);
                } else if (wp.getEmail().toLowerCase(Locale.getDefault()).contains(charText)) {
                    albumList.add(wp);
                }
                
                
            }
        }
        // A full refresh is used because the list size can change arbitrarily.
        notifyDataSetChanged();
    }
}
