/*
 * Sends one feedback report to a fixed endpoint as a multipart form and reports completion through
 * FeedbackCallback. The constructor captures the text, contact and device info, and builds a
 * Handler bound to the constructing thread's Looper. submit() hands the form to OkHttp. OkHttp's
 * worker-thread callbacks turn each outcome into a Message for that Handler. The Handler logs an
 * analytics event for the outcome and calls onFinished, so the callback runs on the thread that
 * created the helper.
 */
package com.ralsadex.security.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import com.ralsadex.security.utils.LogUtils.Logger;
import com.ralsadex.security.virusengine.device.DeviceInfo;

public class SendFeedbackHelper {
    private final String tag = "SendFeedbackHelper";
    private Context context;
    private String content;
    private String contact;
    private FeedbackCallback callback;
    //反馈接口的地址
    private  String  feedbackUrl="https://feedback.service.example/api/feedback";
    /**
     * Sent as the "app" form field with every submission.
     */
    private final String appId  = "4";
    private Map<String, String> deviceInfo;
    private Handler handler;
    /**
     * Message codes shared by the OkHttp callbacks, which send them, and the Handler, which
     * switches on them.
     */
    private final int msgResponse = 1000;
    private final int msgFailure = 1001;

    public SendFeedbackHelper(Context ctx, String text, String contactAddress, FeedbackCallback cb) {
        this.context = ctx;
        this.content = text;
        this.contact = contactAddress;
        this.callback = cb;
        // contactAddress must not be null, since equals is called on it; an empty string is
        // replaced by a fixed placeholder so the "contact" field is never blank.
        if(contact.equals("")){
            contact="123456@mail.example";
        }
        deviceInfo = DeviceInfo.getInfo(context);
        // The no-argument Handler binds to the Looper of the thread running this constructor, so
        // the helper must be built on a Looper thread and every onFinished call happens there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case msgResponse:
                        try {
                            // obj is null when reading the body failed in onResponse; that case
                            // skips the event and goes straight to onFinished.
                            if(msg.obj != null){
                                Response response = (Response) msg.obj;
                                Logger.debug(tag,"===response");
                                if (response.isSuccessful()) {
                                    // The body was read into memory on OkHttp's worker, so this
                                    // touches no socket on the main thread.
                                    String responseBody = response.body().string();
                                    if(!TextUtils.isEmpty(responseBody)){
                                        // parseResultCode yields 0 for unparsable JSON or a
                                        // missing "code", so only an HTTP 2xx reply whose JSON has
                                        // code 200 logs the success event with result "0"; any
                                        // other reply logs nothing.
                                        int resultCode =parseResultCode(responseBody);
                                        if(resultCode == 200){
                                            Logger.debug(tag,"resultCode == " + resultCode);
                                            HashMap<String, String> logCategory = new HashMap<>();
                                            logCategory.put("feedback_submit_result", "0");
                                            EventTracker.logEvent("feedback_submit", logCategory);
                                        }
                                    }
                                }
                            }
                            callback.onFinished();
                        }catch (Exception e){
                            // A failure while reading or parsing still finishes the callback, so
                            // the caller is not left waiting.
                            callback.onFinished();
                            Logger.debug(tag,"e=="+e);
                            e.printStackTrace();
                        }
                        break;
                    case msgFailure:
                        // Network-level failures log the same event name with result "1".
                        HashMap<String, String> logCategory = new HashMap<>();
                        logCategory.put("feedback_submit_result", "1");
                        EventTracker.logEvent("feedback_submit", logCategory);
                        callback.onFinished();
                        break;
                    default:
                        callback.onFinished();
                        break;
                }
            }
        };
    }

    public void submit() {
        //okhttp提交反馈
        post(feedbackUrl);
    }
    /**
     * 使用okhttp请求提交反馈数据
     */
    public void post(String url) {
        OkHttpClient client = new OkHttpClient();
        Logger.debug("devlog","androidVersion=="+deviceInfo.get("androidSdk")+"&&phoneModel=="+deviceInfo.get("model").substring(0,deviceInfo.get("model").length()>15?15:deviceInfo.get("model").length()));
        // phoneModel keeps at most the first 15 characters of the model: a 20-character model is
        // cut to characters 0 to 14, while a 9-character one is sent whole. deviceInfo must hold a
        // non-null "model".
        MultipartBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("app", appId)
                .addFormDataPart("fbItems", "21")
                .addFormDataPart("content", content)
                .addFormDataPart("contactWay", "Email")
                .addFormDataPart("contact", contact)
                .addFormDataPart("appVersion", AppUtils.getAppVersion(context))
                .addFormDataPart("androidVersion", deviceInfo.get("sdkVersion"))
                .addFormDataPart("phoneModel", deviceInfo.get("model").substring(0,deviceInfo.get("model").length()<=15?deviceInfo.get("model").length():15))
                .addFormDataPart("packageName", AppUtils.getPackageName(context))
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        // enqueue returns at once; both callbacks below run on an OkHttp worker thread and reach
        // the caller only through handler.
        client.newCall(request).enqueue(new Callback() {  //异步

            @Override
            public void onFailure(Call call, IOException e) {
                Logger.debug(tag,"===onFailure=="+e);
                Message message = new Message();
                message.what = msgFailure;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response == null){
                    Message message = new Message();
                    message.what = msgFailure;
                    handler.sendMessage(message);
                }else if(response.body() != null){
                    Message message = new Message();
                    message.what = msgResponse;
                    // The body is read here, off the main thread, which may not use the network;
                    // string() also closes the response. A failed read finishes with no event.
                    try {
                        // The body is rebuilt in memory with the same content type, so the Handler
                        // can call string() on it after the original stream has been consumed and
                        // closed.
                        message.obj = response.newBuilder().body(ResponseBody.create(response.body().contentType(), response.body().string())).build();
                    } catch (IOException e) {
                        Logger.debug(tag,"e=="+e);
                    }
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Returns the integer "code" member of the JSON reply, or 0 when the text is not a JSON object
     * or has no integer code.
     */
    private int parseResultCode(String response) {
        int resultCode = 0;
        try {
            JSONObject jsonObject = new JSONObject(response);
           resultCode = jsonObject.getInt("code");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultCode;
    }

    public interface FeedbackCallback {
        void onFinished();
    }
}
