/*
 * Lists expense entries showing user name, expense name, amount with a currency symbol, created
 * date and a coloured status label. The displayed list is the caller's own list, and a copy taken
 * in the constructor is the source that filterSearch rebuilds it from on each query. Tapping a row
 * stores that entry as JSON in preferences under "album" and then opens ExpensesDetailsFragment on
 * the back stack.
 */
package com.evrito.fiber.parameter.Adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrito.fiber.parameter.Fragment.Expenses.ExpensesDetailsFragment;
import com.evrito.fiber.parameter.Model.BeanEmpExpenseList;
import com.evrito.fiber.parameter.R;
import com.evrito.fiber.parameter.Utils.StorePrefs;
import com.evrito.fiber.parameter.Utils.UtilityMethod;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EmpExpense_Item_adapter extends RecyclerView.Adapter<EmpExpense_Item_adapter.MyViewHolder> {

    private Context mContext;
    /**
     * The caller's list, shown in the rows and also cleared and refilled by filterSearch.
     */
    private List<BeanEmpExpenseList> albumList;
    /**
     * Snapshot of the list at construction. Items added to the caller's list afterwards are not in
     * it, so they drop out after the next filterSearch call.
     */
    private List<BeanEmpExpenseList> arraylist;

    public EmpExpense_Item_adapter(Context mContext, List<BeanEmpExpenseList> albumList) {
        this.mContext = mContext;
        this.albumList = albumList;
        this.arraylist = new ArrayList<BeanEmpExpenseList>();
        this.arraylist.addAll(albumList);

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName, tvExpanseName, tvPrice, tvDate, tvStatus;


        public MyViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvExpanseName = view.findViewById(R.id.tvExpanseName);
            tvStatus = view.findViewById(R.id.tvStatus);
            tvPrice = view.findViewById(R.id.tvLength);
            tvDate = view.findViewById(R.id.tvDate);


        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.emp_expense_row_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        BeanEmpExpenseList bean = albumList.get(position);
        holder.tvName.setText(Html.fromHtml(bean.getUser_name()));
        holder.tvExpanseName.setText(Html.fromHtml(bean.getExp_name()));
        holder.tvPrice.setText(mContext.getString(R.string.rsSymbol)
                + " " + bean.getAmount());
        holder.tvDate.setText(UtilityMethod.ddMMYYYFormat(bean.getCreated_at()));

        String data = "";
        String status = bean.getStatus();
        // Status "0" is Pending in orange, "1" is Approved in blue and "2" is Decline in red. Any
        // other value sets empty text and leaves the colour from the holder's previous bind.
        if (status.equalsIgnoreCase("0")) {
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.colorOrange));
            data = "Pending";
        } else if (status.equalsIgnoreCase("1")) {
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.colorBlue));
            data = "Approved";
        } else if (status.equalsIgnoreCase("2")) {
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.colorRed));
            data = "Decline";
        }
        holder.tvStatus.setText(data);


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Looks up the entry by the position from this bind, then serializes it with Gson
                // so it can be kept as a string preference before the fragment is opened.
                BeanEmpExpenseList bean = albumList.get(position);
                StorePrefs.setDefaults("album", new Gson().toJson(bean), mContext);
                ExpensesDetailsFragment fragment = new ExpensesDetailsFragment();
                UtilityMethod.goNextFragmentWithBackStack(mContext, fragment);
            }
        });

    }


    public void filterSearch(String s) {
        System.out.println("==search filter=======" + s);
        // The query is lowercased with the default locale and matched against each entry's user
        // id, not the shown name. For example, "P1" becomes "p1" and matches a user id "EMP12".
        String charText = s.toLowerCase(Locale.getDefault());
        albumList.clear();
        // An empty query restores every entry from the snapshot, in its original order.
        if (charText.length() == 0) {
            albumList.addAll(arraylist);
        } else {
            for (BeanEmpExpenseList bean : arraylist) {
                if (bean.getUser_id().toLowerCase(Locale.getDefault()).contains(charText)) {
                    albumList.add(bean);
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
