/*
 * Shows one expense record that was stored as JSON in preferences under "album", and lets the user
 * approve or decline it. onCreateView binds the views and parses the record with Gson. setData
 * then fills the labels, and setExpStatus picks the status text, its colour and which action
 * buttons appear. Clicks go through onClick: image labels open a zoomable image dialog, accept
 * asks for confirmation and then posts status "1", and cancel opens a reason dialog that posts
 * "2". updateExpenseStatus sends the change and, on success, closes the reason dialog and returns
 * to the previous screen.
 */
package com.evrito.fiber.parameter.Fragment.Expenses;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.evrito.fiber.parameter.Model.BeanEmpExpenseList;
import com.evrito.fiber.parameter.R;
import com.evrito.fiber.parameter.Utils.AppConstant;
import com.evrito.fiber.parameter.Utils.StorePrefs;
import com.evrito.fiber.parameter.Utils.TouchImageView;
import com.evrito.fiber.parameter.Utils.UtilityMethod;
import com.evrito.fiber.parameter.webservice.WebServiceCaller;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expenses Details
 */

public class ExpensesDetailsFragment extends Fragment implements View.OnClickListener {
    View view;
    Context mContext;
    Toolbar toolbar;
    TextView tvAccept, tvCancel, tvDate, tvDescription, tvStatus, tvReason, tvName, tvEmail, tvMobile, tvRoleType, tvAddress;
    TextView tvPrice, tvSelfyImage, tvRecieptImage;
    /**
     * Record parsed in onCreateView. setData, onClick and updateExpenseStatus all read it, so it
     * must be assigned before setData runs.
     */
    BeanEmpExpenseList album;
    /**
     * dialog is the image viewer and dialogCancel is the reason dialog. dialogCancel stays null
     * until the reason dialog is first opened, which is why updateExpenseStatus checks it before
     * dismissing.
     */
    Dialog dialog, dialogCancel;
    /**
     * Relative path of the image label clicked last, overwritten on each click.
     */
    String imgUrl = "";
    String title = "";
    String description = "";
    String userId = "";
    String expId = "";
    String strDate = "";
    String strStatus = "";
    /**
     * Filled by the reason dialog's submit button and read by updateExpenseStatus only when the
     * status sent is "2".
     */
    String strReason = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_expenses_details, container, false);
        mContext = getActivity();
        toolbar = view.findViewById(R.id.toolbar);
        tvAccept = view.findViewById(R.id.tvAccept);
        tvCancel = view.findViewById(R.id.tvCancel);
        tvDate = view.findViewById(R.id.tvDate);
        tvStatus = view.findViewById(R.id.tvStatus);
        tvPrice = view.findViewById(R.id.tvLength);
        tvSelfyImage = view.findViewById(R.id.tvSelfyImage);
        tvRecieptImage = view.findViewById(R.id.tvRecieptImage);
        tvDescription = view.findViewById(R.id.tvDescription);
        tvReason = view.findViewById(R.id.tvReason);
        tvName = view.findViewById(R.id.tvName);
        tvEmail = view.findViewById(R.id.tvEmail);
        tvMobile = view.findViewById(R.id.tvMobile);
        tvRoleType = view.findViewById(R.id.tvRoleType);
        tvAddress = view.findViewById(R.id.tvAddress);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // userId is sent as "user_id" with every status update. The record JSON must already be in
        // preferences, because the lines after the parse call getters on album directly.
        userId = StorePrefs.getDefaults("id", mContext);
        String response = StorePrefs.getDefaults("album", mContext);
        Gson gson = new Gson();
        album = gson.fromJson(response, BeanEmpExpenseList.class);
        title = album.getExp_name();
        expId = album.getId();
        toolbar.setTitle(title);
        description = album.getDescs();
        // Runs after title, expId and description are taken from the record; every view it fills
        // was found above.
        setData();
        return view;
    }

    private void setData() {
        tvAccept.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvRecieptImage.setOnClickListener(this);
        tvSelfyImage.setOnClickListener(this);
        // Converts the leading year-month-day part of created_at to a display form. If parsing
        // fails, the date label shows only its prefix.
        strDate = dataFormat(album.getCreated_at());
        strStatus = album.getStatus();
        // Called before the date and other labels are filled so the action buttons and reason
        // label get their visibility first.
        setExpStatus(strStatus);
        // Each label is a black HTML span followed by the raw value; Html.fromHtml renders the
        // span.
        strDate = UtilityMethod.getColoredSpanned("Date: ", "#000000") + strDate;
        tvDate.setText(Html.fromHtml(strDate));
        // The amount is shown after the currency symbol string resource and a space.
        tvPrice.setText(mContext.getString(R.string.rsSymbol) + " " + album.getAmount());
        tvRecieptImage.setText(album.getExp_image());
        tvSelfyImage.setText(album.getSelf_image());
        String textDescription = UtilityMethod.getColoredSpanned("Description: ", "#000000") + album.getDescs();
        String textReason = UtilityMethod.getColoredSpanned("Reason: ", "#000000") + album.getReason();
        String address = UtilityMethod.getColoredSpanned("Location: ", "#000000") + album.getAddress();
        String userName = UtilityMethod.getColoredSpanned("Name: ", "#000000") + album.getUser_name();
        String email = UtilityMethod.getColoredSpanned("Email: ", "#000000") + album.getEmail();
        String mobile = UtilityMethod.getColoredSpanned("Mobile No: ", "#000000") + album.getContact_no();
        String roleType = UtilityMethod.getColoredSpanned("Role : ", "#000000") + album.getRole_type();
        tvDescription.setText(Html.fromHtml(textDescription));
        tvReason.setText(Html.fromHtml(textReason));
        tvName.setText(Html.fromHtml(userName));
        tvEmail.setText(Html.fromHtml(email));
        tvMobile.setText(Html.fromHtml(mobile));
        tvRoleType.setText(Html.fromHtml(roleType));
        tvAddress.setText(Html.fromHtml(address));
        // At most one image label is made visible. The selfie label is shown only when the receipt
        // path is empty, and this branch never hides either label, so any other visibility comes
        // from the layout.
        if (album.getExp_image().length() > 0) {
            tvRecieptImage.setVisibility(View.VISIBLE);
        } else if (album.getSelf_image().length() > 0) {
            tvSelfyImage.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Maps status code "0", "1" or "2" to Pending, Approved or Decline with a colour. Any other
     * code leaves the status text empty and the buttons and reason label as the layout set them.
     * Only a pending record keeps accept and cancel visible, and only a declined one shows the
     * reason.
     */
    private void setExpStatus(String s) {
        String statusName = "";
        if (s.equalsIgnoreCase("0")) {
            statusName = "Pending";
            tvStatus.setTextColor(mContext.getResources().getColor(R.color.colorOrange));
            tvAccept.setVisibility(View.VISIBLE);
            tvCancel.setVisibility(View.VISIBLE);
        } else if (s.equalsIgnoreCase("1")) {
            statusName = "Approved";
            tvStatus.setTextColor(mContext.getResources().getColor(R.color.colorGreen));
            tvAccept.setVisibility(View.GONE);
            tvCancel.setVisibility(View.GONE);
        } else if (s.equalsIgnoreCase("2")) {
            statusName = "Decline";
            tvStatus.setTextColor(mContext.getResources().getColor(R.color.colorRed));
            tvAccept.setVisibility(View.GONE);
            tvCancel.setVisibility(View.GONE);
            tvReason.setVisibility(View.VISIBLE);
        }
        tvStatus.setText(statusName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRecieptImage:
                imgUrl = album.getExp_image();
                dialogImageView(" Bill Receipt", imgUrl);
                break;
            case R.id.tvSelfyImage:
                imgUrl = album.getSelf_image();
                dialogImageView("Other Image", imgUrl);
                break;
            case R.id.tvAccept:
                // The confirmation is not cancelable, so only Yes or No closes it. Yes posts
                // status "1".
                new AlertDialog.Builder(mContext).setMessage("Are you sure you want to Approve").setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                updateExpenseStatus("1");
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create().show();
                break;
            case R.id.tvCancel:
                // A decline needs a written reason, so it goes through the reason dialog instead
                // of a plain confirmation.
                dialogCancelExpense("Cancel Expense");
                break;
        }
    }

    /**
     * DateFormat.parse reads from the start of the string and ignores trailing text, so a time
     * after the date does not cause a failure. The result uses the day, the full month name in the
     * default locale, a comma and the year. On ParseException the method returns an empty string.
     */
    public String dataFormat(String inDate) {
        String outDate = "";
        try {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = format.parse(inDate);
            outDate = format.format(date);
            format = new SimpleDateFormat("dd MMMM,yyyy");
            // Parsing the display string with the same pattern gives the same date back, so
            // outDate ends up as the plain formatting of date with the second pattern.
            date = format.parse(format.format(date));
            outDate = format.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outDate;
    }

    /**
     * Builds a new full-screen dialog on every call and replaces the dialog field, with a title, a
     * close button and a pinch-zoom image.
     */
    private void dialogImageView(String textTitle, String imageUrl) {
        dialog = new Dialog(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setContentView(R.layout.dialog_imageview);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        Button btnClose = dialog.findViewById(R.id.btnClose);
        TouchImageView imgView = dialog.findViewById(R.id.imgView);
        // Stored paths are relative; the base URL from AppConstant is prepended.
        String imageWithBase = AppConstant.BaseImageUrl + imageUrl;
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.color.colorBg)
                .centerCrop();

        // While the full image loads, a preloader drawable is shown as the thumbnail, over a
        // colour placeholder. Both requests are centre-cropped.
        Glide.with(mContext).load(imageWithBase)
                .thumbnail(Glide.with(this).load(R.drawable.preloader).apply(requestOptions)).apply(requestOptions).into(imgView);
        tvTitle.setText(textTitle);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The image load is started in either case, but the dialog is shown only for a non-empty
        // path. Otherwise a toast reports that the image is missing.
        if (imageUrl.length() > 0) {
            dialog.show();
        } else {
            UtilityMethod.showToast(mContext, " Image file not available.");
        }
    }

    /**
     * The dialog is not cancelable, so it closes only through the close label or after a
     * successful update in updateExpenseStatus.
     */
    private void dialogCancelExpense(String dialogTitle) {
        dialogCancel = new Dialog(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        dialogCancel.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialogCancel.setContentView(R.layout.dialog_cancel_status);
        dialogCancel.setCancelable(false);
        TextView tvTitle = dialogCancel.findViewById(R.id.tvTitle);
        TextView tvClose = dialogCancel.findViewById(R.id.tvClose);
        Button btnSubmit = dialogCancel.findViewById(R.id.btnSubmit);
        EditText ediComment = dialogCancel.findViewById(R.id.ediComment);
        tvClose.setVisibility(View.VISIBLE);
        tvTitle.setText(dialogTitle);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogCancel != null) {
                    dialogCancel.dismiss();
                }
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is kept in strReason because updateExpenseStatus reads it from there.
                // An empty entry shows an alert and leaves the dialog open. A reason made only of
                // spaces passes, because only the length is checked.
                strReason = ediComment.getText().toString();
                if (strReason.length() == 0){
                    UtilityMethod.showAlertBox(mContext, "Please Enter Reason");
                } else {
                    updateExpenseStatus("2");
                }
            }
        });
        dialogCancel.show();

    }

    /**
     * Posts the new status, "1" to approve or "2" to decline, for the record held in expId.
     */
    private void updateExpenseStatus(String status) {
        WebServiceCaller webServiceCaller = new WebServiceCaller(1, mContext, "Updating Status...", true) {
            @Override
            public void handleResponse(String response) throws JSONException {
                try {
                    JSONObject object = new JSONObject(response);
                    // The server message is shown as a toast whether or not the update succeeds.
                    // On success the reason dialog is closed if it was ever created, and the back
                    // press leaves this screen. A missing key or invalid JSON is only printed, so
                    // the user gets no toast and stays on this screen.
                    if (object.getString("status").equalsIgnoreCase("success")) {
                        UtilityMethod.showToast(mContext, object.getString("user_status_message"));
                        if (dialogCancel != null) {
                            dialogCancel.dismiss();
                        }
                        getActivity().onBackPressed();
                    } else {
                        UtilityMethod.showToast(mContext, object.getString("user_status_message"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // user_id, id and status are sent on every update.
        webServiceCaller.addNameValuePair("user_id", userId);
        webServiceCaller.addNameValuePair("id", expId);
        webServiceCaller.addNameValuePair("status", status);
        // The reason is only sent with status "2", the value the cancel dialog submits. Approval
        // sends "1" without it.
        if (status.equals("2")) {
            webServiceCaller.addNameValuePair("reason", strReason);
        }
        // The request goes to the endpoint in AppConstant.approveExpenseAPI for approvals and
        // declines alike; the status value tells them apart.
        webServiceCaller.execute(AppConstant.approveExpenseAPI);
    }


}
