/*
 * Lets a user ask for a password reset by mobile number. onCreate requests any missing permissions
 * from UtilityMethod.PERMISSIONS, then init wires the back icon and the submit button. Submit
 * validates the trimmed number and the network before forgotPassword posts it as mobile_no to
 * AppConstant.forgotPasswordAPI. The response handler shows the server's user_status_message
 * either way, and closes the screen only when status equals "success", ignoring case.
 */
package com.evrito.fiber.parameter.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.evrito.fiber.parameter.R;
import com.evrito.fiber.parameter.Utils.AppConstant;
import com.evrito.fiber.parameter.Utils.UtilityMethod;
import com.evrito.fiber.parameter.webservice.WebServiceCaller;
import com.google.android.material.textfield.TextInputEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class FotgotPasswordActivity extends AppCompatActivity {
    ImageView img_back;
    Button btnSubmit;
    TextInputEditText edt_logMobile;

    /**
     * Holds the activity itself, set in onCreate before init, so the click listeners and the
     * response handler can pass it to UtilityMethod.
     */
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        mContext=this;
        if (!UtilityMethod.hasPermissions(this, UtilityMethod.PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, UtilityMethod.PERMISSIONS, UtilityMethod.PERMISSION_ALL);
        }
        // Must run after setContentView, because findViewById only finds views in the layout that
        // has already been inflated.
        init();

    }

    public void init(){
        img_back=findViewById(R.id.img_back);
        btnSubmit=findViewById(R.id.btnSubmit);
        edt_logMobile=findViewById(R.id.ediMobileNo);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FotgotPasswordActivity.this.finish();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobile=edt_logMobile.getText().toString().trim();

                // The checks run in order and only the first failing one is reported; for example
                // "12345" trims to length 5, so the length alert appears and no request is sent.
                // Only length is checked, so any ten or more characters pass.
                if (mobile.length() == 0) {
                    UtilityMethod.showAlertBox(mContext, "mobile  number is required!");
                } else if(mobile.length() <10){
                    UtilityMethod.showAlertBox(mContext, "please enter valid mobile number.!");
                } else if (!UtilityMethod.isNetworkAvaliable(mContext)) {
                    UtilityMethod.showToast(mContext, mContext.getString(R.string.please_check_internet));
                } else {
                    forgotPassword(mobile);
                }
            }
        });

    }

    private void forgotPassword(String mobile) {
        // method 1 = POST
        @SuppressLint("StaticFieldLeak") WebServiceCaller webServiceCaller=new WebServiceCaller(1,FotgotPasswordActivity.this,"Sending Password...",true) {
            @Override
            public void handleResponse(String response) throws JSONException {
                try{
                    JSONObject object=new JSONObject(response);

                    // A response that is not valid JSON, or lacks "status" or
                    // "user_status_message", throws a JSONException that the catch below swallows,
                    // leaving the screen open with no message shown.
                    if(object.getString("status").equalsIgnoreCase("success")){
                        UtilityMethod.showToast(mContext,object.getString("user_status_message"));
                        FotgotPasswordActivity.this.finish();
                    }else{
                        UtilityMethod.showToast(mContext,object.getString("user_status_message"));
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        // The pair has to be added before execute, which starts the request with whatever pairs
        // are present at that point.
        webServiceCaller.addNameValuePair("mobile_no",mobile);
        webServiceCaller.execute(AppConstant.forgotPasswordAPI);
    }

    /**
     * Only delegates to the superclass and adds no behaviour.
     */
    @Override
    public  void onPause(){
        super.onPause();
    }
}
