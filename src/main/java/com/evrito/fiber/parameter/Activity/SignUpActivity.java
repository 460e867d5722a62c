/*
 * Validates a sign-up form field by field and posts it to the register endpoint, together with a
 * role chosen from a list fetched from the server. onCreate binds the views in init before
 * getUserRoleList starts the role request, whose reply fills userLists and builds the spinner
 * through initSpin. The spinner listener and the click handler store their values in shared String
 * fields, which userRegistration reads when it builds the request. The activity finishes itself
 * after a successful registration.
 */
package com.evrito.fiber.parameter.Activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.evrito.fiber.parameter.Model.BeanRoleItem;
import com.evrito.fiber.parameter.R;
import com.evrito.fiber.parameter.Utils.AppConstant;
import com.evrito.fiber.parameter.Utils.UtilityMethod;
import com.evrito.fiber.parameter.webservice.WebServiceCaller;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity {
    Context mContext;
    /**
     * Role entries backing the spinner. Index 0 is a "Select Role" placeholder with an empty id,
     * added ahead of the server roles, so spinner position n maps straight to userLists.get(n).
     */
    List<BeanRoleItem> userLists;

    Spinner spinSelect;
    TextInputEditText ediFullName, ediEmail, ediMobile, ediPassword, ediConfPassword;
    Button btnSignUp;
    TextView btnBackLogin;


    String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
    String roleType = "";
    String fullName = "";
    String email = "";
    String mobileNo = "";
    String confPassword = "";
    String password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        // View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS exists from API 26 (O), so the call
        // is guarded; it keeps the whole screen, including the password fields, out of autofill.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }

        userLists = new ArrayList<>();
        mContext = SignUpActivity.this;
        // The request is raised only when hasPermissions reports one of UtilityMethod.PERMISSIONS
        // missing, and setup carries on without waiting for the user's answer.
        if (!UtilityMethod.hasPermissions(SignUpActivity.this, UtilityMethod.PERMISSIONS)) {
            ActivityCompat.requestPermissions(SignUpActivity.this, UtilityMethod.PERMISSIONS, UtilityMethod.PERMISSION_ALL);
        }
        init();
        getUserRoleList();
    }

    public void init() {
        spinSelect = findViewById(R.id.spinSelect);


        ediFullName = findViewById(R.id.ediName);
        ediEmail = findViewById(R.id.ediEmail);
        ediMobile = findViewById(R.id.ediMobile);
        ediPassword = findViewById(R.id.ediPassword);
        ediConfPassword = findViewById(R.id.ediConfPassword);

        btnSignUp = findViewById(R.id.btnSignUp);
        btnBackLogin = findViewById(R.id.btnBackLogin);


        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each value is trimmed before the checks, so a name of only spaces counts as
                // empty and a trailing space in the password is dropped before it is sent.
                fullName = ediFullName.getText().toString().trim();
                email = ediEmail.getText().toString().trim();
                mobileNo = ediMobile.getText().toString().trim();

                password = ediPassword.getText().toString().trim();
                confPassword = ediConfPassword.getText().toString().trim();
                System.out.println("Name==" + fullName);
                System.out.println("email==" + email);
                System.out.println("mobileNo==" + mobileNo);

                // Checks run in order and stop at the first failure, focusing that field and
                // showing one alert. Email is optional, since an empty email skips its pattern
                // check.
                if (fullName.length() == 0) {
                    ediFullName.requestFocus();
                    UtilityMethod.showAlertBox(mContext, "name is required!");
                } else if (email.length() > 0 && !email.matches(emailPattern)) {
                    ediFullName.clearFocus();
                    ediEmail.requestFocus();
                    UtilityMethod.showAlertBox(mContext, "enter valid email");
                } else if (mobileNo.length() < 10) {
                    ediEmail.clearFocus();
                    ediMobile.requestFocus();
                    UtilityMethod.showAlertBox(mContext, "enter valid mobile No.");
                } else if (password.length() < 6) {
                    ediMobile.clearFocus();
                    ediPassword.requestFocus();
                    UtilityMethod.showAlertBox(mContext, "please enter at least 6 letter password is required!");

                } else if (!confPassword.equals(password)) {
                    ediPassword.clearFocus();
                    ediConfPassword.requestFocus();
                    UtilityMethod.showAlertBox(mContext, "confirm password doesn't match ");
                } else {
                    ediFullName.clearFocus();
                    ediEmail.clearFocus();
                    ediMobile.clearFocus();
                    ediPassword.clearFocus();
                    ediConfPassword.clearFocus();
                    userRegistration();

                }
            }
        });
    }


    private void userRegistration() {
        // The anonymous subclass supplies handleResponse, which receives the server reply as a
        // string after execute is called with the endpoint.
        WebServiceCaller caller = new WebServiceCaller(1,
                SignUpActivity.this, "Registering...", true) {
            @Override
            public void handleResponse(String response) throws JSONException {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getBoolean throws if "success" is missing or not a boolean; the catch below
                    // logs it and the screen stays open.
                    if (jsonObject.getBoolean("success")) {
                        UtilityMethod.showToast(mContext, jsonObject.getString("user_status_message"));
                        SignUpActivity.this.finish();
                    } else {
                        UtilityMethod.showToast(mContext, jsonObject.getString("user_status_message"));
                        UtilityMethod.showToast(mContext, jsonObject.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        caller.addNameValuePair("name", fullName);
        caller.addNameValuePair("email", email);
        caller.addNameValuePair("contact_no", mobileNo);
        caller.addNameValuePair("password", password);
        caller.addNameValuePair("role_type", roleType);
        caller.execute(AppConstant.registerAPI);


    }

    private void getUserRoleList() {
        userLists = new ArrayList<>();
        WebServiceCaller caller = new WebServiceCaller(1,
                SignUpActivity.this, "Please wait...", true) {
            @Override
            public void handleResponse(String response) throws JSONException {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // The placeholder is added only on a "success" status, compared ignoring
                        // case; otherwise initSpin still runs, with the empty list made above.
                        userLists.add(new BeanRoleItem("", "Select Role", "", ""));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // A missing key in any role object throws, which the catch logs;
                            // initSpin is then skipped, so the spinner is not updated from this
                            // reply.
                            userLists.add(new BeanRoleItem(object.getString("id"),
                                    object.getString("role_type"),
                                    object.getString("created_at"),
                                    object.getString("updated_at")));
                        }
                    }
                    initSpin();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        caller.execute(AppConstant.getRoleAPI);


    }

    private void initSpin() {
        //add list into spinner
        ArrayAdapter<BeanRoleItem> dataAdapter = new ArrayAdapter<BeanRoleItem>(mContext,
                android.R.layout.simple_spinner_item, userLists);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spinSelect.setAdapter(dataAdapter);
        spinSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, so choosing it clears roleType instead of taking
                // its empty role_type.
                if (position > 0) {
                    roleType = userLists.get(position).role_type;
                } else {
                    roleType = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

}
