/*
 * Shows expense report rows with route name, expected amount, total expense, remaining amount and
 * start date, and supports search by route name. albumList is what the list shows, and arraylist
 * is a copy taken in the constructor or in updateAdapter. filterSearch empties albumList and
 * refills it from that copy. updateAdapter swaps in a new list and takes a fresh copy, so later
 * searches draw from the new data.
 */
package com.evrito.fiber.parameter.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrito.fiber.parameter.Model.BeanExpenseReport;
import com.evrito.fiber.parameter.R;
import com.evrito.fiber.parameter.Utils.UtilityMethod;

import java.util.ArrayList;
import java.util.Locale;

public class ReportItemAdapter extends RecyclerView.Adapter<ReportItemAdapter.MyViewHolder> {

    public Context mContext;
    public ArrayList<BeanExpenseReport> albumList;
    /**
     * Set at declaration and again in the constructor and updateAdapter, so filterSearch never
     * sees it null.
     */
    private ArrayList<BeanExpenseReport> arraylist = new ArrayList<>();

    class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvDate, tvTitle, tvBudge, tvExpense, tvRemain;

        public MyViewHolder(View view) {
            super(view);

            tvDate = view.findViewById(R.id.tvDate);
            tvTitle = view.findViewById(R.id.tvName);
            // The view with id tvBudge shows the expected amount.
            tvBudge = view.findViewById(R.id.tvBudge);
            tvExpense = view.findViewById(R.id.tvExpense);
            tvRemain = view.findViewById(R.id.tvRemain);

        }
    }


    public ReportItemAdapter(Context mContext, ArrayList<BeanExpenseReport> albumList) {
        this.mContext = mContext;
        this.albumList = albumList;
        this.arraylist = new ArrayList<>();
        arraylist.addAll(albumList);
    }

    public void updateAdapter(ArrayList<BeanExpenseReport> albumList) {
        // The new list is shown directly; filterSearch will later clear and refill this same
        // object.
        this.albumList = albumList;
        this.arraylist = new ArrayList<>();
        arraylist.addAll(albumList);
        // A full refresh is used because the whole data set has been replaced.
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.report_row_item, parent, false);
        return new MyViewHolder(view);
    }



    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {


        holder.tvTitle.setText(albumList.get(position).getRoute_name());
        holder.tvBudge.setText(albumList.get(position).getExpected_amt());
        holder.tvExpense.setText(albumList.get(position).getTotal_expense());
        holder.tvRemain.setText(albumList.get(position).getTotal_remain());
        String start_date = albumList.get(position).getStarting_dt();
        String formatedate = UtilityMethod.dateFormatDMY(start_date);
        holder.tvDate.setText(formatedate);

    }


    // Filter Class
    public void filterSearch(String charText) {
        System.out.println("==search filter=======" + charText);
        charText = charText.toLowerCase(Locale.getDefault());
        // Clears the list last passed to the constructor or updateAdapter in place, so the
        // caller's list shrinks too.
        albumList.clear();
        if (charText.length() == 0) {
            albumList.addAll(arraylist);
        } else {
            for (BeanExpenseReport wp : arraylist) {
                // Case-insensitive substring match on route name; an empty query restores every
                // saved report.
                if (wp.getRoute_name().toLowerCase(Locale.getDefault()).contains(charText)) {
                    albumList.add(wp);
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
