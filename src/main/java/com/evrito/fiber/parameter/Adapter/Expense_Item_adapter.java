/*
 * Shows expense entries in a RecyclerView, one row per item with name, amount, formatted date and
 * a colored status label. The constructor keeps the caller's list as the displayed list and copies
 * its contents into arraylist. filterSearch empties the displayed list, refills it from that copy
 * by name match, then redraws. Binding and getItemCount both read the displayed list, so they
 * always follow the latest filter result.
 */
package com.evrito.fiber.parameter.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.evrito.fiber.parameter.Model.BeanExpenses_Item;
import com.evrito.fiber.parameter.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Expense_Item_adapter extends RecyclerView.Adapter<Expense_Item_adapter.MyViewHolder> {

    private Context mContext;
    private List<BeanExpenses_Item> albumList;
    /**
     * Snapshot of the items passed to the constructor, which filterSearch draws from; albumList is
     * the caller's own list object, so filtering clears and refills that list in place.
     */
    private List<BeanExpenses_Item> arraylist;
    GradientDrawable drawableCommon;
    private ItemTouchHelper touchHelper;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName, tvPrice,tvStatus,tvDate;


        public MyViewHolder(View view) {
            super(view);

            tvName = view.findViewById(R.id.tvName);
            tvStatus = view.findViewById(R.id.tvStatus);
            // The amount goes into the view with id tvLength.
            tvPrice = view.findViewById(R.id.tvLength);
            tvDate = view.findViewById(R.id.tvDate);

        }
    }

    public void setTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.touchHelper = itemTouchHelper;

    }

    public Expense_Item_adapter(Context mContext, List<BeanExpenses_Item> albumList) {
        this.mContext = mContext;
        this.albumList = albumList;

        this.arraylist = new ArrayList<BeanExpenses_Item>();
        // Copies the starting items so filterSearch can restore them after albumList has been
        // cleared.
        arraylist.addAll(albumList);
        drawableCommon = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.btn_shape_runtime);
        drawableCommon.setColor(Color.parseColor("#F9690C"));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.expense_row_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final BeanExpenses_Item album = albumList.get(position);

        holder.tvName.setText(Html.fromHtml(album.getExp_name()));
        // The currency symbol string resource, a space, then the raw amount, e.g. the symbol
        // followed by " 250".
        holder.tvPrice.setText(mContext.getString(R.string.rsSymbol) + " " + album.getAmount());
        holder.tvDate.setText(dataFormat(album.getCreated_at()));
// Status codes 0, 1 and 2 map to Pending, Approved and Decline in orange, blue and red; any other
// code sets empty text and leaves the color the reused row last had.
String status="";
        String myStatus = album.getStatus();
        if (myStatus.equalsIgnoreCase("0")) {
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.colorOrange));
            status="Pending";
        } else if (myStatus.equalsIgnoreCase("1")) {
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.colorBlue));
            status="Approved";

        } else if (myStatus.equalsIgnoreCase("2")) {
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.colorRed));
            status="Decline";
        }

        holder.tvStatus.setText(status);

    }

    // Filter Class
    public void filterSearch(String charText) {
        System.out.println("==search filter=======" + charText);
        // Lowercasing both the query and each name with the default locale makes the match
        // case-insensitive; an empty query restores every saved item.
        charText = charText.toLowerCase(Locale.getDefault());
        albumList.clear();
        if (charText.length() == 0) {
            albumList.addAll(arraylist);
        } else {
            for (BeanExpenses_Item wp : arraylist) {
                // Substring match, so the query "fu" keeps both "Fuel" and "Refund".
                if (wp.getExp_name().toLowerCase(Locale.getDefault()).contains(charText)) {
                    albumList.add(wp);
                }

            }
        }
        // A full refresh is used because any number of rows may have been dropped or restored.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return albumList.size();
    }


    /**
     * Parses the leading yyyy-MM-dd part of the server string and returns it as a two-digit day,
     * the month spelled out in the default locale, a comma and the year; a ParseException prints
     * its stack trace and returns the empty string.
     */
    public String dataFormat(String serverDate) {
        String dateString = "";
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date parsedDate = formatter.parse(serverDate);
            dateString = formatter.format(parsedDate);
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM,yyyy");
            // Formatting and then re-parsing with the display pattern gives back the same day, so
            // the result equals sdf.format(parsedDate).
            Date shownDate = sdf.parse(sdf.format(parsedDate));
            dateString = sdf.format(shownDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateString;
    }
}
