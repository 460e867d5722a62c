/*
 * Lists employees with name, contact number and email, and narrows the list in place as the user
 * searches. The constructor copies the initial entries into arraylist. filterSearch clears
 * albumList, the caller's list, and refills it from that copy before notifying the view.
 */
package com.evrito.fiber.parameter.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrito.fiber.parameter.Model.BeanEmployee;
import com.evrito.fiber.parameter.R;

import java.util.ArrayList;
import java.util.Locale;

public class EmpItemAdapter extends RecyclerView.Adapter<EmpItemAdapter.MyViewHolder> {

    public Context mContext;
    public ArrayList<BeanEmployee> albumList;
    /**
     * Copy of the entries at construction. filterSearch always rebuilds from here, so it holds the
     * full set while albumList may be narrowed.
     */
    public ArrayList<BeanEmployee> arraylist;
    String name = "";

    public EmpItemAdapter(Context mContext, ArrayList<BeanEmployee> albumList) {
        this.mContext = mContext;
        this.albumList = albumList;
        this.arraylist = new ArrayList<BeanEmployee>();
        this.arraylist.addAll(albumList);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName, tvMobileNo, tvEmail;

        public MyViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvMobileNo = view.findViewById(R.id.tvMobileNo);
            tvEmail = view.findViewById(R.id.tvEmail);
        }

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.emp_row_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.tvName.setText(albumList.get(position).getName());
        holder.tvMobileNo.setText(albumList.get(position).getContact_no());
        holder.tvEmail.setText(albumList.get(position).getEmail());
    }


    public void filterSearch(String s) {
        System.out.println("==search filter=======" + s);
        // Lowercases with the default locale and checks name, then contact number, then email. The
        // else-if chain adds an entry once even when several fields match; for example, "98"
        // matches a contact number 9876543210.
        String charText = s.toLowerCase(Locale.getDefault());
        albumList.clear();
        if (charText.length() == 0) {
            albumList.addAll(arraylist);
        } else {
            for (BeanEmployee bean : arraylist) {
                if (bean.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    albumList.add(bean);
                } else if (bean.getContact_no().toLowerCase(Locale.getDefault()).contains(charText)) {
                    albumList.add(bean);
                } else if (bean.getEmail().toLowerCase(Locale.getDefault()).contains(charText)) {
                    albumList.add(bean);
                }
            }
        }
        // Whole-list refresh, since any number of rows may have been removed or restored.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return albumList.size();
    }

}
