/*
 * Lists employees with name, mobile number and email. Tapping one opens an EmployeeFragment,
 * passing its id and name as the fragment's arguments and pushing it onto the back stack. A copy
 * of the starting list is kept as the full set, while the list passed in is the one displayed.
 * filterSearch refills the displayed list from that copy and then notifies the adapter, so every
 * search changes the caller's own list object.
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

import com.evrito.fiber.parameter.Fragment.EmployeeFragment;
import com.evrito.fiber.parameter.Model.BeanEmployee;
import com.evrito.fiber.parameter.R;
import com.evrito.fiber.parameter.Utils.UtilityMethod;

import java.util.ArrayList;
import java.util.Locale;

public class SuperVisorItemAdapter extends RecyclerView.Adapter<SuperVisorItemAdapter.MyViewHolder> {

    public Context mContext;
    public ArrayList<BeanEmployee> albumList;
    /**
     * This snapshot is taken once in the constructor, so later additions to the caller's list are
     * not in it. An empty search restores only the employees present at construction.
     */
    public ArrayList<BeanEmployee> arraylist;
    String name = "";


    public SuperVisorItemAdapter(Context mContext, ArrayList<BeanEmployee> albumList) {
        this.mContext = mContext;
        this.albumList = albumList;
        this.arraylist = new ArrayList<BeanEmployee>();
        arraylist.addAll(albumList);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(mContext).inflate(R.layout.supervisor_row_item, parent, false);

        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.tvName.setText(albumList.get(position).getName());
        holder.tvMobileNo.setText(albumList.get(position).getContact_no());
        holder.tvEmail.setText(albumList.get(position).getEmail());
        holder.tvEmail.setText(albumList.get(position).getEmail());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Fragment nextFragment = new EmployeeFragment();
                Bundle bundle = new Bundle();
                // Read at click time from the displayed list; after a search, the rows are
                // rebound, so the id belongs to the filtered entry at this position.
                bundle.putString("id", albumList.get(position).getId());
                bundle.putString("name", albumList.get(position).getName());
                nextFragment.setArguments(bundle);
                UtilityMethod.goNextFragmentWithBackStack(mContext, nextFragment);

            }
        });

    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvMobileNo;
        public TextView tvEmail;
        ImageView imgNext;

        public MyViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvMobileNo = view.findViewById(R.id.tvMobileNo);
            tvEmail = view.findViewById(R.id.tvEmail);
            imgNext = view.findViewById(R.id.imgNext);
        }
    }

    public void filterSearch(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        albumList.clear();
        // An empty query restores every employee from the snapshot.
        if (charText.length() == 0) {
            albumList.addAll(arraylist);
        } else {
            for (BeanEmployee beanProduct : arraylist) {
                // Matching is a case-insensitive substring test in the default locale. The else-if
                // chain adds an employee at most once, even when several fields match. For
                // example, a query of "ra" against name "Ravi" matches on the first test and skips
                // the other two.
                if (beanProduct.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    albumList.add(beanProduct);
                } else if (beanProduct.getContact_no().toLowerCase(Locale.getDefault()).contains(charText)) {
                    albumList.add(beanProduct);
                } else if (beanProduct.getEmail().toLowerCase(Locale.getDefault()).contains(charText)){
                    albumList.add(beanProduct);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return albumList.size();
    }
}
