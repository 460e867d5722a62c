/*
 * Binds attendance records into rows whose date, status title and address come from each bean as
 * HTML-rendered text, with the date formatted through UtilityMethod.ddMMYYYFormat. Row text taps
 * go through MyViewHolder.onClick to the AdapterListner with the row's adapter position. The
 * photo's listener is set on each bind in onBindViewHolder and leads to dialogImageView. That
 * method builds the image URL from AppConstant.BaseImageUrl plus the record's image name and loads
 * it with Glide into a TouchImageView.
 */
package com.evrito.fiber.parameter.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrito.fiber.parameter.Interface.AdapterListner;
import com.evrito.fiber.parameter.Model.BeanAttendance;
import com.evrito.fiber.parameter.R;
import com.evrito.fiber.parameter.Utils.AppConstant;
import com.evrito.fiber.parameter.Utils.TouchImageView;
import com.evrito.fiber.parameter.Utils.UtilityMethod;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

/**
 * Lists attendance records. Tapping the date, title or address reports the row to the listener,
 * and tapping the photo opens the image in a full-screen dialog.
 */
public class AttendanceItemAdapter extends RecyclerView.Adapter<AttendanceItemAdapter.MyViewHolder> {

    public Context mContext;
    /**
     * The caller's list is held directly, so changes the caller makes show up after a notify call.
     */
    public ArrayList<BeanAttendance> albumList;
    AdapterListner adapterListner;

    public AttendanceItemAdapter(Context mContext, ArrayList<BeanAttendance> albumList,
                                 AdapterListner adapterListner) {
        this.mContext = mContext;
        this.albumList = albumList;
        this.adapterListner = adapterListner;

    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvDate, tvTitle, tvAddress;
        ImageView imgPhoto;

        public MyViewHolder(View view) {
            super(view);
            tvDate = view.findViewById(R.id.tvDate);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvAddress = view.findViewById(R.id.tvAddress);
            imgPhoto = view.findViewById(R.id.imgPhoto);

            // Only the three text views get this holder as their listener; imgPhoto is wired
            // separately in onBindViewHolder.
            tvDate.setOnClickListener(this);
            tvTitle.setOnClickListener(this);
            tvAddress.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvDate:
                case R.id.tvTitle:
                case R.id.tvAddress:
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is
                    // being removed or rebound; the value is passed on unchanged.
                    adapterListner.onAdapterClick(getAdapterPosition());
                    break;
            }
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.attendance_row_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Status and address go through Html.fromHtml, so markup in them is rendered and entities
        // such as &amp; show as their characters.
        holder.tvTitle.setText(Html.fromHtml(albumList.get(position).getStatus()));
        holder.tvAddress.setText(Html.fromHtml(albumList.get(position).getAddress()));
        String date = UtilityMethod.ddMMYYYFormat(albumList.get(position).getDates());
        holder.tvDate.setText(Html.fromHtml(date));

        // A new listener is set on every bind and uses the position given to that bind to look up
        // the image name.
        holder.imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogImageView("Selfie Image", albumList.get(position).getImage());
            }
        });

    }

    private void dialogImageView(String head, String imageName) {
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        // The window layout is set to fill the screen before the content view is set.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setContentView(R.layout.dialog_imageview);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        Button btnClose = dialog.findViewById(R.id.btnClose);
        final TouchImageView imgView = dialog.findViewById(R.id.imgView);
        String IMAGE_URL = AppConstant.BaseImageUrl + imageName;
        // The placeholder colour shows until loading starts, and the preloader drawable serves as
        // a thumbnail while the full image loads. Both are center-cropped.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.color.colorBg)
                .centerCrop();
        Glide.with(mContext)
                .load(IMAGE_URL)
                .thumbnail(Glide.with(mContext).load(R.drawable.preloader).apply(requestOptions))
                .apply(requestOptions)
                .into(imgView);

        tvTitle.setText(head);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The dialog is shown only when the image name is non-empty; an empty name gives a toast
        // instead.
        if (imageName.length() > 0) {
            dialog.show();
        } else {
            UtilityMethod.showToast(mContext, " Image file not available.");
        }
    }


    @Override
    public int getItemCount() {
        return albumList.size();
    }


}
