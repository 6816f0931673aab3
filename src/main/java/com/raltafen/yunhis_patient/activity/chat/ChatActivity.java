/*
 * Runs a patient's chat screen with one doctor or group. getChatLog loads the stored history over
 * HTTP into the shared ChatLog list `items`, and CustomAdapter renders that list as text, voice,
 * image, notification or rich-card rows. Outgoing text, images, voice clips and inquiry forms go
 * through the chat SDK's ECChatManager. Each send is shown at once as a local row, mirrored to the
 * server by serverMessageCopy once the SDK confirms it, and then finished through handleMessage.
 * The counters `now` and `total` and the flag `sendMessageComplete` gate further sends. onCreate
 * must read the intent extras before it sets the recipient account, and it calls getChatLog last,
 * because the response writes into views that must already exist.
 */
package com.raltafen.yunhis_patient.activity.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.activity.upload.ZoomImageActivity;
import com.raltafen.yunhis_patient.activity.me.HealthRecordActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.ChatLog;
import com.raltafen.yunhis_patient.bo.ChatNotification;
import com.raltafen.yunhis_patient.bo.Clinic;
import com.raltafen.yunhis_patient.bo.PatientInfo;
import com.raltafen.yunhis_patient.bo.UserInfoMap;
import com.raltafen.yunhis_patient.fragment.index.ClinicFragment;
import com.raltafen.yunhis_patient.util.DateUtil;
import com.raltafen.yunhis_patient.util.FileCacheUtil;
import com.raltafen.yunhis_patient.util.IMUtil;
import com.raltafen.yunhis_patient.util.NetworkUtil;
import com.raltafen.yunhis_patient.util.RealPathFromUriUtils;
import com.raltafen.yunhis_patient.util.ResourceUtil;
import com.raltafen.yunhis_patient.util.TypeAndStatusUtil;
import com.raltafen.yunhis_patient.view.RoundImageView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvovex.loading.LoadingUtil;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECMessage.Type;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECPreviewMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity publishes itself through a static `instance`, and getInstance() is used as the
 * Context for toasts, intents, inflation and Glide, so those calls only work while this activity
 * is alive. It also handles the back, history and record buttons itself through onClick.
 */
