/*
 * Displays notifications with HTML-rendered title and description, fading and sliding each row
 * into place when it is bound. A tap on a row's top area forwards that item to the
 * NotificationClickListner. A tap on the more icon opens a popup: View Details forwards the item
 * the same way, and Delete removes its record through DatabaseHandler and drops it from the list.
 * Both paths start in MyViewHolder.onClick, which writes the tapped position into the shared
 * itemPosition field.
 */
package com.evrito.fiber.parameter.Adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.evrito.fiber.parameter.Database.DatabaseHandler;
import com.evrito.fiber.parameter.Interface.NotificationClickListner;
import com.evrito.fiber.parameter.Model.BeanNotification_Item;
import com.evrito.fiber.parameter.R;

import java.util.List;

public class Notification_item_adapter extends RecyclerView.Adapter<Notification_item_adapter.MyViewHolder> {

    private Context mContext;
    private List<BeanNotification_Item> albumList;
    NotificationClickListner notificationClickListner;
    DatabaseHandler db;
    /**
     * MENU_DELETE is the group id given to both popup entries; the item ids below decide which
     * action runs.
     */
    int MENU_DETAILS = 0, MENU_DELETE = 1;

    /**
     * Last tapped adapter position, written by MyViewHolder.onClick.
     */
    int itemPosition = 0;

    /**
     * Item ids that onMenuItemClick switches on.
     */
    private static final int MENU_DETAILS_ITEM = 1;
    private static final int MENU_DELETE_ITEM = 2;

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvTitle, tvDesc;
        ImageView image, imgMoreDetail;
        View layoutTop;


        public MyViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.image);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvDesc = view.findViewById(R.id.tvDesc);
            imgMoreDetail = view.findViewById(R.id.imgMoreDetail);
            layoutTop = view.findViewById(R.id.layoutTop);

            // One handler serves both the icon and the top area, told apart by view id in onClick.
            imgMoreDetail.setOnClickListener(this);
            layoutTop.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() returns NO_POSITION (-1) while the row is being removed or
            // before layout. albumList.get would then throw, so such a tap is ignored.
            itemPosition = getAdapterPosition();
            if (itemPosition == RecyclerView.NO_POSITION) {
                return;
            }
            switch (view.getId()) {
                case R.id.imgMoreDetail:

                    // The checked position is passed into the popup so both of its actions work on
                    // the row that was tapped.
                    showPopup(view, itemPosition);
                    break;
                case R.id.layoutTop:

                    notificationClickListner.onAdapterClick(albumList.get(itemPosition));

                    break;
            }
        }


    }

    public Notification_item_adapter(Context mContext, List<BeanNotification_Item> albumList, NotificationClickListner listener) {
        this.mContext = mContext;
        this.albumList = albumList;
        this.notificationClickListner = listener;

        // Opened once per adapter; the Delete action is what uses it.
        db = new DatabaseHandler(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_row_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final BeanNotification_Item album = albumList.get(position);

        holder.tvTitle.setText(Html.fromHtml(album.getTitle()));
        holder.tvDesc.setText(Html.fromHtml(album.getDescription()));
        // Each row starts lower by twice its position in pixels, at half opacity, then animates
        // back over 700 ms; position 10, for example, starts 20 px down.
        holder.itemView.setTranslationY(position * 2);
        holder.itemView.setAlpha(0.5f);
        holder.itemView.animate().alpha(1.0f).translationY(0f).setDuration(700).start();

    }

    private void showPopup(View v, final int position) {

        // Wrapping the context in the PopupMenu style themes the popup.
        ContextThemeWrapper ctw = new ContextThemeWrapper(mContext, R.style.PopupMenu);
        PopupMenu popup = new PopupMenu(ctw, v);
        popup.getMenu().add(MENU_DELETE, MENU_DETAILS_ITEM, 0, "View Details");
        popup.getMenu().add(MENU_DELETE, MENU_DELETE_ITEM, 1, "Delete");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case MENU_DETAILS_ITEM:
                        notificationClickListner.onAdapterClick(albumList.get(position));
                        break;
                    case MENU_DELETE_ITEM:
                        // The database row is deleted first because its id is read from the list
                        // item that is removed next.
                        db.deleteNotification(albumList.get(position).getId());
                        albumList.remove(position);
                        // A full refresh is needed since every later row moves up by one position.
                        notifyDataSetChanged();
                        break;
                }
                // Returning false reports the menu click as not consumed.
                return false;
            }
        });
        popup.show();
    }


    @Override
    public int getItemCount() {
        return albumList.size();
    }
}
