/*
 * Sends Volley POST requests, form-encoded or with a JSON body, through App.requestQueue. Each
 * request wraps the caller's listener: the response is logged and checked for errcode 40051. It is
 * passed on only when the login has not expired; otherwise the login screen opens, login info is
 * cleared and a toast is shown. Both kinds force a 20000 ms timeout and tag the request with the
 * listener's hash code.
 */
package com.prisavan.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.prisavan.App;
import com.prisavan.view.CustomToast;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyHttpUtil {

    /**
     * Public and mutable. It is read whenever a request encodes its parameters, so a change
     * affects every later request of both kinds.
     */
    public static String charset = "UTF-8";

    /**
     * Volley的Post表单请求
     *
     * @param url      请求路径
     * @param params   实体参数
     * @param listener 回调监听
     */
    public static void postForm(final String url, final Map<String, String> params,
                                final Response.Listener<String> listener, Response.ErrorListener errorListener) {

        FormStringRequest stringRequest = new FormStringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtil.info("VolleyHttpUtil", "onResponse URL:" + url);
                        LogUtil.info("VolleyHttpUtil", "response:" + response);
                        // 检查登录是否超时
                        if (checkLoginExpired(response)) {
                            // On expiry the caller's listener is never called, and the error
                            // listener isn't either.
                            return;
                        }
                        if (listener != null) {
                            listener.onResponse(response);
                        }
                    }
                }, params, errorListener) {
            @Override
            public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
                // Volley's Request constructor installs its default policy through this method, so
                // this override replaces it, and any later policy, with a 20000 ms timeout and the
                // default retry count and backoff.
                super.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                return this;
            }

            @Override
            protected String getParamsEncoding() {
                return charset;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                LogUtil.info("VolleyHttpUtil", "URL:" + url);
                if (params != null) {
                    LogUtil.info("VolleyHttpUtil", "params:" + params.toString());
                }
                // Returns the caller's map unchanged. Volley encodes it with getParamsEncoding,
                // and a null map sends no form body.
                return params;
            }
        };
        if (listener != null) {
            System.out.println(listener.toString() + "++++++++++++++++++++++" + listener.hashCode());
            // Using the listener's hash code as the tag lets a caller cancel its pending requests
            // with requestQueue.cancelAll and the same value.
            stringRequest.setTag(listener.hashCode());
        }
        App.requestQueue.add(stringRequest);
    }

    public static boolean checkLoginExpired(String response) {
        try {
            // A missing errcode reads as 0, and text that is not a JSON object is caught; both
            // return false.
            JSONObject jsonObject = new JSONObject(response);
            int errcode = jsonObject.optInt("errcode");
            // 40051：登录已超时
            if (40051 == errcode) {
                Context context = App.getInstance();
                Intent intent = new Intent("com.prisavan.action.login");
                // The context is the application, not an activity, so starting an activity needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                App.clearLoginInfo();
                CustomToast toast = CustomToast.makeText(context, "登录已超时，请重新登录", Toast.LENGTH_LONG);
                toast.show();
                VdsAgent.showToast(toast);
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Volley的Post的Json请求
     *
     * @param url      请求路径
     * @param params   实体参数
     * @param listener 回调监听
     */
    public static void postJson(final String url, final JSONObject params, final Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        JsonPostRequest stringRequest = new JsonPostRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.info("VolleyHttpUtil", "URL:" + url);
                LogUtil.info("VolleyHttpUtil", "response:" + response);
                // Does the same work as checkLoginExpired.
                if (40051 == response.optInt("errcode")) {
                    // On 40051 the caller's listener is skipped, as in postForm.
                    Context context = App.getInstance();
                    Intent intent = new Intent("com.prisavan.action.login");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    App.clearLoginInfo();
                    CustomToast toast = CustomToast.makeText(context, "登录已超时，请重新登录", Toast.LENGTH_LONG);
                    toast.show();
                    VdsAgent.showToast(toast);
                } else {
                    if (listener != null) {
                        listener.onResponse(response);
                    }
                }
            }
        }, errorListener) {

            @Override
            public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
                super.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                return this;
            }

            @Override
            protected String getParamsEncoding() {
                return charset;
            }

            @Override
            public byte[] getBody() {
                // Logs the URL and params each time Volley asks for the body, then returns the
                // superclass body unchanged.
                LogUtil.info("VolleyHttpUtil", "URL:" + url);
                LogUtil.info("VolleyHttpUtil", "params:" + params.toString());
                return super.getBody();
            }
        };
        if (listener != null) {
            System.out.println(listener.toString() + "++++++++++++++++++++++" + listener.hashCode());
            stringRequest.setTag(listener.hashCode());
        }
        App.requestQueue.add(stringRequest);
    }
}
