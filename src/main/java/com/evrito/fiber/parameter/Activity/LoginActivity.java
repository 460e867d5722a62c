/*
 * Logs a user in with a mobile number and password, and links to the sign-up and forgot-password
 * screens. onCreate initialises Firebase, creates a DatabaseHandler, turns autofill off for the
 * whole window on Android O and later, requests missing permissions, then calls init to bind views
 * and listeners. The login button validates the fields, swaps itself for the progress bar and
 * calls userLogin, which posts the credentials with the Firebase token to AppConstant.loginAPI. On
 * "success" the handler stores the token, user data and image URL through StorePrefs, opens
 * MainActivity and finishes; any other outcome restores the button.
 */
package com.evrito.fiber.parameter.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.evrito.fiber.parameter.Database.DatabaseHandler;
import com.evrito.fiber.parameter.R;
import com.evrito.fiber.parameter.Utils.AppConstant;
import com.evrito.fiber.parameter.Utils.StorePrefs;
import com.evrito.fiber.parameter.Utils.UtilityMethod;
import com.evrito.fiber.parameter.webservice.WebServiceCaller;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    Button login_button;
    TextView button_register,button_forget_pass;
    TextInputEditText edt_logpassword,edt_logMobile;
    ProgressBar progressBar;
    String firebase_token="";
    /**
     * These are fields rather than locals because the click listener fills them and userLogin
     * later reads them to build the request.
     */
    String mobile = "",password = "";

    Context mContext;
    DatabaseHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext=this;

        FirebaseApp.initializeApp(this);

        db = new DatabaseHandler(mContext);

        // The autofill setting exists only from Android O, so the guard keeps older versions from
        // making the call; NO_EXCLUDE_DESCENDANTS also keeps autofill off the mobile and password
        // fields inside the window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setImportantForAutofill(
                    View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }

        if (!UtilityMethod.hasPermissions(LoginActivity.this, UtilityMethod.PERMISSIONS)) {
            ActivityCompat.requestPermissions(LoginActivity.this, UtilityMethod.PERMISSIONS, UtilityMethod.PERMISSION_ALL);
        }

        init();
    }

    public void init(){
        edt_logMobile=findViewById(R.id.ediMobile);
        edt_logpassword=findViewById(R.id.ediPassword);
        login_button=findViewById(R.id.login_button);
        progressBar=findViewById(R.id.progressBar);
        button_register=findViewById(R.id.button_register);
        button_forget_pass=findViewById(R.id.tv_forget_pass);

        button_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(),SignUpActivity.class));
            }
        });

        button_forget_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(),FotgotPasswordActivity.class));
            }
        });

        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobile=edt_logMobile.getText().toString().trim();
                password=edt_logpassword.getText().toString().trim();

                // Only emptiness is checked here, unlike the forgot-password screen, which also
                // requires at least ten characters; the first failing check is the only one
                // reported.
                if (mobile.length() == 0) {
                    UtilityMethod.showAlertBox(mContext, "Mobile No  is required!");
                } else if (password.length() == 0) {
                    UtilityMethod.showAlertBox(mContext, "Password is required!");
                } else if (!UtilityMethod.isNetworkAvaliable(mContext)) {
                    UtilityMethod.showToast(mContext, mContext.getString(R.string.please_check_internet));
                } else {
                    // Hiding the button while the request runs stops a second tap from sending a
                    // duplicate login; every failure path in handleResponse makes it visible
                    // again.
                    progressBar.setVisibility(View.VISIBLE);
                    login_button.setVisibility(View.GONE);
                    userLogin();
                }

            }
        });

    }

    @Override
    public  void onPause(){
        super.onPause();
    }

    private void userLogin() {

        // The token is read afresh on each login attempt, and the value is sent as is in the
        // firebase_token pair.
        firebase_token= FirebaseInstanceId.getInstance().getToken();

        // method 1 = POST
        @SuppressLint("StaticFieldLeak") WebServiceCaller webServiceCaller=new WebServiceCaller(1,LoginActivity.this,"Logging In...",true) {
            @Override
            public void handleResponse(String response) throws JSONException {
                try{
                    JSONObject object=new JSONObject(response);
                    // The success path needs the keys data, token and img_url. If img_url is
                    // missing, for example, the token and session are already stored when the
                    // JSONException reaches the catch, which restores the button but leaves that
                    // partial state and the toast in place.
                    if(object.getString("status").equalsIgnoreCase("success")){
                        UtilityMethod.showToast(mContext, object.getString("user_status_message"));
                            JSONObject jsonObject=object.getJSONObject("data");
                            StorePrefs.setDefaults("token",object.getString("token"),LoginActivity.this.mContext);
                            StorePrefs.createLoginSession(mContext,jsonObject);
                            StorePrefs.setDefaults("img_url",object.getString("img_url"),LoginActivity.this.mContext);
                            // This static is updated in memory alongside the stored preference, so
                            // code in the same process sees the new URL without reading
                            // preferences.
                            AppConstant.BaseImageUrl=object. getString("img_url");

                            Intent intent= new Intent(LoginActivity.this, MainActivity.class);
                            LoginActivity.this.startActivity(intent);
                            // Finishing removes login from the back stack, so pressing Back in
                            // MainActivity does not return to this screen.
                            LoginActivity.this.finish();
                    }else{
                        progressBar.setVisibility(View.GONE);
                        login_button.setVisibility(View.VISIBLE);
                        UtilityMethod.showToast(mContext, object.getString("user_status_message"));
                    }
                }catch (Exception e){
                    progressBar.setVisibility(View.GONE);
                    login_button.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
        };
        // The mobile number is sent under the key email, not mobile; a change to this key name
        // changes the request the server receives.
        webServiceCaller.addNameValuePair("email",mobile);
        webServiceCaller.addNameValuePair("password",password);
        webServiceCaller.addNameValuePair("firebase_token",firebase_token);
        webServiceCaller.execute(AppConstant.loginAPI);
    }

}
