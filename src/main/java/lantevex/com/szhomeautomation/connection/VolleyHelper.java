/*
 * Wraps Volley requests behind a loading dialog that each request shows before queueing and
 * dismisses in both its success and error callbacks. With sendRequest, the caller turns the
 * response body into a Boolean through ParseResponse and receives it through ResponseListener. The
 * private request method, reached through the POST, GET, DELETE and PUT helpers, reads a JSON
 * "result" flag itself and reports only through toasts. Both parse on Volley's worker thread, and
 * all requests go through the shared queue from MyApplication, which delivers results on the main
 * thread.
 */
package lantevex.com.szhomeautomation.connection;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONObject;

import lantevex.com.szhomeautomation.MyApplication;
import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.util.Logger;
import lantevex.com.szhomeautomation.util.ToastUtil;
import lantevex.com.szhomeautomation.view.LoadingDialog;

public class VolleyHelper {
    public static void sendRequest(final int method, final Context context, String baseUrl, String params, final ResponseListener
                                responseListener, final ParseResponse parseResponse) {
        final LoadingDialog dialog = new LoadingDialog(context);
        // Touching outside cannot close it, so it stays up until one of the two callbacks
        // dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setLoadingStyle(LoadingDialog.Type.WAVE);
        dialog.setContent(R.string.connecting);

        dialog.show();

        Logger.d("volley", "url : " + baseUrl);
        Logger.d("volley", "params : " + params);
        // params is sent as the raw request body, under JsonRequest's JSON content type.
        JsonRequest<Boolean> jsonRequest = new JsonRequest<Boolean>(method, baseUrl, params,
                new Response.Listener<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        dialog.dismiss();
                        if (responseListener != null) {
                            responseListener.onResponse(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                // Errors never reach responseListener; the user sees only the error's text in a
                // toast.
                ToastUtil.showShortToast(context, error.toString());
            }
        }) {
            @Override
            protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
                Response<Boolean> boolResponse = null;
                // Decodes the body with the platform default charset, which is UTF-8 on Android.
                String str = new String(response.data);
                Logger.d("volley", "result : " + str);
                try {
                    // This runs on a Volley worker thread, so the sleep delays delivery by 300 ms
                    // without blocking the UI.
                    Thread.sleep(300);
                    if (parseResponse != null) {
                        // A null cache entry keeps Volley from caching the result. An exception
                        // thrown by onParse becomes a ParseError sent to the error listener.
                        boolResponse = Response.success(parseResponse.onParse(str), null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    boolResponse = Response.error(new ParseError(e));
                }
                return boolResponse;
            }
        };

        MyApplication.getHttpQueue().add(jsonRequest);
    }

    public static void postRequest(Context context, String url, final String params) {
        request(context, Request.Method.POST, url, params);
    }

    public static void getRequest(Context context, String url) {
        // GET and DELETE send an empty body.
        request(context, Request.Method.GET, url, "");
    }

    public static void deleteRequest(Context context, String url) {
        request(context, Request.Method.DELETE, url, "");
    }

    public static void putRequest(Context context, String url, String params) {
        request(context, Request.Method.PUT, url, params);
    }

    private static void request(final Context context, final int method, String url, final String params) {
        final LoadingDialog dialog = new LoadingDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setLoadingStyle(LoadingDialog.Type.WAVE);
        dialog.setContent(R.string.connecting);
        dialog.show();

        JsonRequest<Boolean> jsonRequest = new JsonRequest<Boolean>(method, url, params,
                new Response.Listener<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        dialog.dismiss();
                        if (response != null && response) {
                            // Success and failure toasts exist only for PUT and DELETE; a POST or
                            // GET response just dismisses the dialog.
                            switch (method) {
                                case Request.Method.PUT:
                                    ToastUtil.showShortToast(context, R.string.sent);
                                    break;
                                case Request.Method.DELETE:
                                    ToastUtil.showShortToast(context, R.string.deleted);
                                    break;
                            }
                        } else {
                            switch (method) {
                                case Request.Method.PUT:
                                    ToastUtil.showShortToast(context, R.string.failed_to_send);
                                    break;
                                case Request.Method.DELETE:
                                    ToastUtil.showShortToast(context, R.string.failed_to_delete);
                                    break;
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                ToastUtil.showShortToast(context, error.toString());
            }
        }) {
            @Override
            protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
                Response<Boolean> boolResponse = null;
                String str = new String(response.data);
                try {
                    JSONObject jo = new JSONObject(str);
                    Logger.d("volley", str);
                    Thread.sleep(300);
                    // getBoolean throws if "result" is missing or not a boolean, so such a reply,
                    // like a non-JSON body, goes to the error listener instead of onResponse.
                    boolean result = jo.getBoolean("result");
                    boolResponse = Response.success(result, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    boolResponse = Response.error(new ParseError(e));
                }
                return boolResponse;
            }
        };

        MyApplication.getHttpQueue().add(jsonRequest);
    }

    public interface ResponseListener {
        void onResponse(Boolean result);
    }

    /**
     * Converts the raw response text into the Boolean passed to ResponseListener, and runs on
     * Volley's worker thread.
     */
    public interface ParseResponse {
        boolean onParse(String response);

    }
}
