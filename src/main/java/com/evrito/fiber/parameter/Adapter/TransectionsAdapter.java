/*
 * Lists transactions with a title, a formatted date and an amount in either the credit or the
 * debit column, with "---" in the other. It keeps a constructor-time copy of all transactions.
 * filterSearch rebuilds the displayed list, which is the caller's list object, from that copy
 * before notifying the adapter.
 */
package com.evrito.fiber.parameter.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrito.fiber.parameter.Model.BeanTransaction;
import com.evrito.fiber.parameter.R;
import com.evrito.fiber.parameter.Utils.UtilityMethod;

import java.util.ArrayList;
import java.util.Locale;

public class TransectionsAdapter extends RecyclerView.Adapter<TransectionsAdapter.MyViewHolder> {

    public Context mContext;
    public ArrayList<BeanTransaction> albumList;
    public ArrayList<BeanTransaction> arraylist;

    String name = "";

    class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvDate;
        public TextView tvTitle;
        public TextView tvCredit;
        public TextView tvDebit;

        public MyViewHolder(View view) {
            super(view);
            tvDate = view.findViewById(R.id.tvDate);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvCredit = view.findViewById(R.id.tvCredit);
            tvDebit = view.findViewById(R.id.tvDebit);
        }
    }


    public TransectionsAdapter(Context mContext, ArrayList<BeanTransaction> albumList) {
        this.mContext = mContext;
        this.albumList = albumList;
        this.arraylist = new ArrayList<BeanTransaction>();
        arraylist.addAll(albumList);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(mContext).inflate(R.layout.transections_row_item, parent, false);

        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.tvTitle.setText(albumList.get(position).getTitle());
        System.out.println("created_time" + albumList.get(position).getCreated_at());
        // The debit is compared as exact text, so only "0.00" selects the credit column. A debit
        // of "0" or "15.50" puts the debit amount in its column and blanks the credit.
        if (albumList.get(position).getDr().equals("0.00")) {
            holder.tvCredit.setText(albumList.get(position).getCr());
            holder.tvDebit.setText("---");
        } else {
            holder.tvCredit.setText("---");
            holder.tvDebit.setText(albumList.get(position).getDr());
        }
        String date = UtilityMethod.dateFormatDMY(albumList.get(position).getTransaction_date());
        holder.tvDate.setText(date);


    }

    @Override
    public int getItemCount() {
        return albumList.size();
    }

    public void filterSearch(String charText) {
        System.out.println("search filter>>>" + charText);

        charText = charText.toLowerCase(Locale.getDefault());
        // The list is cleared first and always rebuilt from the full copy. So narrowing a query
        // from "12" to "123", then widening back to "1", each gives the right result.
        albumList.clear();
        if (charText.length() == 0) {
            albumList.addAll(arraylist);
        } else {
            for (BeanTransaction beanProduct : arraylist) {
                // Only the user id is searched, case-insensitively by substring, so titles and
                // amounts never match a query.
                if (beanProduct.getUserId().toLowerCase(Locale.getDefault()).contains(charText)) {
                    albumList.add(beanProduct);
                }
            }
        }
        notifyDataSetChanged();
    }
}
