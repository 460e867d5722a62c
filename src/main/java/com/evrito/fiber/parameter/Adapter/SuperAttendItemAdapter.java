/*
 * Renders a JSON table as a list: the table is an array of rows, and each row is an array of
 * cells. The first row is a header on the primary colour and the rest sit on white, with each
 * row's cells joined into one title text. Two standalone TextViews, one with white and one with
 * black text, are built once in the constructor. Each bind writes the current cell into the one
 * matching the row kind. addExtraTextView attaches a given view to the root of the most recently
 * created holder's layout, which layoutM tracks.
 */
package com.evrito.fiber.parameter.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrito.fiber.parameter.R;

import org.json.JSONArray;
import org.json.JSONException;

public class SuperAttendItemAdapter extends RecyclerView.Adapter<SuperAttendItemAdapter.MyViewHolder> {

    /**
     * Overwritten by every new holder, so it refers to the last row layout created, and it stays
     * null until the first holder exists.
     */
    public LinearLayout layoutM;
    public Context mContext;
    public JSONArray albumList;
    LinearLayout linearLayout;
    TextView tvHeader, tvNormal;

    class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public LinearLayout layoutMain;

        public MyViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
            layoutM = view.findViewById(R.id.layoutMain);
            layoutMain = view.findViewById(R.id.layoutMain);
        }
    }


    public SuperAttendItemAdapter(Context mContext, JSONArray albumList) {
        this.mContext = mContext;
        this.albumList = albumList;
        tvHeader = getTextView(mContext.getResources().getColor(R.color.colorWhite));
        tvNormal = getTextView(mContext.getResources().getColor(R.color.colorBlack));
        linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating without a parent leaves the row root's layout attributes from XML unapplied.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.group_attendance_row_item, null, false);

        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        TextView textView = tvNormal;
        // Row index 0 is treated as the header whatever its content.
        if (position == 0) {
            holder.layoutMain.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
            textView = tvHeader;
        } else {
            holder.layoutMain.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
        }
        try {
            JSONArray row = albumList.getJSONArray(position);
            // Each pass adds the cell to the title, so a row ["a","b","c"] shows "a  b  c".
            for (int i = 0; i < row.length(); i++) {

                holder.layoutMain.setHasTransientState(true);
                holder.tvTitle.setText(i == 0 ? row.getString(i) : holder.tvTitle.getText() + "  " + row.getString(i));
                textView.setText(row.getString(i));

            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });


        } catch (JSONException e) {
            // If a row is not an array, or a cell lookup fails, the loop stops; the error is only
            // printed, and the row keeps whatever text was already set.
            e.printStackTrace();
        }

    }


    /**
     * At least one holder must have been created first, since layoutM is only assigned in the
     * holder constructor.
     */
    public void addExtraTextView(TextView view) {
        ViewGroup rootView = (ViewGroup) layoutM.getRootView();
        rootView.addView(view);
    }

    public TextView getTextView(int color) {
        TextView textView = new TextView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setPadding(5, 5, 5, 5);
        textView.setLayoutParams(params);
        textView.setTextSize(12);
        textView.setTextColor(color);

        return textView;
    }


    @Override
    public int getItemCount() {
        return albumList.length();
    }
}
