/*
 * Shows a checkbox row for each BeanAttendanceItem, with the name as HTML and the box ticked when
 * the status is "1". Ticking or unticking writes "1" or "0" back into that bean and hands the
 * whole list to the AttendanceListner. The listener therefore sees the full, updated list rather
 * than just the changed row.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrito.fiber.parameter.Interface.AttendanceListner;
import com.evrito.fiber.parameter.Model.BeanAttendanceItem;
import com.evrito.fiber.parameter.R;

import java.util.ArrayList;

public class EmpAttendance_ItemAdapter extends RecyclerView.Adapter<EmpAttendance_ItemAdapter.MyViewHolder> {

    public Context mContext;
    /**
     * The caller's list, changed in place by the checkbox handler.
     */
    public ArrayList<BeanAttendanceItem> mList;
    AttendanceListner listner;

    public EmpAttendance_ItemAdapter(Context mContext, ArrayList<BeanAttendanceItem> mList, AttendanceListner listner) {
        this.mContext = mContext;
        this.mList = mList;
        this.listner = listner;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public CheckBox checkBox;

        public MyViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
            checkBox = view.findViewById(R.id.checkBox);
            // Holders are not recycled, so each bound row keeps its own holder and checkbox
            // instead of sharing one with other positions.
            setIsRecyclable(false);
        }
    }


    @NonNull
    @Override
    public EmpAttendance_ItemAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.route_row_item, parent, false);
        return new EmpAttendance_ItemAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        BeanAttendanceItem bean = mList.get(position);
        holder.tvTitle.setText(Html.fromHtml(bean.getName()));
        // Any status other than exactly "1", such as "0" or "", leaves the box unticked.
        if (bean.getStatus().equals("1")) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // The listener is attached after setChecked, so restoring the state above is not reported
        // through this listener.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mList.get(position).setStatus("1");
                    listner.onAdapterClick(mList);
                } else {
                    mList.get(position).setStatus("0");
                    listner.onAdapterClick(mList);
                }

            }
        });


    }


    @Override
    public int getItemCount() {
        return mList.size();
    }


}
