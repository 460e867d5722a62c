/*
 * Shows one route work report that was stored as JSON under the preference key "album" and is read
 * back into a BeanRouteWorkReport with Gson. setData formats the date and fills the labelled
 * fields, using coloured HTML prefixes. Tapping the image text opens a full-screen dialog that
 * loads the report image from AppConstant.BaseImageUrl plus the stored image path.
 */
package com.evrito.fiber.parameter.Fragment.RouteReport;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.evrito.fiber.parameter.Model.BeanRouteWorkReport;
import com.evrito.fiber.parameter.R;
import com.evrito.fiber.parameter.Utils.AppConstant;
import com.evrito.fiber.parameter.Utils.StorePrefs;
import com.evrito.fiber.parameter.Utils.TouchImageView;
import com.evrito.fiber.parameter.Utils.UtilityMethod;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RouteWorkDetailsFragment extends Fragment implements View.OnClickListener {
    View view;
    Context mContext;
    Toolbar toolbar;
    TextView tvDate, tvLength, tvRecieptImage, tvDescription, tvName, tvRoutename,tvRoleType,tvAddress;
    String imgUrl = "", title = "", description = "", userId = "", expId = "", strDate = "", strLength = "";
    BeanRouteWorkReport album;
    Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_route_work_details, container, false);
        mContext = getActivity();
        toolbar = view.findViewById(R.id.toolbar);
        tvDate = view.findViewById(R.id.tvDate);
        tvLength = view.findViewById(R.id.tvLength);
        tvRecieptImage = view.findViewById(R.id.tvRecieptImage);
        tvDescription = view.findViewById(R.id.tvDescription);
        tvName = view.findViewById(R.id.tvName);
        tvRoutename = view.findViewById(R.id.tvRouteName);
        tvRoleType = view.findViewById(R.id.tvRoleType);
        tvAddress = view.findViewById(R.id.tvAddress);

        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        userId = StorePrefs.getDefaults("id", mContext);
        // Expects a report to have been saved under "album" before this fragment opens; its title,
        // id and description are read straight away.
        album = new Gson().fromJson(StorePrefs.getDefaults("album", mContext), BeanRouteWorkReport.class);

        title = album.getTitle();
        expId = album.getId();
        toolbar.setTitle(title);
        description = album.getDescription();

        setData();
        return view;
    }

    private void setData() {

        tvRecieptImage.setOnClickListener(this);

        // The server date is reformatted by dataFormat and then prefixed with a coloured label
        // string, which Html.fromHtml renders below.
        strDate = dataFormat(album.getCreated_at());
        strDate = UtilityMethod.getColoredSpanned("Date: ", "#000000") + strDate;
        // Length is shown with a fixed unit suffix appended after the stored value.
        strLength = UtilityMethod.getColoredSpanned("Length : ", "#000000") + album.getLength()+" miters";

        String strDescription = UtilityMethod.getColoredSpanned("Description: ", "#000000") + album.getDescription();
        String strAddress = UtilityMethod.getColoredSpanned("Address: ", "#000000") + album.getAddress();
        String strRouteName = UtilityMethod.getColoredSpanned("Route : ", "#000000") + album.getRoute_name();
        String strName = UtilityMethod.getColoredSpanned("Supervised by: ", "#000000") + album.getName();

        tvDate.setText(Html.fromHtml(strDate));
        tvLength.setText(Html.fromHtml(strLength));
        tvRecieptImage.setText(album.getImage());
        tvDescription.setText(Html.fromHtml(strDescription));
        tvName.setText(Html.fromHtml(strName));
        tvRoutename.setText(Html.fromHtml(strRouteName));
        tvAddress.setText(Html.fromHtml(strAddress));

        // The image link is made visible only when the report has a non-empty id; otherwise the
        // layout's own visibility applies.
        if (album.getId().length() > 0) {
            tvRecieptImage.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvRecieptImage:
                // Reads the image path from the report again when tapped, so the dialog always
                // uses the current album's value.
                imgUrl = album.getImage();

                dialogImageView("Image of Work Report", imgUrl);

                break;

        }
    }

    /**
     * Parses the leading "yyyy-MM-dd" part of the server time; SimpleDateFormat.parse stops after
     * the pattern, so a trailing time is ignored. It returns the date in "dd MMMM,yyyy" form.
     */
    public String dataFormat(String serverTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String actualstrDate = "";

        try {

            Date date = sdf.parse(serverTime);
            actualstrDate = sdf.format(date);

            SimpleDateFormat df = new SimpleDateFormat("dd MMMM,yyyy");
            actualstrDate = df.format(date);
            date = df.parse(actualstrDate);
            actualstrDate = df.format(date);
            return actualstrDate;
        } catch (ParseException e) {
            e.printStackTrace();
            // On a parse failure actualstrDate is still empty, so the date line shows only its
            // label.
            return actualstrDate;
        }


    }


    private void dialogImageView(String title, String imageUrl) {
        dialog = new Dialog(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setContentView(R.layout.dialog_imageview);

        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        Button btnClose = dialog.findViewById(R.id.btnClose);
        TouchImageView imgView = dialog.findViewById(R.id.imgView);

        // The stored image value is a path relative to the base image URL.
        String url = AppConstant.BaseImageUrl + imageUrl;

        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.color.colorBg)
                .centerCrop();

        // While the full image loads, the preloader drawable is shown as a thumbnail over the
        // colour placeholder, with both centre-cropped.
        Glide.with(mContext)
                .load(url)
                .thumbnail(Glide.with(this).load(R.drawable.preloader).apply(requestOptions))
                .apply(requestOptions)
                .into(imgView);

        tvTitle.setText(title);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The dialog and the Glide request are always built, but the dialog is shown only for a
        // non-empty path; otherwise a toast says the image is missing.
        if (imageUrl.length() > 0) {
            dialog.show();
        } else {
            UtilityMethod.showToast(mContext, " Image file not available.");
        }

    }
}
