/*
 * Shows label and value pairs, each rendered through Html.fromHtml, as rows that slide down into
 * place while fading in.
 */
package com.evrito.fiber.parameter.Adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrito.fiber.parameter.Model.BeanProfile_Item;
import com.evrito.fiber.parameter.R;

import java.util.List;

public class Profile_Item_adapter extends RecyclerView.Adapter<Profile_Item_adapter.MyViewHolder> {

    private Context mContext;
    private List<BeanProfile_Item> albumList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvlableName,tvName;


        public MyViewHolder(View view) {
            super(view);

            tvlableName = view.findViewById(R.id.tvlableName);
            tvName = view.findViewById(R.id.tvName);
        }
    }

    public Profile_Item_adapter(Context mContext, List<BeanProfile_Item> albumList) {
        this.mContext = mContext;
        // The caller's list is shown directly, so changes to it appear only once the adapter is
        // notified.
        this.albumList = albumList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.profile_row_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final BeanProfile_Item album = albumList.get(position);

        holder.tvlableName.setText(Html.fromHtml(album.getStrLable()));
        holder.tvName.setText(Html.fromHtml(album.getStrname()));

        // Later rows start higher: position 0 starts 100 px up and position 2 starts 300 px up,
        // then each animates to 0 from half opacity over 700 ms.
        holder.itemView.setTranslationY(-(position * 100 + 100));
        holder.itemView.setAlpha(0.5f);
        holder.itemView.animate().alpha(1.0f).translationY(0f).setDuration(700).start();


    }

    @Override
    public int getItemCount() {
        return albumList.size();
    }
}
