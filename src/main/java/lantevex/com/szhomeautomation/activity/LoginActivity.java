package lantevex.com.szhomeautomation.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import lantevex.com.szhomeautomation.MyApplication;
import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.model.User;
import lantevex.com.szhomeautomation.util.ToastUtil;
import lantevex.com.szhomeautomation.view.LoadingDialog;

/**
 * 用户登录. Started by MainActivity for a result; a successful login fills User, keeps the
 * credentials for the automatic login at start-up and returns LOGIN_SUCCESS (the code MainActivity
 * checks). A refused or failed login says so and stays here.
 */
public class LoginActivity extends BaseActivity {
    public static final int LOGIN_SUCCESS = 11;

    private EditText usernameEditor;
    private EditText passwordEditor;

    @Override
    void registerEvent() {

    }

    @Override
    void unregisterEvent() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.login_title);
        }
        usernameEditor = (EditText) findViewById(R.id.login_username);
        passwordEditor = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = usernameEditor.getText().toString().trim();
                String password = passwordEditor.getText().toString();
                if (username.isEmpty() || password.isEmpty()) {
                    ToastUtil.showShortToast(LoginActivity.this, R.string.login_empty);
                } else {
                    login(username, password);
                }
            }
        });
    }

    private void login(final String username, final String password) {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContent(R.string.user_logging_in);
        dialog.setLoadingStyle(LoadingDialog.Type.WAVE);
        dialog.show();
        JSONObject body = new JSONObject();
        try {
            body.put("username", username);
            body.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                "http://203.0.113.10:1338/api/token",
                body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dialog.dismiss();
                        String token = response.optString("token", null);
                        if (response.optBoolean("result", false) && token != null) {
                            onLoggedIn(username, password, token);
                        } else {
                            ToastUtil.showShortToast(LoginActivity.this, R.string.login_failed);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dialog.dismiss();
                        ToastUtil.showShortToast(LoginActivity.this,
                                getString(R.string.login_failed) + ": " + volleyError.toString());
                    }
                });
        MyApplication.getHttpQueue().add(request);
    }

    private void onLoggedIn(String username, String password, String token) {
        User user = User.getInstance();
        user.setUsername(username);
        user.setAccessTocken(token);
        user.setIsLogin(true);
        MyApplication.getDefaultPreference().edit()
                .putString("username", username)
                .putString("password", password)
                .apply();
        setResult(LOGIN_SUCCESS);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
