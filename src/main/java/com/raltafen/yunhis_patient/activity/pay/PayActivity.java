/*
 * Shows an order's fees and lets the patient pay through WeChat Pay or Alipay, or confirm an order
 * whose own share is zero. onCreate reads the Order and its type from the intent and binds the
 * views. initView then fills in the amounts and, for clinic orders, starts a countdown to the
 * order's deadline. The pay button dispatches by order type to payOrder or payClinic, which post
 * the device info with the order id and chosen pay way to the server, then pass the returned
 * signature to wechatPay or aliPay. Alipay's result comes back through mHandler to paySuccess or
 * payFail, and paySuccess closes related screens through their static instances.
 */
package com.raltafen.yunhis_patient.activity.pay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.activity.clinic.ClinicActivity;
import com.raltafen.yunhis_patient.activity.clinic.OrderActivity;
import com.raltafen.yunhis_patient.activity.doctor.MedicalRecordActivity;
import com.raltafen.yunhis_patient.activity.index.IndexActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Order;
import com.raltafen.yunhis_patient.fragment.index.ClinicFragment;
import com.raltafen.yunhis_patient.util.DateUtil;
import com.raltafen.yunhis_patient.util.ali.AuthResult;
import com.raltafen.yunhis_patient.util.ali.PayResult;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.constants.Build;
import com.syvovex.loading.LoadingUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message.what codes read by mHandler; aliPay's background thread posts SDK_PAY_FLAG with the
     * Alipay result map.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    /**
     * Intent extra keys: ORDER_ITEM carries the serialized Order, and ORDER_TYPE carries either
     * the ORDER or the CLINIC value, which selects the server path and the post-payment cleanup.
     */
    public static final String ORDER_ITEM = "ORDER_ITEM";
    public static final String ORDER_TYPE = "ORDER_TYPE";
    public static final String ORDER = "ORDER";
    public static final String CLINIC = "CLINIC";

    /**
     * aliPay checks this and shows a warning dialog that finishes the screen instead of paying
     * when it is empty.
     */
    private static final String ALI_APPID = "YOUR_ALI_APPID";
    private String RSA2_PRIVATE = "";
    private String RSA_PRIVATE = "";

    LinearLayout payArea;
    LinearLayout payBtn;
    LinearLayout freePayBtn;
    TextView orderTitle;
    TextView orderTotal;
    TextView orderDiscount;
    TextView orderPay;
    TextView orderPayCheck;

    LinearLayout wechatBtn;
    LinearLayout aliBtn;
    CheckBox wechatRadio;
    CheckBox aliRadio;
    TextView countdownMinute;
    TextView countdownSecond;
    LinearLayout countdownText;
    TextView clinicNotice;

    /**
     * Both come from the intent in onCreate and are read by initView, onClick, every pay method
     * and paySuccess.
     */
    Order order;
    String orderType;

    /**
     * Set in onCreate and returned by getInstance, which supplies the Context for the toasts,
     * dialogs and PayTask, so these refer to the most recently created PayActivity.
     */
    private static BaseActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        // Assigned before any view work, because the click handlers and callbacks all reach this
        // activity through getInstance.
        instance = this;

        // initView dereferences the Order and the type at once, so the launching screen must
        // supply both extras.
        order = (Order) getIntent().getSerializableExtra(ORDER_ITEM);
        orderType = getIntent().getStringExtra(ORDER_TYPE);
        backBtn = $(R.id.back_btn);
        backBtn.setOnClickListener(this);
        payBtn = $(R.id.payBtn);
        payBtn.setOnClickListener(this);
        freePayBtn = $(R.id.freePayBtn);
        freePayBtn.setOnClickListener(this);
        orderTitle = $(R.id.orderTitle);
        orderTotal = $(R.id.orderTotal);
        orderDiscount = $(R.id.orderDiscount);
        orderPay = $(R.id.orderPay);
        orderPayCheck = $(R.id.orderPayCheck);

        wechatBtn = $(R.id.wechatBtn);
        wechatBtn.setOnClickListener(this);
        aliBtn = $(R.id.aliBtn);
        aliBtn.setOnClickListener(this);
        wechatRadio = $(R.id.wechatRadio);
        aliRadio = $(R.id.aliRadio);

        countdownMinute = $(R.id.countdownMinute);
        countdownSecond = $(R.id.countdownSecond);
        countdownText = $(R.id.countdownText);
        clinicNotice = $(R.id.clinicNotice);
        payArea = $(R.id.payArea);

        // Runs last because it writes into the views bound above.
        initView();
    }

    /**
     * Fills the fee texts, where the discount is the full fee minus the patient's own share. For
     * example, a fee of 50.00 with an own share of 30.00 shows a discount of 20.00 and 30.00 to
     * pay.
     */
    public void initView(){
        orderTitle.setText(order.getOrder_Title());
        orderTotal.setText(order.getOrder_Fee()+"");
        orderDiscount.setText(order.getOrder_Fee().subtract(order.getOrder_Fee_Own())+"");
        orderPay.setText(order.getOrder_Fee_Own()+"");
        orderPayCheck.setText(order.getOrder_Fee_Own()+"");
        // compareTo ignores scale, so an own share of 0.00 also counts as zero. The payment
        // choices are then hidden and only the free-pay button, which leads to payFree, remains.
        if(order.getOrder_Fee_Own().compareTo(BigDecimal.ZERO) == 0){
            payArea.setVisibility(View.GONE);
            payBtn.setVisibility(View.GONE);
            freePayBtn.setVisibility(View.VISIBLE);
        }

        if(orderType.equals(CLINIC)){
            clinicNotice.setVisibility(View.VISIBLE);

            try {
                // limit becomes the deadline that payClinic and payFree check. If parsing fails,
                // limit stays null and no countdown starts.
                limit = DateUtil.StringDateFormat.parse(order.getCh_Time());
                Date now = new Date();
                // When the deadline has already passed, millis is zero or negative, and
                // CountDownTimer.start then calls onFinish straight away.
                long millis = limit.getTime() - now.getTime();

                CountDownTimer timer = new CountDownTimer(millis, 1000) {
                    @Override
                    public void onTick(long leftMillis) {
                        // Drops whole hours so that only minutes and seconds are shown. For
                        // example, 3,725,000 ms loses 3,600,000 for one hour, leaving 125,000,
                        // which gives minute 2, leaves 5,000, and gives second 5.
                        leftMillis -= ((int) leftMillis / (60 * 60 * 1000))*(60 * 60 * 1000);
                        int minute = (int) leftMillis / (60 * 1000);
                        leftMillis -= minute*(60 * 1000);
                        int second = (int) leftMillis / 1000;

                        countdownMinute.setText(""+minute);
                        countdownSecond.setText(""+second);
                    }

                    @Override
                    public void onFinish() {
                        // When time runs out, ClinicActivity's list is refreshed if that screen
                        // exists, and this screen closes.
                        if(ClinicActivity.getInstance()!=null)
                            ((ClinicActivity)ClinicActivity.getInstance()).getClinicList();
                        finish();
                    }
                };
                timer.start();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else if(orderType.equals(ORDER)){
            // Prescription orders have no deadline, so the countdown and notice are hidden and
            // limit stays null, which lets payFree skip its deadline check.
            countdownText.setVisibility(View.GONE);
            clinicNotice.setVisibility(View.GONE);
        }
    }

    /**
     * Only initView sets this, and only for clinic orders whose time string parses.
     */
    Date limit;
    /**
     * Starts payment for a clinic order. Every early return re-enables payBtn, because onClick
     * disabled it before calling this method.
     */
    public void payClinic(){
        try {
            if(!limit.after(new Date())){
                Toast.makeText(getInstance(),"订单已超时",Toast.LENGTH_SHORT).show();
                payBtn.setEnabled(true);
                return;
            }

            // The device info map is the request envelope, and the order details are nested under
            // the "req" key.
            Map<String, Object> deviceInfo = GlobalApp.getDeviceInfo();

            Map req = new HashMap<String, String>();
            req.put("orderId", order.getOrder_Id());
            // When both boxes are checked, WeChat wins, although onClick unchecks one box whenever
            // the other is picked.
            if(wechatRadio.isChecked()){
                req.put("payWay", "wechat");
            }else if(aliRadio.isChecked()){
                req.put("payWay", "ali");
            }else {
                Toast.makeText(getInstance(),NO_PAY_METHOD,Toast.LENGTH_SHORT).show();
                payBtn.setEnabled(true);
                return;
            }
            deviceInfo.put("req",req);

            // An already showing dialog is reused. Every callback closes the dialog and nulls it,
            // so the next request creates a fresh one.
            if(loading==null)
                loading = LoadingUtil.createLoadingDialog(getInstance(),null);
            // Gson turns the map into JSON text, which is then parsed into the org.json object
            // that Volley's JsonObjectRequest takes as its body.
            JSONObject request = new JSONObject(new Gson().toJson(deviceInfo));
            JsonObjectRequest jsonRequest = new JsonObjectRequest("http://www.clinic-api.example:8084//api/pat/clinic/generatePay.json"
                    , request, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject object) {
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    try {
                        // Status 200 means the server prepared the payment. Its "object" holds a
                        // "wechatSign" object or a "sign" string, and the branch is chosen by the
                        // checkbox state when the response arrives.
                        if (object.getInt("status")==200) {
                            JSONObject data = object.getJSONObject("object");
                            if(wechatRadio.isChecked() && data.has("wechatSign")) {
                                JSONObject sing = data.getJSONObject("wechatSign");
                                wechatPay(sing);
                            }else if (aliRadio.isChecked() && data.has("sign")) {
                                String sing = data.getString("sign");
                                aliPay(sing);
                            }else{
                                Toast.makeText(getInstance(), "服务器请求错误", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // For any other status, the button comes back and the server's msg
                            // text is shown.
                            payBtn.setEnabled(true);
                            Toast.makeText(getInstance(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or HTTP error, the button is re-enabled and the dialog is
                    // closed; nothing is shown to the user.
                    payBtn.setEnabled(true);
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    error.printStackTrace();
                }
            });
            // The request is queued through GlobalApp, and Volley delivers both callbacks on the
            // main thread, which is why they can touch views directly.
            GlobalApp.addRequest(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    /**
     * Follows the same flow as payClinic, with the same request shape, but has no deadline check
     * and posts to the prescription payment path.
     */
    public void payOrder(){
        try {
            Map<String, Object> deviceInfo = GlobalApp.getDeviceInfo();

            Map req = new HashMap<String, String>();
            req.put("orderId", order.getOrder_Id());
            if(wechatRadio.isChecked()){
                req.put("payWay", "wechat");
            }else if(aliRadio.isChecked()){
                req.put("payWay", "ali");
            }else {
                Toast.makeText(getInstance(),NO_PAY_METHOD,Toast.LENGTH_SHORT).show();
                payBtn.setEnabled(true);
                return;
            }
            deviceInfo.put("req",req);
            if(loading==null)
                loading = LoadingUtil.createLoadingDialog(getInstance(),null);
            JSONObject request = new JSONObject(new Gson().toJson(deviceInfo));
            JsonObjectRequest jsonRequest = new JsonObjectRequest("http://www.clinic-api.example:8084//api/pat/recipes/generatePay.json"
                    , request, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject object) {
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    try {
                        if (object.getInt("status")==200) {
                            JSONObject data = object.getJSONObject("object");
                            if(wechatRadio.isChecked() && data.has("wechatSign")) {
                                JSONObject sing = data.getJSONObject("wechatSign");
                                wechatPay(sing);
                            }else if (aliRadio.isChecked() && data.has("sign")) {
                                String sing = data.getString("sign");
                                aliPay(sing);
                            }else{
                                Toast.makeText(getInstance(), "服务器请求错误", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            payBtn.setEnabled(true);
                            Toast.makeText(getInstance(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    payBtn.setEnabled(true);
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    error.printStackTrace();
                }
            });
            GlobalApp.addRequest(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    /**
     * Settles a zero-amount order. It sends only the order id, with no pay way, and status 200
     * goes straight to paySuccess. Its callbacks re-enable freePayBtn rather than payBtn.
     */
    public void payFree(){
        try {
            // The deadline is checked only when initView set limit, so prescription orders always
            // go through.
            if(limit != null && !limit.after(new Date())){
                Toast.makeText(getInstance(),"订单已超时",Toast.LENGTH_SHORT).show();
                return;
            }

            Map<String, Object> deviceInfo = GlobalApp.getDeviceInfo();

            Map req = new HashMap<String, String>();
            req.put("orderId", order.getOrder_Id());
            deviceInfo.put("req",req);

            if(loading==null)
                loading = LoadingUtil.createLoadingDialog(getInstance(),null);
            JSONObject request = new JSONObject(new Gson().toJson(deviceInfo));
            JsonObjectRequest jsonRequest = new JsonObjectRequest("http://www.clinic-api.example:8084//api/pay/clinic/order/paid.json"
                    , request, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject object) {
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    try {
                        if (object.getInt("status")==200) {
                            paySuccess();
                        } else {
                            freePayBtn.setEnabled(true);
                            Toast.makeText(getInstance(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    freePayBtn.setEnabled(true);
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    error.printStackTrace();
                }
            });
            GlobalApp.addRequest(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    /**
     * The toast shows this text as it stands when neither payment method is checked.
     */
    public static final String NO_PAY_METHOD = "NO_PAY_METHOD";

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                AlertDialog.Builder builder = new AlertDialog.Builder(getInstance());
                builder.setTitle("提示");
                builder.setMessage("支付尚未完成，是否退出?");
                builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setNegativeButton("继续", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                break;
            case R.id.payBtn:
                // Disabling the button first blocks repeated taps; it comes back only through a
                // failure callback, an early return or payFail.
                payBtn.setEnabled(false);
                switch (orderType) {
                    case ORDER:
                        payOrder();
                        break;
                    case CLINIC:
                        payClinic();
                        break;
                }
                break;
            case R.id.freePayBtn:
                freePayBtn.setEnabled(false);
                payFree();
                break;
            case R.id.wechatBtn:
                // WeChat can be picked only when isWeChatAppInstalled finds the app, while Alipay
                // can be picked without any check.
                if(isWeChatAppInstalled(getInstance())){
                    wechatRadio.setChecked(true);
                    aliRadio.setChecked(false);
                }else{
                    Toast.makeText(getInstance(),"请先安装微信",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.aliBtn:
                wechatRadio.setChecked(false);
                aliRadio.setChecked(true);
                break;
        }
    }

    /**
     * The result code given to setResult after a successful payment.
     */
    public static final int PAY_ACTIVITY = 200;
    /**
     * For clinic orders, switches the index screen to tab 1, refreshes the clinic list, and
     * finishes the record and clinic screens. For prescription orders, finishes OrderActivity. In
     * both cases it then returns PAY_ACTIVITY and closes.
     */
    public void paySuccess(){
        if(orderType.equals(CLINIC)){
            try {
                // Each step sits in its own try block, so an exception from one, such as a null
                // instance, does not stop the later closes.
                IndexActivity.getInstance().toggleTab(1);
                ClinicFragment.getInstance().getClinicList();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                MedicalRecordActivity.getInstance().finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                ClinicActivity.getInstance().finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(orderType.equals(ORDER)){
            OrderActivity.getInstance().finish();
        }
        setResult(PAY_ACTIVITY);
        finish();
    }

    /**
     * Lets the user try again after a failed or cancelled payment.
     */
    public void payFail(){
        payBtn.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every exit, whether paid or not, so the clinic list reflects the order's current
        // state.
        if(ClinicFragment.getInstance()!=null){
            ClinicFragment.getInstance().getClinicList();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Wraps the map returned by payV2, and only its status string decides between
                    // success and failure.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(getInstance(), "支付成功", Toast.LENGTH_SHORT).show();
                        paySuccess();
                    } else {
                        Toast.makeText(getInstance(), "支付失败", Toast.LENGTH_SHORT).show();
                        payFail();
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(getInstance(), "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(getInstance(), "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    public static BaseActivity getInstance()
    {
        return instance;
    }

    /**
     * 支付宝支付业务
     */
    private void aliPay(final String orderInfo) {
        // Takes the signed order string from the server, runs Alipay's payV2 on a new thread, and
        // reports back through mHandler.
        if (TextUtils.isEmpty(ALI_APPID)) {
            new AlertDialog.Builder(this).setTitle("警告").setMessage("需要配置APPID")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface, int i) {
                            finish();
                        }
                    }).show();
            return;
        }

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // payV2 blocks until the user finishes in the Alipay flow, which is why it runs on
                // its own thread. Its second argument asks the SDK to show its loading view.
                PayTask alipay = new PayTask(getInstance());
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                // The result map travels as msg.obj under SDK_PAY_FLAG.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在后台线程中调用支付接口
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Builds a WeChat PayReq from the server's partnerid, prepayid, noncestr, timestamp and sign
     * fields, with a fixed package value, and hands it to the WeChat app. A "retcode" key marks a
     * server error, whose retmsg is shown.
     */
    private void wechatPay(JSONObject signMap) {
        try {
            if (null != signMap && !signMap.has("retcode")) {
                PayReq request = new PayReq();
                request.appId = "YOUR_WECHAT_APP_ID";
                request.partnerId = signMap.getString("partnerid");
                request.prepayId= signMap.getString("prepayid");
                request.nonceStr= signMap.getString("noncestr");
                request.timeStamp= signMap.getString("timestamp");
                request.packageValue = "Sign=WXPay";
                request.sign= signMap.getString("sign");
                request.extData = "app data";
                Toast.makeText(getInstance(), "正常调起支付", Toast.LENGTH_SHORT).show();
                IWXAPI api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID");
                api.registerApp("YOUR_WECHAT_APP_ID");
                api.sendReq(request);
            } else {
                Log.d("PAY_GET", "返回错误"+signMap.getString("retmsg"));
                Toast.makeText(getInstance(), "返回错误"+signMap.getString("retmsg"), Toast.LENGTH_SHORT).show();
                payFail();
            }
        } catch (Exception e) {
            Log.e("PAY_GET", "异常："+e.getMessage());
            Toast.makeText(getInstance(), "异常："+e.getMessage(), Toast.LENGTH_SHORT).show();
            payFail();
        }

    }

    /**
     * Asks the WeChat SDK whether the app is installed and supports payment. If not, it falls back
     * to scanning installed packages for the WeChat package name, ignoring case, so an installed
     * app with an older API level still counts.
     */
    public boolean isWeChatAppInstalled(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "com.tencent.mm");
        boolean isPaySupported = api.isWXAppInstalled() && api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
        if(isPaySupported){
            return true;
        }
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equalsIgnoreCase("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

}