public class ChatActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = "ChatFragment";
    /**
     * Intent extra keys that initView reads. HistoryActivity is launched with literal strings that
     * equal these keys.
     */
    public static final String USER_ID = "USER_ID";
    public static final String USER_NAME = "USER_NAME";
	public static final String CLINIC_ID = "CLINIC_ID";
	public static final String GROUP_ID = "GROUP_ID";
	
	/**
	 * DOCTOR_ITEM carries a Serializable Clinic, which later code dereferences for status, start
	 * time and clinic type.
	 */
	public static final String DOCTOR_ITEM = "DOCTOR_ITEM";
	public static final String DOCTOR_ID = "DOCTOR_ID";
	public static final String REGISTER_ID = "REGISTER_ID";
	public static final String OFFLINE_MESSAGE = "OFFLINE_MESSAGE";
	public static final String TOTAL = "TOTAL";
	public static final String NOW = "NOW";

	
    /**
     * Row kinds that getView derives from a ChatLog's numeric msg_Type and, for rich text, from
     * the scheme prefix of its URL. Each kind selects a different row layout.
     */
    public static final String TYPE_TEXT = "TEXT";
    public static final String TYPE_IMAGE = "IMAGE";
    public static final String TYPE_VOICE = "VOICE";
    public static final String TYPE_NOTIFICATION = "NOTIFICATION";
    public static final String TYPE_INQUIRY_FORM = "INQUIRY_FORM";
    public static final String TYPE_PRESCRIPTION = "PRESCRIPTION";
    public static final String TYPE_ARTICLE = "ARTICLE";
    public static final String TYPE_CUT_IN = "CUT_IN";
    public static final String TYPE_RECOMMENDATION = "RECOMMENDATION";
    public static final String TYPE_HISTORY = "HISTORY";
    public static final String TYPE_CLINIC = "CLINIC";
    public static final String TYPE_RICH_TEXT = "RICH_TEXT";

	/**
	 * Keys of the JSON stored in ChatLog ext_Opts for rich-text rows. `filled` is computed as
	 * whether the description equals EXT_OPTS_IS_FILLED_FLAG.
	 */
	public static final String EXT_OPTS_IS_FILLED = "filled";
	public static final String EXT_OPTS_IS_FILLED_FLAG = "inquiry form filled";
	public static final String EXT_OPTS_URL = "url";
	public static final String EXT_OPTS_TITLE = "title";
	public static final String EXT_OPTS_DESC = "desc";

    /**
     * Card captions chosen in getView. SELF_REPORT_FLAG is compared against a card's title to pick
     * SELF_REPORT_DESC instead of the filled or unfilled inquiry text.
     */
    public static final String SELF_REPORT_FLAG = "自述表";
    public static final String SELF_REPORT_DESC = "问诊自述表已成功提交，等待医生查看";
    public static final String INQUIRY_FORM_FILLED_DESC = "问诊单已成功发送至医生";
    public static final String INQUIRY_FORM_UNFILL_DESC = "请填写问诊单，以便医生全面了解您的情况";
    public static final String PRESCRIPTION_DESC = "已为您制定个人调治方案，请查收";
    public static final String ARTICLE_DESC = "医生为您推荐阅读：";
    public static final String CUT_IN_DESC = "已为您开具门诊加号单，请查看";

    /**
     * NOTIFICATION_TAG inside a text row turns that row into a notification row. The other tags
     * are prefixed onto entries split out of a follow-up message. FOLLOW_UP_TAG is the exact text
     * body that marks such a composite message.
     */
    public static final String NOTIFICATION_TAG = "[通知]";
    public static final String IMAGE_TAG = "[图片]";
    public static final String VOICE_TAG = "[语音]";
    public static final String APPLICATION_TAG = "[申请]";
    public static final String INQUIRY_FORM_TAG = "[问诊表]";
    public static final String PRESCRIPTION_TAG = "[处方]";
    public static final String ARTICLE_TAG = "[患教文章]";
    public static final String CUT_IN_TAG = "[门诊加号]";
    public static final String RECOMMENDATION_TAG = "[严选推荐]";
    public static final String FOLLOW_UP_TAG = "[complex]";

    public static final String APPLICATION_TITLE = "申请";
    public static final String INQUIRY_FORM_TITLE = "问诊表";
    public static final String PRESCRIPTION_TITLE = "处方";
    public static final String ARTICLE_TITLE = "患教文章";
    public static final String CUT_IN_TITLE = "门诊加号";
    public static final String RECOMMENDATION_TITLE = "严选推荐";
    /**
     * Each *_KEY is a key in a follow-up message's user-data JSON. Each *_FLAG is a URL scheme
     * prefix that getView tests with contains(), in a fixed order, to classify rich-text rows.
     */
    public static final String CLINIC_KEY = "clinic";
    public static final String CLINIC_FLAG = "clinic://";
    public static final String SHEET_KEY = "sheet";
    public static final String INQUIRY_FORM_FLAG = "sheet://";
    public static final String TEXT_KEY = "text";
    public static final String PRESCRIPTION_KEY = "prescription";
    public static final String PRESCRIPTION_FLAG = "prescription://";
    public static final String ARTICLE_KEY = "article";
    public static final String ARTICLE_FLAG = "article://";
    public static final String CUT_IN_KEY = "cutting";
    public static final String CUT_IN_FLAG = "cutting://";
    public static final String RECOMMENDATION_KEY = "recommendation";
    public static final String RECOMMENDATION_FLAG = "recommendation://";
    public static final String HISTORY_KEY = "history";
    public static final String HISTORY_FLAG = "history://";

	/**
	 * Placeholder text for any message this screen cannot render. addMEssageView starts every
	 * converted message with it and overwrites it only for recognised types.
	 */
	public static final String IM_TEXT_ERROR = "当前版本暂不支持查看此消息，请更新软件后查看";

	/**
	 * Toast text shown by checkCount when no sends remain.
	 */
	public static final String SEND_ERROR = "不能发送消息";


	public static final String FILE_PATH = "FILE_PATH";
	public static final String VOICE_CONTENT = "VOICE_CONTENT";
	/**
	 * Extra key under which a rich card's URL is handed to the display activity it opens.
	 */
	public static final String URL = "URL";


	/**
	 * The value 2 is the same request code that takePhoto passes literally and that
	 * onActivityResult handles as the camera result. REQUEST_CODE_PICK_IMAGE routes the gallery
	 * result.
	 */
	public static final int CROP_PHOTO = 2;
	public static final int REQUEST_CODE_PICK_IMAGE = 3;

	/**
	 * Numeric msg_Type codes stored in ChatLog. The send callbacks set the literals 1, 2, 4 and 8,
	 * which match these constants.
	 */
	public static final int TEXT = 1;
	public static final int VOICE = 2;
	public static final int IMAGE = 4;
	public static final int RICH_TEXT = 8;

	/**
	 * Set in onCreate before any getInstance() call and cleared in onDestroy.
	 */
	private static ChatActivity instance;

    private LinearLayout sendTextArea;
    private LinearLayout sendVoiceArea;

    private EditText sendText;
    private Button sendTextBtn;
    private Button extraActionBtn;

    private LinearLayout sendImageBtn;
    private LinearLayout takePhotoBtn;
    private LinearLayout voiceCallBtn;

	private Button swapTextBtn;
	private Button swapVoiceBtn;
	private Button sendVoiceBtn;

	private LinearLayout extraAction;
	private LinearLayout historyBtn;
	private LinearLayout recordBtn;

	private ScrollView mScrollView;
	private LinearLayout mLinearLayout;

	/**
	 * The row last inflated for a sent IMSTANT message, kept so handleMessage can hide its status
	 * indicator when the SDK confirms the send.
	 */
	private View sendLinearLayout;
	private View receiveLinearLayout;

    private InputMethodManager imm;

	public String userId;
	public String userName;
	public String clinicId;
	public String groupId;

	/**
	 * Taken from the DOCTOR_ITEM extra. Its start time is overwritten from the history response,
	 * and its status from notification messages.
	 */
	public Clinic clinic;
	public String doctorId;
	public String registerId;
	public TextView textview;
	/**
	 * Cast unchecked from the OFFLINE_MESSAGE extra.
	 */
	public ArrayList<ECMessage> offlineMessage;

	/**
	 * Profile of the first participant in the history response who is not the current user. It
	 * supplies the title text and the avatar on received rows; until it loads, received rows keep
	 * the default avatar.
	 */
	UserInfoMap doctorInfoMap;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Must come before anything that calls getInstance(), such as the InputMethodManager
        // lookup below.
        instance = this;

        // Reads the extras first, because the next steps use doctorId and groupId.
        initView();

		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			builder.detectFileUriExposure();
		}

		// Every outgoing message and call goes to this account. doctorId wins when present,
		// otherwise groupId is used, and onDestroy resets it to empty.
		IMUtil.sendAccount = doctorId != null ? doctorId : groupId;

        imm = (InputMethodManager)getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);

        sendText = $(R.id.sendText);
        sendTextBtn = $(R.id.sendTextBtn);
        extraActionBtn = $(R.id.extraActionBtn);
        sendImageBtn = $(R.id.sendImageBtn);
        takePhotoBtn = $(R.id.takePhotoBtn);

        swapVoiceBtn = $(R.id.swapVoiceBtn);
        swapTextBtn = $(R.id.swapTextBtn);
        sendVoiceBtn = $(R.id.sendVoiceBtn);

		historyBtn = $(R.id.historyBtn);
		historyBtn.setOnClickListener(this);

		recordBtn = $(R.id.recordBtn);
		recordBtn.setOnClickListener(this);

		mScrollView = $(R.id.mScrollView);
		mLinearLayout = $(R.id.mLinearLayout);
        extraAction = $(R.id.extraAction);
        sendTextArea = $(R.id.sendTextArea);
        sendVoiceArea = $(R.id.sendVoiceArea);
        voiceCallBtn = $(R.id.voiceCallBtn);
        // These views are declared lower down. renderNotification and countDown write into them,
        // so they must be bound before getChatLog's response arrives.
        remainNumber = $(R.id.remainNumber);

        countdownStatus = $(R.id.countdownStatus);
        countdownText = $(R.id.countdownText);
        countdownHour = $(R.id.countdownHour);
        countdownMinute = $(R.id.countdownMinute);
        clinicType = $(R.id.clinicType);

        chatList = $(R.id.chatList);

        // The adapter reads the outer `items` field on every call, so it still sees the list that
        // getChatLog puts in place of the original.
        mAdapter = new ChatActivity.CustomAdapter();
        chatList.setAdapter(mAdapter);
        // Focusing the input closes the extras panel. In both focus directions the scroll to the
        // bottom is posted 100 ms later, so it runs after the focus change has been handled.
        sendText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    extraAction.setVisibility(View.GONE);
                }

                mScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }, 100);
            }
        });
        // Only the IME send action is handled. The guards short-circuit in order, so only the
        // first failing check shows its toast, and a false return leaves the action unconsumed so
        // the text is kept.
        sendText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                	if (!checkTypeAndStatus() || !checkCount() || !checkComplete()) {
                		return false;
					}
					sendText(sendText.getText().toString());
                    return true;
                }
                return false;
            }
        });
        // Hides the soft keyboard, then toggles the extras panel between GONE and VISIBLE.
        extraActionBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                if (extraAction.getVisibility() == View.GONE) {
                    extraAction.setVisibility(View.VISIBLE);
                } else {
                    extraAction.setVisibility(View.GONE);
                }
            }
        });
        // Applies the same three guards as text sending before opening the gallery, so a pending
        // send or an exhausted quota blocks images too.
        sendImageBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);
            	if (!checkTypeAndStatus() || !checkCount() || !checkComplete()) {
            		return;
				}
				choosePhoto();
            }
        });
        takePhotoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);
				if (!checkTypeAndStatus() || !checkCount() || !checkComplete()) {
					return;
				}
				takePhoto();
			}
		});
        // Switches to voice input: hides the text row and the extras panel, drops focus from the
        // input, and shows the hold-to-talk area. swapTextBtn does the reverse and focuses the
        // input.
        swapVoiceBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);
				sendTextArea.setVisibility(View.GONE);
				extraAction.setVisibility(View.GONE);
				sendText.clearFocus();
				sendVoiceArea.setVisibility(View.VISIBLE);
			}
		});
		swapTextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);
				sendTextArea.setVisibility(View.VISIBLE);
				extraAction.setVisibility(View.GONE);
				sendText.requestFocus();
				sendVoiceArea.setVisibility(View.GONE);
			}
		});
        // Hold-to-talk. ACTION_DOWN starts recording a new voice message and ACTION_UP stops it.
        // The guards run on every touch event. Returning false lets the button's own touch
        // handling continue; because a Button consumes ACTION_DOWN, the later ACTION_UP still
        // reaches this listener.
        sendVoiceBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!checkTypeAndStatus() || !checkCount() || !checkComplete()) {
					return false;
				}

				if(event.getAction()==MotionEvent.ACTION_DOWN){
					sendVoiceBtn.setBackground(getResources().getDrawable(R.drawable.chat_bg_full));

	                try {
						// The start time names the recording file and is used later to compute the
						// clip length.
						voiceStartTime = System.currentTimeMillis();

						voiceMsg = ECMessage.createECMessage(ECMessage.Type.VOICE);
						voiceMsg.setTo(IMUtil.sendAccount);
						//用户自定义扩展消息字段
						voiceMsg.setUserData("msgExt://amr");

						// The file is named after the start time in milliseconds, e.g. a start of
						// 12345 gives localVoicePath + "/12345.amr".
						File file = new File(GlobalApp.localVoicePath+ "/" +voiceStartTime+".amr");
						ECVoiceMessageBody body = new ECVoiceMessageBody(file, 0);
						voiceMsg.setBody(body);
						// When the SDK's recording limit is hit, the clip is ended and sent from
						// here with the current time as its end. sendVoice's file-name check stops
						// a second send of the same clip if ACTION_UP then also completes.
						ECDevice.getECChatManager().startVoiceRecording(voiceMsg, new ECChatManager.OnRecordTimeoutListener() {
							@Override
							public void onRecordingTimeOut(long time) {
								voiceEndTime = System.currentTimeMillis();
								sendVoiceBtn.setBackground(getResources().getDrawable(R.drawable.chat_bg));
								sendVoice();
							}

							@Override
							public void onRecordingAmplitude(double paramDouble) {

							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				if(event.getAction()==MotionEvent.ACTION_UP){
					sendVoiceBtn.setBackground(getResources().getDrawable(R.drawable.chat_bg));

					ECChatManager manager = ECDevice.getECChatManager();
					voiceEndTime = System.currentTimeMillis();
					// Clips shorter than one second are stopped and dropped. For example, a 600 ms
					// hold shows the toast and sends nothing, while a 2500 ms hold calls
					// sendVoice, which records a duration of 2 s.
					if(voiceEndTime - voiceStartTime < 1000){
						Toast.makeText(getInstance(),"说话时间太短",Toast.LENGTH_SHORT).show();
						manager.stopVoiceRecording(new ECChatManager.OnStopVoiceRecordingListener() {
							@Override
							public void onRecordingComplete() {

							}
						});
					}else{
						manager.stopVoiceRecording(new ECChatManager.OnStopVoiceRecordingListener() {
							@Override
							public void onRecordingComplete() {
								sendVoice();
							}
						});
					}

				}
				return false;
			}
		});
        voiceCallBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
	            // Calls skip checkCount, so an exhausted message quota does not block them.
	            sendVoiceCall();
            }
        });

		// 加载标题
		textview = (TextView) $(R.id.TitleText);
		backBtn = (LinearLayout) $(R.id.back_btn);
		//设置监听器，监听点击事件
		backBtn.setOnClickListener(this);

        // Runs last because it may show the loading dialog, and its response writes into the
        // title, counter and countdown views and into `clinic`, all of which must already be set
        // up.
        getChatLog(); // last
    }

    /**
     * Copies the launch extras into fields. Missing extras leave the fields null;
     * serverMessageCopy, countDown and getChatLog's response dereference `clinic`, so the
     * DOCTOR_ITEM extra is a precondition.
     */
    private void initView() {
		userId = getIntent().getStringExtra(ChatActivity.USER_ID);
		userName = getIntent().getStringExtra(ChatActivity.USER_NAME);
		clinicId = getIntent().getStringExtra(ChatActivity.CLINIC_ID);
		groupId = getIntent().getStringExtra(ChatActivity.GROUP_ID);

		clinic = (Clinic) getIntent().getSerializableExtra(ChatActivity.DOCTOR_ITEM);
		doctorId = getIntent().getStringExtra(ChatActivity.DOCTOR_ID);
		registerId = getIntent().getStringExtra(ChatActivity.REGISTER_ID);
		offlineMessage = (ArrayList<ECMessage>) getIntent().getSerializableExtra(ChatActivity.OFFLINE_MESSAGE);
	}

    /**
     * Returns null once onDestroy has run.
     */
    public static ChatActivity getInstance() {
        return instance;
    }

	/**
	 * Back stops any voice playback before finishing. History and record both start activities
	 * with request code 0, which the camera and gallery cases in onActivityResult ignore; only its
	 * resultCode 10 branch can react to them.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn: {
				if (mediaPlayer != null && mediaPlayer.isPlaying())
					mediaPlayer.stop();
				this.finish();
				break;
			}
			case R.id.historyBtn: {
				Intent intent = new Intent(getInstance(), HistoryActivity.class);
                intent.putExtra("USER_ID", userId);
                intent.putExtra("USER_NAME", userName);
                intent.putExtra("CLINIC_ID", clinicId);
				intent.putExtra("DOCTOR_ID", doctorId);
				startActivityForResult(intent,0);
				break;
			}
			case R.id.recordBtn: {
				Intent intent = new Intent(getInstance(),HealthRecordActivity.class);
				// The health-record screen receives only a PatientInfo whose pid is this chat's
				// userId.
				PatientInfo pif = new PatientInfo();
				pif.setPid(userId);
				intent.putExtra("PATIENT_INFO",pif);
				startActivityForResult(intent,0);
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * The send callbacks call this with the confirmed SEND message: it clears the pending-send
	 * flag and hides the status indicator on the last sent row. Any other direction is treated as
	 * incoming and is appended as a row, after which followUpCountReset may restore the quota.
	 */
	public void handleMessage(final ECMessage msg) {
        if(msg.getDirection() == ECMessage.Direction.SEND) {
        	sendMessageEnd();
            if(sendLinearLayout != null) {
            	sendLinearLayout.findViewById(R.id.status).setVisibility(View.INVISIBLE);
            }
        } else {
			addMEssageView(msg);
			followUpCountReset();
        }
	}

    MediaPlayer mediaPlayer;
    /**
     * Stops the current clip only if it is still playing, then plays PATH with a new MediaPlayer,
     * prepared synchronously. Errors such as a missing file are only printed.
     */
    private void playLocalVoice(String PATH) {
        try
        {
            if(mediaPlayer != null && mediaPlayer.isPlaying())
                mediaPlayer.stop();

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(PATH);
            mediaPlayer.prepare();
            mediaPlayer.start();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

	/**
	 * The picked image's Uri comes back in onActivityResult under REQUEST_CODE_PICK_IMAGE.
	 */
	void choosePhoto()
	{
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}
    String takePhotoPath;

	/**
	 * Requires mounted external storage, otherwise it only shows a toast. The capture writes to a
	 * timestamp-named .jpg under localAlbumPath, and the path is kept in takePhotoPath for
	 * onActivityResult.
	 */
	void takePhoto()
	{
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			// Opens and immediately releases the cameras with ids 1 and 0. A RuntimeException from
			// either, such as a missing or busy camera, is only printed, and the capture intent is
			// still sent.
			try {
				Camera.open(1).release();
				Camera.open(0).release();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			String date = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
			takePhotoPath = GlobalApp.localAlbumPath + date +".jpg";
			File file = new File(takePhotoPath);
			// An existing file with the same name is deleted and an empty one is created first, so
			// the camera app writes into a fresh file.
			try {
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
			}catch (Exception e) {
				e.printStackTrace();
			}
			// Before Android N the raw file Uri is passed. From N on the file must be shared
			// through this FileProvider authority, which the manifest has to declare.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
				intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(file));
			}else {
				Uri imageUri = FileProvider.getUriForFile(getInstance(),"com.raltafen.yunhis_patient.fileprovider", file);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			}
			startActivityForResult(intent, 2);
		}
		else
		{
			Toast.makeText(getInstance(), "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * voiceMsg is the clip being recorded. The touch handler, the timeout listener and sendVoice
	 * all share it, together with the two timestamps.
	 */
	ECMessage voiceMsg;
	long voiceStartTime;
	long voiceEndTime;
	String lastVoiceMsgFileName;
	/**
	 * Sends the recorded clip at most once, keyed by its local file name, because both the timeout
	 * listener and the stop callback can call here. The duration is whole seconds, truncated: 2999
	 * ms gives 2. The local row is appended right after sendMessage is issued; the callback later
	 * fills in its URL and name.
	 */
	public void sendVoice() {
		ECVoiceMessageBody voiceBody = (ECVoiceMessageBody) voiceMsg.getBody();
		if(voiceBody.getFileName().equals(lastVoiceMsgFileName)){
			return;
		}
		lastVoiceMsgFileName = voiceBody.getFileName();

		voiceBody.setDuration((int) ((voiceEndTime - voiceStartTime)/1000));
		voiceMsg.setBody(voiceBody);

		ECChatManager manager = ECDevice.getECChatManager();
		sendMessageStart();
		manager.sendMessage(voiceMsg, new ECChatManager.OnSendMessageListener() {
			@Override
			public void onSendMessageComplete(ECError ecError, ECMessage message) {
				if(message != null) {
					ChatLog log = new ChatLog();
					log.setMsg_Type(2);
					log.setMsg_File_Url(((ECVoiceMessageBody) message.getBody()).getRemoteUrl());

					// The stored file name is the last path segment of the remote URL, e.g.
					// ".../voice/abc.amr" gives "abc.amr".
					String fileName[] = ((ECVoiceMessageBody) message.getBody()).getRemoteUrl().split("/");
					log.setMsg_File_Name(fileName[fileName.length-1]);
					serverMessageCopy(log);

					// Treats the last entry of items as this clip's row and fills in its URL and
					// name, so the voice row can download and play the clip.
					ChatLog lastMessage = items.get(items.size() - 1);
					if(lastMessage.getMsg_File_Url() == null || lastMessage.getMsg_File_Name() == null){
						items.get(items.size() - 1).setMsg_File_Url(((ECVoiceMessageBody) message.getBody()).getRemoteUrl());
						items.get(items.size() - 1).setMsg_File_Name(((ECVoiceMessageBody) message.getBody()).getFileName());
						mAdapter.notifyDataSetChanged();
			    	}

					handleMessage(message);
				}

			}

			@Override
			public void onProgress(String msgId, int totalByte, int progressByte) {
			}
		});
		addMEssageView(voiceMsg);

	}

	/**
	 * True when no send is pending. The send methods set it false, and handleMessage sets it true
	 * again on the SEND confirmation; while it is false, checkComplete refuses new text, image and
	 * voice sends and calls.
	 */
	private boolean sendMessageComplete = true;
	void sendMessageStart(){
		sendMessageComplete = false;
	}
	void sendMessageEnd(){
		sendMessageComplete = true;
	}

	/**
	 * Converts an SDK message into a ChatLog row and appends it to items. A null direction counts
	 * as sent, so rows built before or while sending show as the user's own. Each row starts as a
	 * TEXT placeholder and is overwritten only for recognised content.
	 */
	void addMEssageView(ECMessage message) {
		Boolean isSend = message.getDirection() == null || message.getDirection() == ECMessage.Direction.SEND;
		ChatLog log = new ChatLog();
		if(isSend){
			log.setSender_Id(GlobalApp.getUserId_2());
		} else {
			log.setSender_Id(message.getForm());
		}
		log.setReceiver_Id(message.getTo());
		log.setMessage_type(ChatLog.TYPE.IMSTANT);

		// 临时显示设定
		log.setMsg_Type(ChatActivity.TEXT);
		log.setMsg_Content(IM_TEXT_ERROR);

		// Messages with user data, other than voice, are either follow-up composites or
		// notifications. Messages without user data, and all voice messages, are mapped by body
		// type in the else branch.
		if(message.getUserData() != null && !message.getUserData().equals("") && message.getType() != Type.VOICE){
			// A follow-up composite is split into one row per key of its user-data JSON, each
			// carrying its tag prefix. For example, {"text":"hi","sheet":"A"} gives the rows "hi"
			// and INQUIRY_FORM_TAG + "A". The composite message itself is not added, and an
			// unknown key still adds a row with no content.
			if(message.getType() == Type.TXT && ((ECTextMessageBody)message.getBody()).getMessage().equals(ChatActivity.FOLLOW_UP_TAG)){
				try {
					JSONObject jsonObject = new JSONObject(message.getUserData());
					Iterator it = jsonObject.keys();

					while (it.hasNext()){
						String key = (String) it.next();
						ChatLog st = new ChatLog();
						st.setSender_Id(log.getSender_Id());
						st.setReceiver_Id(log.getReceiver_Id());
						st.setMessage_type(log.getMessage_type());

						switch (key){
							case ChatActivity.TEXT_KEY:{
								st.setMsg_Content(jsonObject.getString(key));
								break;
							}
							case ChatActivity.SHEET_KEY:{
								st.setMsg_Content(ChatActivity.INQUIRY_FORM_TAG + jsonObject.getString(key));
								break;
							}
							case ChatActivity.PRESCRIPTION_KEY:{
								st.setMsg_Content(ChatActivity.PRESCRIPTION_TAG + jsonObject.getString(key));
								break;
							}
							case ChatActivity.ARTICLE_KEY:{
								st.setMsg_Content(ChatActivity.ARTICLE_TAG + jsonObject.getString(key));
								break;
							}
							case ChatActivity.CUT_IN_KEY:{
								st.setMsg_Content(ChatActivity.CUT_IN_TAG + jsonObject.getString(key));
								break;
							}
							case ChatActivity.RECOMMENDATION_KEY:{
								st.setMsg_Content(ChatActivity.RECOMMENDATION_TAG + jsonObject.getString(key));
								break;
							}
							// Both the history and clinic keys are shown with APPLICATION_TAG.
							case ChatActivity.HISTORY_KEY:{
								st.setMsg_Content(ChatActivity.APPLICATION_TAG + jsonObject.getString(key));
								break;
							}
							case ChatActivity.CLINIC_KEY:{
								st.setMsg_Content(ChatActivity.APPLICATION_TAG + jsonObject.getString(key));
								break;
							}
						}

						items.add(st);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Other text messages with user data are parsed as a ChatNotification: the text is
				// shown, the counters and clinic status are replaced from it, and the countdown is
				// re-evaluated. If parsing throws before the add, the message is dropped and only
				// the stack trace is printed.
				if(message.getType() == Type.TXT) {
					try {
						Gson userDataGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						ChatNotification notification = userDataGson.fromJson(message.getUserData(),new TypeToken<ChatNotification>(){}.getType());
						log.setMsg_Type(ChatActivity.TEXT);
						log.setMsg_Content(((ECTextMessageBody) message.getBody()).getMessage());
						items.add(log);

						now = notification.getNow();
						total = notification.getTotal();
						renderNotification();

						this.clinic.setStatus(notification.getToStatus());
						countDown();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Non-text messages with user data keep the placeholder content.
					items.add(log);
				}
			}
		} else {
			// Voice and image rows take the remote URL from the body, which can still be empty for
			// a message that is only being sent. Types other than these four keep the placeholder.
			switch (message.getType()){
				case TXT:
					log.setMsg_Type(ChatActivity.TEXT);
					log.setMsg_Content(((ECTextMessageBody) message.getBody()).getMessage());
					break;
				case VOICE:
					log.setMsg_Type(ChatActivity.VOICE);
					log.setMsg_Content("");
					log.setMsg_File_Url(((ECVoiceMessageBody) message.getBody()).getRemoteUrl());
					break;
				case IMAGE:
					log.setMsg_Type(ChatActivity.IMAGE);
					log.setMsg_Content("");
					log.setMsg_File_Url(((ECImageMessageBody) message.getBody()).getRemoteUrl());
					break;
				// The preview body is flattened into the ext_Opts JSON that getView reads back.
				// `filled` is true only when the description equals EXT_OPTS_IS_FILLED_FLAG.
				case RICH_TEXT:
					log.setMsg_Type(ChatActivity.RICH_TEXT);
					log.setMsg_Content("");
					ECPreviewMessageBody body = (ECPreviewMessageBody) message.getBody();

					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put(ChatActivity.EXT_OPTS_URL, body.getUrl());
						jsonObject.put(ChatActivity.EXT_OPTS_TITLE, body.getTitle());
						jsonObject.put(ChatActivity.EXT_OPTS_DESC, body.getDescContent());
						jsonObject.put(ChatActivity.EXT_OPTS_IS_FILLED, body.getDescContent().equals(ChatActivity.EXT_OPTS_IS_FILLED_FLAG));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					log.setExt_Opts(jsonObject.toString());
					break;
			}
			items.add(log);
		}
		// Sent rows refresh the remaining-count display. Received rows do not at this point,
		// although handleMessage may refresh it afterwards through followUpCountReset.
		if(isSend || message.getDirection() == null){
			renderNotification();
		}

		mAdapter.notifyDataSetChanged();
	}

	// 更新通知
	public void renderNotification() {
		remainNumber.setText((total - now) + "");
	}

	/**
	 * Only for clinic statuses 20, 45 and 17, counts down to 24 hours after the clinic start time,
	 * updating every second. For example, a start 5 hours ago gives about 19 h, shown as 19 and 0.
	 * A parse failure is only printed, and the status labels are still shown. Status 17 hides the
	 * clinic type. Every other status cancels the current timer and hides the countdown row.
	 */
	public void countDown() {
		if(clinic.getStatus() == 20
				|| clinic.getStatus() == 45
				|| clinic.getStatus() == 17){
			try {
				Date orderStartDate = DateUtil.StringDateFormat.parse(clinic.getStart_Time());
				orderStartDate.setTime(orderStartDate.getTime() + 1000 * 60 * 60 * 24);
				Date nowDate = new Date();
				countDownTimer = new CountDownTimer(orderStartDate.getTime() - nowDate.getTime(), 1000) {
					public void onTick(long millisUntilFinished) {
						// Whole hours first, then the leftover minutes. Seconds are computed but
						// not displayed.
						int hour = (int) millisUntilFinished / (1000 * 60 * 60);
						int minutes = (int) (millisUntilFinished - 1000 * 60 * 60 * hour) / (1000 * 60);
						int seconds = (int) (millisUntilFinished - 1000 * 60 * 60 * hour - 1000 * 60 * minutes) / 1000;
						countdownHour.setText(hour + "");
						countdownMinute.setText(minutes + "");
					}

					public void onFinish() {

					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			countdownText.setVisibility(View.VISIBLE);
			countdownStatus.setText(TypeAndStatusUtil.getClinicStatus(clinic.getStatus()));
			if(clinic.getStatus() != 17) {
				clinicType.setText(TypeAndStatusUtil.getClinicType(clinic.getClinic_Type()));
			} else {
				clinicType.setVisibility(View.GONE);
			}
		} else {
			if(countDownTimer != null){
				countDownTimer.cancel();
			}
			countdownText.setVisibility(View.GONE);
		}
	}

	/**
	 * Calls need the type/status and no-pending-send checks but not the message quota. The call id
	 * returned by makeCall is handed to VoIPCallActivity together with the outgoing flag, the call
	 * type and the caller account.
	 */
	public void sendVoiceCall() {
		if (!checkTypeAndStatus() || !checkComplete()) {
			return;
		}

		new Thread(new Runnable() {
			public void run() {
				mCurrentCallId = ECDevice.getECVoIPCallManager().makeCall(ECVoIPCallManager.CallType.VOICE, IMUtil.sendAccount);
				Intent intent = new Intent(ChatActivity.getInstance(), VoIPCallActivity.class);
				intent.putExtra("com.raltafen.yunhis_patient.VoIP_OUTGOING_CALL", true);
				intent.putExtra("com.ccp.phone.call_type",ECVoIPCallManager.CallType.VOICE);
				intent.putExtra("com.ccp.phone.callId",mCurrentCallId);
				intent.putExtra("com.ccp.phone.caller", IMUtil.account);
				startActivity(intent);
			}
		}).run();
	}

	private String mCurrentCallId;

	/**
	 * A missing file returns silently. The SDK file name is the current time in milliseconds with
	 * a jpg extension, and the local path points at the picked or captured file. As with voice,
	 * the local row is appended after sendMessage is issued and backfilled in the callback.
	 */
	public void sendImage(String path) {
        try {
	        File file = new File(path); // 文件地址
	        if(!file.exists()) {
	        	return;
	        }

			ECMessage msg = ECMessage.createECMessage(ECMessage.Type.IMAGE);
			ECImageMessageBody body = new ECImageMessageBody();
			body.setFileName(""+System.currentTimeMillis());
			body.setFileExt("jpg");
			body.setLocalUrl(file.getPath());
			msg.setTo(IMUtil.sendAccount);
			msg.setBody(body);
			ECChatManager manager = ECDevice.getECChatManager();

			sendMessageStart();
			manager.sendMessage(msg, new ECChatManager.OnSendMessageListener() {
				@Override
				public void onSendMessageComplete(ECError ecError, ECMessage message) {
					if(message != null) {
						// A confirmed image uses up one send from the quota before it is mirrored
						// to the server.
						sendCountToServer();
						ChatLog log = new ChatLog();
						log.setMsg_Type(4);
						log.setMsg_File_Url(((ECImageMessageBody) message.getBody()).getRemoteUrl());
						log.setMsg_File_Name(((ECImageMessageBody) message.getBody()).getFileName());
						serverMessageCopy(log);

						ChatLog lastMessage = items.get(items.size() - 1);
						if(lastMessage.getMsg_File_Url() == null || lastMessage.getMsg_File_Name() == null){
							items.get(items.size() - 1).setMsg_File_Url(((ECImageMessageBody) message.getBody()).getRemoteUrl());
							items.get(items.size() - 1).setMsg_File_Name(((ECImageMessageBody) message.getBody()).getFileName());
							mAdapter.notifyDataSetChanged();
						}

						handleMessage(message);
					}
				}

				@Override
				public void onProgress(String s, int i, int i1) {

				}
			});
			addMEssageView(msg);
        } catch (Exception e) {
            Log.e("ECSDK_Demo", "send message fail , e=" + e.getMessage());
        }
	}

	/**
	 * Holds the last sent text so the send callback can mirror it. A new send cannot overwrite it
	 * before confirmation, because checkComplete blocks while one is pending.
	 */
	private String sendMsgText;

	/**
	 * Null or empty text only sets a hint and sends nothing. Otherwise the input is cleared before
	 * sending, and the callback counts the send, mirrors it and confirms it.
	 */
	public void sendText(String text) {
        try {
            if(text == null || text.equals("")) {
            	sendText.setHint("不能发送空白信息");
            	return;
            } else {
            	sendText.setHint("");
            }
            sendMsgText = text;
            sendText.setText("");

			ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
			msg.setTo(IMUtil.sendAccount);
			msg.setBody(new ECTextMessageBody(sendMsgText));
			ECChatManager manager = ECDevice.getECChatManager();

			sendMessageStart();
			manager.sendMessage(msg, new ECChatManager.OnSendMessageListener() {
				@Override
				public void onSendMessageComplete(ECError ecError, ECMessage message) {
					if(message != null) {
						sendCountToServer();
						ChatLog log = new ChatLog();
						log.setMsg_Type(1);
						log.setMsg_Content(sendMsgText);
						serverMessageCopy(log);

						handleMessage(message);
					}
				}

				@Override
				public void onProgress(String s, int i, int i1) {

				}
			});
			addMEssageView(msg);
        } catch (Exception e) {
            Log.e("ECSDK_Demo", "send message fail , e=" + e.getMessage());
        }
	}

	public void sendInquiryForm(String sheetUrl, String sheetName) {
		try {
			String localUrl = GlobalApp.inquiryLocalPath;
			ECMessage msg = ECMessage.createECMessage(ECMessage.Type.RICH_TEXT);
			msg.setTo(IMUtil.sendAccount);
			ECPreviewMessageBody body = new ECPreviewMessageBody();
			body.setTitle(sheetName);
			body.setDescContent(ChatActivity.EXT_OPTS_IS_FILLED_FLAG);
			body.setLocalUrl(localUrl);
			body.setUrl(ChatActivity.INQUIRY_FORM_FLAG + sheetUrl);
			body.setRemoteUrl("");

			msg.setBody(body);
    		ECChatManager manager = ECDevice.getECChatManager();

			sendMessageStart();
			addMEssageView(msg);
			manager.sendMessage(msg, new ECChatManager.OnSendMessageListener() {
				@Override
				public void onSendMessageComplete(ECError ecError, ECMessage message) {
					if(message != null) {
						ChatLog log = new ChatLog();
						log.setMsg_Type(8);
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put(ChatActivity.EXT_OPTS_URL, ((ECPreviewMessageBody) message.getBody()).getUrl());
							jsonObject.put(ChatActivity.EXT_OPTS_TITLE, ((ECPreviewMessageBody) message.getBody()).getTitle());
							jsonObject.put(ChatActivity.EXT_OPTS_DESC, ((ECPreviewMessageBody) message.getBody()).getDescContent());
							jsonObject.put(ChatActivity.EXT_OPTS_IS_FILLED, ((ECPreviewMessageBody) message.getBody()).getDescContent().equals(ChatActivity.EXT_OPTS_IS_FILLED_FLAG));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						log.setExt_Opts(jsonObject.toString());
						serverMessageCopy(log);

						handleMessage(message);
					}
				}

				@Override
				public void onProgress(String s, int i, int i1) {

				}
			});
		} catch (Exception e) {
			Log.e("ECSDK_Demo", "send message fail , e=" + e.getMessage());
		}
	}

    @SuppressWarnings("deprecation")
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
          case 2: {// 照相
                if (resultCode == RESULT_OK) {
                	try {
                        sendImage(takePhotoPath);
					} catch (Exception e) {
						Toast.makeText(getInstance(), "程序崩溃", Toast.LENGTH_SHORT).show();
					}
                } else {
                    Log.i("tag", "失败");
                }

                break;
            }
            case REQUEST_CODE_PICK_IMAGE: { // 本地相册
            	if (resultCode == RESULT_OK) {
					try {
						Uri selectImg = data.getData();
						// The gallery returns a content Uri, which is resolved to a file path
						// because sendImage needs a real file.
						String path = RealPathFromUriUtils.getRealPathFromUri(getInstance(),selectImg);
						sendImage(path);
					} catch (Exception e) {
						e.printStackTrace();
						Log.d("tag", e.getMessage());
						Toast.makeText(getInstance(), "程序崩溃", Toast.LENGTH_SHORT).show();
					}
				} else {
                    Log.i(TAG, "失败");
                }
                break;
            }
    	}
		if(resultCode==10){
			 String url = data.getStringExtra("SHEET_ID");
			 String name = data.getStringExtra("INQUIRY_FORM_NAME");
			 sendInquiryForm(url,name);
		}
    }
    
    /**
     * Clears the static instance and the recipient account, then asks the clinic list, if it is
     * showing, to reload.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        IMUtil.sendAccount = "";
        if(ClinicFragment.getInstance() != null){
        	ClinicFragment.getInstance().getClinicList();
        }
    }

	/*
	 * 消息记录保存接口
	 */
	public void serverMessageCopy(ChatLog chat) {
		try {
			Map<String, Object> accountInfo = GlobalApp.getDeviceInfo();
			Map<String, Object> content = new HashMap<String, Object>();

			chat.setSender_Id(IMUtil.account);
			chat.setReceiver_Id(doctorId);

			content.put("chat", chat);
			content.put("clinicId", clinicId);
			content.put("type", clinic.getClinic_Type());

			accountInfo.put("req", content);

			String url = "http://www.clinic-server.example:8084/" + "/api/IM/copy/pat.json";
			Gson gson = new Gson();
			String jsonString = gson.toJson(accountInfo);
			JSONObject jsonObject = new JSONObject(jsonString);

			// request，请求数据
			JsonObjectRequest request = new JsonObjectRequest(url, jsonObject, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// Closes any loading dialog still open from getChatLog.
					LoadingUtil.closeDialog(loading);
					loading = null;
					try {
						int status = response.getInt("status");
						if (status != 200) {
                            Toast.makeText(getInstance(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					error.printStackTrace();
				}
			});
			GlobalApp.addRequest(request);
		} catch (Exception e) {
			e.printStackTrace();
			LoadingUtil.closeDialog(loading);
			loading = null;
		}
	}

	CountDownTimer countDownTimer;
	TextView countdownHour;
	TextView countdownMinute;
	TextView countdownStatus;
	LinearLayout countdownText;

	TextView remainNumber;
	TextView clinicType;

	ListView chatList;
	CustomAdapter mAdapter;
	Dialog loading;

	/**
	 * Messages used and allowed. Both start at 0, so checkCount blocks sending until getChatLog's
	 * response or a notification message sets them.
	 */
	int now = 0;
	int total = 0;
	/**
	 * Embedded in the history request path, which asks for page 1 with a length of 9999.
	 */
	int pageNow = 1;
	final int pageLen = 9999;

	/**
	 * Backing list for chatList. getChatLog replaces it wholesale, and the send paths and
	 * addMEssageView append to it.
	 */
	ArrayList<ChatLog> items = new ArrayList<>();
	/**
	 * Recreated empty on every notifyDataSetChanged and searched by initVoiceLog.
	 */
	ArrayList<TextView> voiceViews = new ArrayList<>();

	/**
	 * Renders items. Every getView call inflates a fresh row rather than reusing the recycled
	 * view.
	 */
	public class CustomAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public void notifyDataSetChanged() {
			// Resets voiceViews before the list redraws.
			voiceViews = new ArrayList<>();
			super.notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			final ChatLog chatLog = items.get(i);
			// A row with no sender id counts as the user's own. Otherwise it is the user's own
			// only if the sender equals the current user id.
			Boolean isSend = chatLog.getSender_Id() == null ? true : chatLog.getSender_Id().equals(GlobalApp.getUserId_2());

			LayoutInflater mInflater = LayoutInflater.from(getInstance());
			View inflate = mInflater.inflate(R.layout.list_article,null,false);
			LinearLayout l = null;

			JSONObject extOpts = new JSONObject();
			String url = "";
			String title = "";
			String desc = "";
			boolean isFilled = false;
			// Missing ext_Opts keys leave the defaults (empty strings, not filled). A JSON error
			// leaves all of them at their defaults.
			if (chatLog.getMsg_Type() == RICH_TEXT) {
				try {
					JSONObject jsonObject = new JSONObject(chatLog.getExt_Opts());
					if (jsonObject.has(ChatActivity.EXT_OPTS_URL)) {
						url = jsonObject.getString(ChatActivity.EXT_OPTS_URL);
					}
					if (jsonObject.has(ChatActivity.EXT_OPTS_TITLE)) {
						title = jsonObject.getString(ChatActivity.EXT_OPTS_TITLE);
					}
					if (jsonObject.has(ChatActivity.EXT_OPTS_DESC)) {
						desc = jsonObject.getString(ChatActivity.EXT_OPTS_DESC);
					}
					if (jsonObject.has(ChatActivity.EXT_OPTS_IS_FILLED)) {
						isFilled = jsonObject.getBoolean(ChatActivity.EXT_OPTS_IS_FILLED);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			String contentType = ChatActivity.TYPE_TEXT;
			int msg_Type = chatLog.getMsg_Type();
			switch (msg_Type){
				case ChatActivity.TEXT:
					// A text row becomes a notification row when its content contains
					// NOTIFICATION_TAG anywhere.
					if (chatLog.getMsg_Content().contains(NOTIFICATION_TAG)) {
						contentType = ChatActivity.TYPE_NOTIFICATION;
					} else {
						contentType = ChatActivity.TYPE_TEXT;
					}
					break;
				case ChatActivity.VOICE:
					contentType = ChatActivity.TYPE_VOICE;
					break;
				case ChatActivity.IMAGE:
					contentType = ChatActivity.TYPE_IMAGE;
					break;
				case ChatActivity.RICH_TEXT:
					// The first matching scheme wins. A rich row whose URL matches no scheme is
					// shown as text, and its stored content is replaced with the placeholder.
					if (url.contains(INQUIRY_FORM_FLAG)) {
						contentType = ChatActivity.TYPE_INQUIRY_FORM;
					} else if (url.contains(PRESCRIPTION_FLAG)) {
						contentType = ChatActivity.TYPE_PRESCRIPTION;
					} else if (url.contains(ARTICLE_FLAG)) {
						contentType = ChatActivity.TYPE_ARTICLE;
					} else if (url.contains(CUT_IN_FLAG)) {
						contentType = ChatActivity.TYPE_CUT_IN;
					} else if (url.contains(RECOMMENDATION_FLAG)) {
						contentType = ChatActivity.TYPE_RECOMMENDATION;
					} else if (url.contains(HISTORY_FLAG)) {
						contentType = ChatActivity.TYPE_HISTORY;
					} else if (url.contains(CLINIC_FLAG)) {
						contentType = ChatActivity.TYPE_CLINIC;
					}
					else {
						contentType = ChatActivity.TYPE_TEXT;
						chatLog.setMsg_Content(IM_TEXT_ERROR);
					}
					break;
			}

			switch (contentType){
				case ChatActivity.TYPE_TEXT:{
					inflate = View.inflate(getInstance(), R.layout.message_text, null);
					TextView tv = (TextView) inflate.findViewById(R.id.message_text);

					if(isSend){
						tv.setBackground(getResources().getDrawable(R.drawable.message_bg_green));
					}
					tv.setText(chatLog.getMsg_Content());
					break;
				}
				case ChatActivity.TYPE_VOICE:{
					inflate = View.inflate(getInstance(), R.layout.message_voice, null);
					// A voice row without a URL yet, such as a clip still being sent, shows an
					// empty bubble with no click handler. The send callback later fills in the URL
					// and notifies the adapter.
					if(chatLog.getMsg_File_Url() == null || chatLog.getMsg_File_Url().equals("")) {
						break;
					}
					final TextView voiceView = (TextView) inflate.findViewById(R.id.message_voice);

					if(isSend){
						voiceView.setBackground(getResources().getDrawable(R.drawable.message_bg_green));
					}

					// The local cache path is localVoicePath plus the URL's last segment, e.g.
					// ".../v/abc.amr" gives localVoicePath + "abc.amr".
					String[] fileParts = chatLog.getMsg_File_Url().split("/");
					final String filePath = GlobalApp.localVoicePath + fileParts[fileParts.length-1];

					File voiceFile = new File(filePath);
					if(voiceFile.exists()){
						try {
							voiceView.setText(FileCacheUtil.getAmrDuration(new File(filePath)) + "''");
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// An uncached clip is downloaded on a background thread and its duration
						// is posted back to the view on the UI thread. Each getView call for a row
						// that is still uncached starts another download.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									String path = FileCacheUtil.saveVoice(chatLog.getMsg_File_Url(), GlobalApp.localVoicePath);
									final String duration = FileCacheUtil.getAmrDuration(new File(path)) +"''";
									voiceView.post(new Runnable() {
										@Override
										public void run() {
											voiceView.setText(duration);
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}

					voiceView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							playLocalVoice(filePath);
						}
					});
					break;
				}
				case ChatActivity.TYPE_IMAGE: {
					inflate = View.inflate(getInstance(), R.layout.message_image_log, null);
					final ImageView image = (ImageView) inflate.findViewById(R.id.message_image);
                    try {
                        // The image is fetched once to read its size, then loaded into the view.
                        // Sent images that are landscape or square align to the start and portrait
                        // ones to the end; for example, 800x600 gives FIT_START.
                        if (NetworkUtil.isImagesTrue(chatLog.getMsg_File_Url())) {
                            Glide.with(getInstance())
                                    .load(chatLog.getMsg_File_Url())
                                    .into(new SimpleTarget<Drawable>() {
                                        @Override
                                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                            int width = resource.getIntrinsicWidth();
                                            int height = resource.getIntrinsicHeight();

                                            Log.e("width", width + "");
                                            Log.e("height", height + "");

                                            if (isSend) {
                                                if (width >= height) {
                                                    image.setScaleType(ImageView.ScaleType.FIT_START);
                                                } else {
                                                    image.setScaleType(ImageView.ScaleType.FIT_END);
                                                }
                                            }

                                            Glide.with(getInstance())
                                                    .load(chatLog.getMsg_File_Url())
                                                    .apply(new RequestOptions()
                                                            .placeholder(R.color.white)
                                                            .error(R.color.white)
                                                    )
                                                    .into(image);
                                        }
                                    });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


					image.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (chatLog.getMsg_File_Url() != null) {
								Intent intent = new Intent(getInstance(), ZoomImageActivity.class);
								intent.putExtra("image_path", chatLog.getMsg_File_Url());
								startActivity(intent);
							}
						}
					});
					break;
				}
				case ChatActivity.TYPE_INQUIRY_FORM:{
					inflate = View.inflate(getInstance(), R.layout.message_rich_text, null);
					ImageView imv = (ImageView) inflate.findViewById(R.id.message_image);
					imv.setImageBitmap(ResourceUtil.getDrawable(getInstance(), R.drawable.wenzhenbiao));
					TextView tT = (TextView) inflate.findViewById(R.id.message_title);
					// The title "self report" flag takes priority over the filled state when
					// choosing the caption.
					tT.setText(title != null && title.equals(ChatActivity.SELF_REPORT_FLAG) ? ChatActivity.SELF_REPORT_DESC : (isFilled ? ChatActivity.INQUIRY_FORM_FILLED_DESC : ChatActivity.INQUIRY_FORM_UNFILL_DESC));
					TextView tb = (TextView) inflate.findViewById(R.id.message_brief);
					tb.setText(desc);
					l = (LinearLayout) inflate.findViewById(R.id.message_body);

					final String finalUrl = url;
					final String finalTitle = title;
					l.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getInstance(), DisplayInquiryFormActivity.class);
							intent.putExtra(ChatActivity.URL, finalUrl);
							intent.putExtra("INQUIRY_FORM_NAME", finalTitle);
							// Started for a result, so a resultCode of 10 from that screen reaches
							// onActivityResult's inquiry-form branch.
							startActivityForResult(intent,0);
						}
					});
					break;
				}
				case ChatActivity.TYPE_PRESCRIPTION:{
					inflate = View.inflate(getInstance(), R.layout.message_rich_text, null);
					ImageView imv = (ImageView) inflate.findViewById(R.id.message_image);
					imv.setImageBitmap(ResourceUtil.getDrawable(getInstance(), R.drawable.chufangxinxi));
					TextView tT = (TextView) inflate.findViewById(R.id.message_title);
					tT.setText(ChatActivity.PRESCRIPTION_DESC);
					TextView tb = (TextView) inflate.findViewById(R.id.message_brief);
					tb.setText(desc);
					l = (LinearLayout) inflate.findViewById(R.id.message_body);

					final String finalUrl1 = url;
					l.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getInstance(), DisplayPrescriptionActivity.class);
							intent.putExtra(ChatActivity.URL, finalUrl1);
							// Prescriptions also pass this chat's clinicId to the display screen.
							intent.putExtra(ChatActivity.CLINIC_ID, clinicId);
							startActivity(intent);
						}
					});
					break;
				}
				case ChatActivity.TYPE_ARTICLE: {
					inflate = View.inflate(getInstance(), R.layout.message_rich_text, null);
					ImageView imv = (ImageView) inflate.findViewById(R.id.message_image);
					imv.setImageBitmap(ResourceUtil.getDrawable(getInstance(), R.drawable.huanjiaowenzhang));
					TextView tT = (TextView) inflate.findViewById(R.id.message_title);
					tT.setText(ChatActivity.ARTICLE_DESC + title);
					TextView tb = (TextView) inflate.findViewById(R.id.message_brief);
					tb.setText(desc);
					l = (LinearLayout) inflate.findViewById(R.id.message_body);

					final String finalUrl2 = url;
					l.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getInstance(), DisplayArticleActivity.class);
							intent.putExtra(ChatActivity.URL, finalUrl2);
							startActivity(intent);
						}
					});
					break;
				}
				case ChatActivity.TYPE_CUT_IN: {
					inflate = View.inflate(getInstance(), R.layout.message_rich_text, null);
					ImageView imv = (ImageView) inflate.findViewById(R.id.message_image);
					imv.setImageBitmap(ResourceUtil.getDrawable(getInstance(), R.drawable.menzhenjiahao));
					TextView tT = (TextView) inflate.findViewById(R.id.message_title);
					tT.setText(ChatActivity.CUT_IN_DESC);
					TextView tb = (TextView) inflate.findViewById(R.id.message_brief);
					tb.setText(desc);
					l = (LinearLayout) inflate.findViewById(R.id.message_body);

					final String finalUrl3 = url;
					l.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getInstance(), DisplayCutInActivity.class);
							intent.putExtra(ChatActivity.URL, finalUrl3);
							startActivity(intent);
						}
					});
					break;
				}
				case ChatActivity.TYPE_RECOMMENDATION: {
					inflate = View.inflate(getInstance(), R.layout.message_rich_text, null);
					ImageView imv = (ImageView) inflate.findViewById(R.id.message_image);
					imv.setImageBitmap(ResourceUtil.getDrawable(getInstance(), R.drawable.yanxuantuijian));
					TextView tT = (TextView) inflate.findViewById(R.id.message_title);
					tT.setText(title);
					TextView tb = (TextView) inflate.findViewById(R.id.message_brief);
					tb.setText(desc);
					l = (LinearLayout) inflate.findViewById(R.id.message_body);

					final String finalUrl4 = url;
					l.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getInstance(), DisplayRecommendationActivity.class);
							intent.putExtra(ChatActivity.URL, finalUrl4);
							startActivity(intent);
						}
					});
					break;
				}
				case ChatActivity.TYPE_CLINIC: {
					inflate = View.inflate(getInstance(), R.layout.message_rich_text, null);
					ImageView imv = (ImageView) inflate.findViewById(R.id.message_image);
					imv.setImageBitmap(ResourceUtil.getDrawable(getInstance(), R.drawable.lishiwenzhen));
					TextView tT = (TextView) inflate.findViewById(R.id.message_title);
					tT.setText(title);
					TextView tb = (TextView) inflate.findViewById(R.id.message_brief);
					tb.setText(desc);
					l = (LinearLayout) inflate.findViewById(R.id.message_body);

					final String finalUrl4 = url;
					l.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getInstance(), DisplayClinicActivity.class);
							intent.putExtra(ChatActivity.URL, finalUrl4);
							startActivity(intent);
						}
					});
					break;
				}
				case ChatActivity.TYPE_HISTORY: {
					inflate = View.inflate(getInstance(), R.layout.message_rich_text, null);
					ImageView imv = (ImageView) inflate.findViewById(R.id.message_image);
					imv.setImageBitmap(ResourceUtil.getDrawable(getInstance(), R.drawable.lishijilu));
					TextView tT = (TextView) inflate.findViewById(R.id.message_title);
					tT.setText(title);
					TextView tb = (TextView) inflate.findViewById(R.id.message_brief);
					tb.setText(desc);
					l = (LinearLayout) inflate.findViewById(R.id.message_body);

					final String finalUrl4 = url;
					l.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getInstance(), DisplayHistoryActivity.class);
							intent.putExtra(ChatActivity.URL, finalUrl4);
							startActivity(intent);
						}
					});
					break;
				}
				case ChatActivity.TYPE_NOTIFICATION: {
					inflate = View.inflate(getInstance(), R.layout.notifacation, null);
					TextView tv = (TextView) inflate.findViewById(R.id.notification_text);
					// Shows only the braced part of a tagged notification; see getReadContent.
					tv.setText(getReadContent(chatLog));
					break;
				}
			}

			// Only rich cards set `l`. Sent cards get the green bubble.
			if (l != null) {
				if(isSend){
					l.setBackground(getResources().getDrawable(R.drawable.message_bg_green));
				}
			}
			
			// Notification rows have no avatars or status, so none of this applies to them.
			if(!contentType.equals(ChatActivity.TYPE_NOTIFICATION)) {
				if (isSend) {
					inflate.findViewById(R.id.icon_left_wrapper).setVisibility(View.GONE);
					// The status indicator stays visible only on sent image or voice rows that
					// still have no URL, i.e. uploads in progress.
					if (chatLog.getMsg_Type() == IMAGE && chatLog.getMsg_File_Url() != null ||
							chatLog.getMsg_Type() == VOICE && chatLog.getMsg_File_Url() != null ||
							chatLog.getMsg_Type() == TEXT ||
							chatLog.getMsg_Type() == RICH_TEXT) {
						inflate.findViewById(R.id.status).setVisibility(View.GONE);
					}
					((LinearLayout) inflate.findViewById(R.id.message_wrapper)).setGravity(Gravity.END);

					// Rows loaded from history are marked LOG, so only rows for messages sent in
					// this session are remembered for handleMessage. If nothing is pending, that
					// row's indicator is hidden right away.
					if (chatLog.getMessage_type() == ChatLog.TYPE.IMSTANT) {
						sendLinearLayout = inflate;
						if (sendMessageComplete) {
							sendLinearLayout.findViewById(R.id.status).setVisibility(View.GONE);
						}
					}
					try {
						if (NetworkUtil.isImagesTrue(GlobalApp.getUser_2().getImg_Url())) {
							final RoundImageView img = (RoundImageView) inflate.findViewById(R.id.icon_right);
							Glide.with(getInstance())
									.load(GlobalApp.getUser_2().getImg_Url())
									.apply(new RequestOptions()
											.placeholder(R.drawable.huanzhe_moren)
											.error(R.drawable.huanzhe_moren)
									)
									.into(img);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					inflate.findViewById(R.id.icon_right_wrapper).setVisibility(View.GONE);
					inflate.findViewById(R.id.status).setVisibility(View.GONE);
					((LinearLayout) inflate.findViewById(R.id.message_wrapper)).setGravity(Gravity.START);
					if (chatLog.getMessage_type() == ChatLog.TYPE.IMSTANT) {
						receiveLinearLayout = inflate;
					}
					try {
						if(doctorInfoMap != null && NetworkUtil.isImagesTrue(doctorInfoMap.getImg())){
							final RoundImageView img = (RoundImageView) inflate.findViewById(R.id.icon_left);

							Glide.with(getInstance())
									.load(doctorInfoMap.getImg())
									.apply(new RequestOptions()
											.placeholder(R.drawable.yishen_moren)
											.error(R.drawable.yishen_moren)
									)
									.into(img);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						View tv = inflate.findViewById(R.id.message_placeholder);
						tv.setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
			return inflate;
		}
	}
	
	/**
	 * Loads the whole stored history in one request and shows a loading dialog if none is open. On
	 * status 200 it replaces items and marks every row as LOG, picks the other participant's
	 * profile, sets the counters, and copies the start time into clinic before refreshing the
	 * counter and the countdown. Any other status shows the server's msg. Network errors close the
	 * dialog.
	 */
	public void getChatLog() {
		try {
			if (loading == null) {
				loading = LoadingUtil.createLoadingDialog(getInstance(), null);
			}
			Map<String, Object> accountInfo = GlobalApp.getDeviceInfo();
			Map<String, Object> content = new HashMap<String, Object>();
			content.put("clinicId", clinicId);
			content.put("registerId",registerId);
			content.put("docId",doctorId);
			accountInfo.put("req", content);
			String url = "http://www.clinic-server.example:8084/" + "/api/IM//history/page/" + pageNow + "/"+pageLen+".json";
			Gson gson = new Gson();
			String jsonString = gson.toJson(accountInfo);
			JSONObject jsonObject = new JSONObject(jsonString);
			// request，请求数据
			JsonObjectRequest request = new JsonObjectRequest(url, jsonObject, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					LoadingUtil.closeDialog(loading);
					loading = null;
					try {
						int status = response.getInt("status");
						if (status == 200) {
							JSONObject object = (JSONObject) response.getJSONObject("object");
							JSONArray chatArray = (JSONArray) object.getJSONArray("chatLogs");

							Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
							items = gson.fromJson(chatArray.toString(), new TypeToken<List<ChatLog>>() {}.getType());

							if (items != null) {
								mAdapter.notifyDataSetChanged();
								for(ChatLog chatLog : items){
									chatLog.setMessage_type(ChatLog.TYPE.LOG);
								}
							}

							JSONArray ids = (JSONArray) object.getJSONArray("ids");
							JSONObject map = (JSONObject) object.getJSONObject("userInfoMap");
							// Takes the first id that is not the current user and looks up its
							// entry in userInfoMap. If every id is the current user, doctorInfoMap
							// stays unset and the title is not changed.
							for (int i = 0; i < ids.length(); i++) {
								String id = (String) ids.getString(i);
								if (id.equals(GlobalApp.getUserId_2())) {
									continue;
								}
								Gson gsonHead = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
								doctorInfoMap = gsonHead.fromJson(map.getJSONObject(id).toString(), new TypeToken<UserInfoMap>() {}.getType());
								break;
							}
							
							if(doctorInfoMap != null) {
								textview.setText(doctorInfoMap.getName());
							}

							now = object.getInt("now");
							total = object.getInt("total");
							// The start time arrives as epoch milliseconds and is stored as a
							// formatted string, because countDown parses it back with the same
							// formatter.
							long startTime = (long) object.getLong("startTime");
							Date date = new Date(startTime);
							clinic.setStart_Time(DateUtil.StringDateFormat.format(date));

							renderNotification();
							countDown();
						} else {
                            Toast.makeText(getInstance(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					error.printStackTrace();
					LoadingUtil.closeDialog(loading);
					loading = null;
				}
			});
			GlobalApp.addRequest(request);
		} catch (Exception e) {
			e.printStackTrace();
			LoadingUtil.closeDialog(loading);
			loading = null;
		}
	}

	/**
	 * Looks for the voice view whose message_content tag equals name, shows the duration of the
	 * file at url, and makes the view play that file. A null voiceViews list returns at once.
	 */
	public void initVoiceLog(String name, final String url){
		if(voiceViews == null){
			return;
		}
		// only the first view tagged with this name is updated
		for(final TextView voiceView : voiceViews) {
			if (voiceView.getTag(R.id.message_content).equals(name)) {
				try {
					voiceView.setText(FileCacheUtil.getAmrDuration(new File(url)) + "''");
					voiceView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							playLocalVoice(url);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
		}
	}

	/**
	 * Returns the text inside the braces when the content matches a bracketed CJK tag followed by
	 * a braced run with no whitespace. For example, NOTIFICATION_TAG + "{abc}" gives "abc", while
	 * "x{a b}" does not match and is returned whole. Null content gives "".
	 */
	public String getReadContent(ChatLog chatLog) {
		if(chatLog.getMsg_Content() == null) {
			return "";
		}

		Pattern p = Pattern.compile("([\\[])([\\u4e00-\\u9fa5])*(])(\\{)(\\S*)(\\})");
		Matcher m2 = p.matcher(chatLog.getMsg_Content());
		if (m2.find()) {
			return m2.group(5);
		} else {
			return chatLog.getMsg_Content();
		}
	}

	@Override
	public void OnKeyBoardUp() {
		super.OnKeyBoardUp();
		// Posted so the panel is hidden after the keyboard callback has finished.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				extraAction.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Blocks sending once the used count reaches the allowance. For example, total 5 and now 5
	 * shows SEND_ERROR and returns false, while now 4 allows the send.
	 */
	public boolean checkCount() {
		if(total <= now) {
			Toast.makeText(getInstance(), SEND_ERROR, Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}

	public boolean checkTypeAndStatus() {
		return true;
	}

	/**
	 * False while a send is still waiting for its SDK confirmation.
	 */
	public boolean checkComplete() {
		if(!sendMessageComplete) {
			Toast.makeText(getInstance(), "请等待上一条信息发送完成", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Only increments the local used count and refreshes the display. It is called after confirmed
	 * text and image sends.
	 */
	public void sendCountToServer() {
		now++;
		renderNotification();
	}

	/**
	 * For clinic status 45 only, every incoming message sets the used count back to 0, so the full
	 * allowance becomes available again.
	 */
	public void followUpCountReset() {
		if(clinic.getStatus() == 45) {
			now = 0;
			renderNotification();
		}
	}
}
