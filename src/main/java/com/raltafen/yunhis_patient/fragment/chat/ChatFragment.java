/*
 * Drives one chat screen hosted by ChatActivity. It reads the peer ids and any offline messages
 * from that activity and wires the input bar and the extra-action panel. It sends text, image,
 * voice and rich-text inquiry messages through the ECSDK chat manager, and shows sent and received
 * messages as inflated bubbles added to a scrolling LinearLayout. A shared flag blocks further
 * sends until the send callback reaches handleMessage, which also takes incoming messages and
 * builds image, voice and rich-text bubbles on worker threads that pass them to a main-thread
 * Handler. Results from the picker, camera and helper activities return through onActivityResult,
 * and two actions post JSON to the clinic server with Volley.
 */
package com.raltafen.yunhis_patient.fragment.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.chat.ChatActivity;
import com.raltafen.yunhis_patient.activity.chat.CutInActivity;
import com.raltafen.yunhis_patient.activity.chat.InquiryListBeforeSendActivity;
import com.raltafen.yunhis_patient.activity.chat.TeamConsultationActivity;
import com.raltafen.yunhis_patient.activity.chat.TransferConsultationActivity;
import com.raltafen.yunhis_patient.activity.chat.VoIPCallActivity;
import com.raltafen.yunhis_patient.activity.chat.WebActivity;
import com.raltafen.yunhis_patient.activity.upload.ZoomImageActivity;
import com.raltafen.yunhis_patient.activity.work.QuickReplyActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.InquiryForm;
import com.raltafen.yunhis_patient.bo.Status;
import com.raltafen.yunhis_patient.util.DensityUtil;
import com.raltafen.yunhis_patient.util.FileCacheUtil;
import com.raltafen.yunhis_patient.util.IMUtil;
import com.raltafen.yunhis_patient.util.RealPathFromUriUtils;
import com.google.gson.Gson;
import com.syvovex.loading.LoadingUtil;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECPreviewMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 聊天
 */

public class ChatFragment extends Fragment {
    /**
     * Static handle set in onCreateView and cleared in onDestroy, read through getInstance.
     */
    private static ChatFragment instance;
    private Button sendTextBtn;
    private Button sendVoiceBtn;
    private Button extraActionBtn;
    private Button swapTextBtn;
    private Button swapVoiceBtn;
    private LinearLayout sendImageBtn;
    private LinearLayout takePhotoBtn;
    private LinearLayout inquiryFormBtn;
    private LinearLayout voiceCallBtn;
    private LinearLayout teamConsultationBtn;
    private LinearLayout transferConsultationBtn;
    private LinearLayout quickReplyBtn;
    private LinearLayout newGroupBtn;
    private LinearLayout inviteMemberBtn;
    private LinearLayout cutInBtn;
    /**
     * Returns the most recently created fragment, or null before any view was created or once
     * onDestroy has run, so callers must check for null.
     */
    private LinearLayout receiveLinearLayout;
    private LinearLayout sendLinearLayout;
    private LinearLayout mLinearLayout;
    private LinearLayout sendTextArea;
    private LinearLayout sendVoiceArea;
    private LinearLayout extraAction;
    private EditText sendText;
    private TextView endBtn;
    /**
     * Voice message being recorded. Each press of the voice button creates a new one, and the
     * timeout and stop callbacks read this field, so a new press replaces the message those
     * callbacks see.
     */
    ECMessage voiceMsg;
    String groupId;
    String userId;
    String clinicId;
    String userName;
    /**
     * Messages the host activity collected before this view existed; they are replayed through
     * handleMessage at the end of onCreateView.
     */
    ArrayList<ECMessage> offlineMessage;
    private ScrollView mScrollView;
    private InputMethodManager imm;
    private String sendMsgText;
    /**
     * Single-send gate. sendMessageStart clears it just before each sendMessage call, and it is
     * set again when the send callback passes an outgoing message to handleMessage. While it is
     * false, the send, image, photo, inquiry, consultation, quick-reply and voice controls show a
     * toast instead of acting.
     */
    private boolean sendMessageComplete = true;
    /**
     * Six status panels held at indexes 0 to 5 in layout order; setPatientStatus shows the one
     * matching its 1-based status and hides the rest.
     */
    private ArrayList<LinearLayout> patientNotification;
    /**
     * Wall-clock bounds of the current voice press in milliseconds; their difference decides the
     * too-short rejection and the whole-second duration attached to the voice message.
     */
    long voiceStartTime;
    long voiceEndTime;
    /**
     * Path of the file given to the camera app as its output; onActivityResult sends that file
     * when the CROP_PHOTO request returns RESULT_OK.
     */
    String takePhotoPath;

    private static final String TAG = "ChatFragment";
    /**
     * Passed to QuickReplyActivity as its REQUEST_CODE extra, not used as an activity request
     * code.
     */
    public static final int CHAT_FRAGMENT = 10;
    /**
     * The three values below are result codes that the helper activities return. onActivityResult
     * matches them against resultCode, not the request code, which is 0 for those launches.
     */
    public static final int INQUIRY_LIST_BEFORE_SEND_CONFIRM = 10;
    public static final int INQUIRY_LIST_BEFORE_SEND_CANCEL = 20;
    public static final int QUICK_REPLY_ACTIVITY = 30;

    /**
     * Request codes for the camera capture and gallery pick launches, matched by the first switch
     * in onActivityResult.
     */
    public static final int CROP_PHOTO = 2;
    public static final int REQUEST_CODE_PICK_IMAGE = 3;


    public static ChatFragment newInstance() {
        return new ChatFragment();
    }

    /**
     * Intent extra key under which the inquiry list activity returns the chosen InquiryForm as a
     * Serializable.
     */
    public static final String INQUIRY_FORM = "INQUIRY_FORM";

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // The instance and the ids are taken from the host before any listener or replay can run.
        // The host must be a ChatActivity or these casts throw ClassCastException.
        instance = this;
        userId = ((ChatActivity) getActivity()).userId;
        userName = ((ChatActivity) getActivity()).userName;
        clinicId = ((ChatActivity) getActivity()).clinicId;
        groupId = ((ChatActivity) getActivity()).groupId;
        offlineMessage = ((ChatActivity) getActivity()).offlineMessage;
        // Every outgoing message and the voice call are addressed to this shared account: the
        // patient user id when present, otherwise the group id.
        IMUtil.sendAccount = (userId != null) ? userId : groupId;
        final View rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        sendText = (EditText) rootView.findViewById(R.id.sendText);

        sendTextBtn = (Button) rootView.findViewById(R.id.sendTextBtn);
        extraActionBtn = (Button) rootView.findViewById(R.id.extraActionBtn);
        sendImageBtn = (LinearLayout) rootView.findViewById(R.id.sendImageBtn);
        takePhotoBtn = (LinearLayout) rootView.findViewById(R.id.takePhotoBtn);

        swapVoiceBtn = (Button) rootView.findViewById(R.id.swapVoiceBtn);
        swapTextBtn = (Button) rootView.findViewById(R.id.swapTextBtn);
        sendVoiceBtn = (Button) rootView.findViewById(R.id.sendVoiceBtn);

        teamConsultationBtn = (LinearLayout) rootView.findViewById(R.id.teamConsultationBtn);
        transferConsultationBtn = (LinearLayout) rootView.findViewById(R.id.transferConsultationBtn);
        quickReplyBtn = (LinearLayout) rootView.findViewById(R.id.quickReplyBtn);
        newGroupBtn = (LinearLayout) rootView.findViewById(R.id.newGroupBtn);
        inviteMemberBtn = (LinearLayout) rootView.findViewById(R.id.inviteMemberBtn);
        cutInBtn = (LinearLayout) rootView.findViewById(R.id.cutInBtn);

        mScrollView = (ScrollView) rootView.findViewById(R.id.mScrollView);
        mLinearLayout = (LinearLayout) rootView.findViewById(R.id.mLinearLayout);
        extraAction = (LinearLayout) rootView.findViewById(R.id.extraAction);
        sendTextArea = (LinearLayout) rootView.findViewById(R.id.sendTextArea);
        sendVoiceArea = (LinearLayout) rootView.findViewById(R.id.sendVoiceArea);

        voiceCallBtn = (LinearLayout) rootView.findViewById(R.id.voiceCallBtn);
        inquiryFormBtn = (LinearLayout) rootView.findViewById(R.id.inquiryFormBtn);

        endBtn = (TextView) rootView.findViewById(R.id.endBtn);
        // Panels are added in status order 1 to 6 so setPatientStatus can index them with status
        // minus one.
        patientNotification = new ArrayList<>();
        patientNotification.add((LinearLayout) rootView.findViewById(R.id.patient_status_1));
        patientNotification.add((LinearLayout) rootView.findViewById(R.id.patient_status_2));
        patientNotification.add((LinearLayout) rootView.findViewById(R.id.patient_status_3));
        patientNotification.add((LinearLayout) rootView.findViewById(R.id.patient_status_4));
        patientNotification.add((LinearLayout) rootView.findViewById(R.id.patient_status_5));
        patientNotification.add((LinearLayout) rootView.findViewById(R.id.patient_status_6));


        // This local dialog covers only the wiring and offline replay and is closed before
        // returning; it is separate from the loading field that endClinic uses.
        final Dialog loading = LoadingUtil.createLoadingDialog(getActivity(), "加载中");


        sendText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Posted with a 100 ms delay so the scroll to the bottom runs after the focus
                // change has been laid out, keeping the newest bubble in view above the input.
                mScrollView.postDelayed(new Runnable() {
                    public void run() {
                        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 100);
            }
        });


        sendTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text sends are refused while a previous message is still waiting for its send
                // callback.
                if (!sendMessageComplete) {
                    Toast.makeText(getActivity(), "请等待上一条信息发送完成", Toast.LENGTH_SHORT).show();
                    return;
                }
                sendText(sendText.getText().toString());
            }
        });

        extraActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the toggle so the panel is not shown underneath
                // it.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (extraAction.getVisibility() == View.GONE) {
                    extraAction.setVisibility(View.VISIBLE);
                } else {
                    extraAction.setVisibility(View.GONE);
                }
            }
        });

//图片
        sendImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                if (!sendMessageComplete) {
                    Toast.makeText(getActivity(), "请等待上一条信息发送完成", Toast.LENGTH_SHORT).show();
                    return;
                }
                choosePhoto();
            }
        });

        takePhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (!sendMessageComplete) {
                    Toast.makeText(getActivity(), "请等待上一条信息发送完成", Toast.LENGTH_SHORT).show();
                    return;
                }
                takePhoto();
            }
        });

        inquiryFormBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sendMessageComplete) {
                    Toast.makeText(getActivity(), "请等待上一条信息发送完成", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Launched with request code 0; the chosen form comes back with result code
                // INQUIRY_LIST_BEFORE_SEND_CONFIRM and sendInquiryForm sends it.
                Intent intent = new Intent(getActivity(), InquiryListBeforeSendActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        teamConsultationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sendMessageComplete) {
                    Toast.makeText(getActivity(), "请等待上一条信息发送完成", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent i = new Intent(getActivity(), TeamConsultationActivity.class);
                startActivityForResult(i, 0);
            }
        });
        transferConsultationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sendMessageComplete) {
                    Toast.makeText(getActivity(), "请等待上一条信息发送完成", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent i = new Intent(getActivity(), TransferConsultationActivity.class);
                i.putExtra("CLINIC_ID", clinicId);
                startActivityForResult(i, 0);
            }
        });
        quickReplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sendMessageComplete) {
                    Toast.makeText(getActivity(), "请等待上一条信息发送完成", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent i = new Intent(getActivity(), QuickReplyActivity.class);
                // The reply comes back in the REPLY_TEXT extra with result code
                // QUICK_REPLY_ACTIVITY, and onActivityResult sends it as a normal text message.
                i.putExtra("REQUEST_CODE", CHAT_FRAGMENT);
                startActivityForResult(i, 0);
            }
        });

        swapVoiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // Voice mode hides the text area and the extra panel and clears focus so the
                // keyboard stays closed. The text button below reverses this and requests focus
                // instead.
                sendTextArea.setVisibility(View.GONE);
                extraAction.setVisibility(View.GONE);
                sendText.clearFocus();
                sendVoiceArea.setVisibility(View.VISIBLE);
            }
        });
        swapTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                sendTextArea.setVisibility(View.VISIBLE);
                extraAction.setVisibility(View.GONE);
                sendText.requestFocus();
                sendVoiceArea.setVisibility(View.GONE);
            }
        });

        sendVoiceBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                // Checked on every touch action, so while a send is pending neither the press nor
                // the release reaches the recording code.
                if (!sendMessageComplete) {
                    Toast.makeText(getActivity(), "请等待上一条信息发送完成", Toast.LENGTH_SHORT).show();
                    return false;
                }
                // A press builds a VOICE message whose body points at a new .amr file named by the
                // press time in milliseconds, then starts recording into it. The ACTION_UP branch
                // below handles the release.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    try {

                        /***** 这部分代码主要生成语音消息体 *******/
                        voiceStartTime = System.currentTimeMillis();
                        voiceMsg = ECMessage.createECMessage(ECMessage.Type.VOICE);
                        voiceMsg.setTo(IMUtil.sendAccount);

                        // 语音消息体
                        voiceMsg.setUserData("msgExt://amr");
                        String mFileName = voiceStartTime + ".amr";
                        // The file goes under localVoicePath with an explicit "/" separator. The
                        // body starts with duration 0 and gets the measured seconds just before it
                        // is sent.
                        String mFilePath = GlobalApp.localVoicePath + "/" + mFileName;
                        File mRecordFile = new File(mFilePath);
                        int duration = 0;
                        ECVoiceMessageBody msgBody = new ECVoiceMessageBody(mRecordFile, duration);
                        voiceMsg.setBody(msgBody);

                        /***** 开始录制语音 *******/
                        ECDevice.getECChatManager().startVoiceRecording(voiceMsg, new ECChatManager.OnRecordTimeoutListener() {
                            // When the SDK reports that the recording limit is reached, this
                            // callback sends and renders the message itself, repeating the steps
                            // of the normal stop path below.
                            @Override
                            public void onRecordingTimeOut(long time) {

                                /***** 回调函数表明时间超过限定，此时可以将语音发送出去 *******/

                                // 录音超时结束录音并发送语音
                                ECVoiceMessageBody msgBody = (ECVoiceMessageBody) voiceMsg.getBody();
                                // Duration is the whole number of seconds between the stored press
                                // and release times, truncated by integer division.
                                msgBody.setDuration((int) ((voiceEndTime - voiceStartTime) / 1000));
                                voiceMsg.setBody(msgBody);
                                ECChatManager manager = ECDevice.getECChatManager();
                                //发送消息，获取消息发送状态
                                sendMessageStart();
                                manager.sendMessage(voiceMsg, new ECChatManager.OnSendMessageListener() {

                                    @Override
                                    public void onSendMessageComplete(ECError error, ECMessage message) {
                                        if (message != null) {
                                            handleMessage(message);
                                        }
                                    }

                                    @Override
                                    public void onProgress(String msgId, int totalByte, int progressByte) {
                                    }
                                });
                                // The bubble is built after sendMessage returns and kept in
                                // sendLinearLayout, which handleMessage reads to hide its status
                                // view. The label shows the seconds followed by two apostrophes,
                                // e.g. 4''.
                                sendLinearLayout = (LinearLayout) View.inflate(getActivity(), R.layout.message_voice, null);
                                TextView temp = (TextView) sendLinearLayout.findViewById(R.id.message_voice);
                                temp.setText(((ECVoiceMessageBody) voiceMsg.getBody()).getDuration() + "''");
                                temp.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        String voicePath = ((ECVoiceMessageBody) voiceMsg.getBody()).getLocalUrl();
                                        playLocalVoice(voicePath);
                                    }
                                });
                                addMEssageView(voiceMsg.getDirection() == ECMessage.Direction.SEND);
                            }

                            @Override
                            public void onRecordingAmplitude(double amplitude) {
                            }
                        });


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // On release, a press shorter than 1000 ms is stopped and dropped without sending.
                // Otherwise recording stops, and the completion callback sends and renders the
                // message.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    ECChatManager manager = ECDevice.getECChatManager();
                    voiceEndTime = System.currentTimeMillis();

                    // E.g. a release 800 ms after the press gives 800 < 1000, so recording stops,
                    // a toast is shown and voiceMsg is never sent.
                    if (voiceEndTime - voiceStartTime < 1 * 1000) {
                        //语音录制时长过短
                        Toast.makeText(getActivity(), "说话时间太短", Toast.LENGTH_SHORT).show();
                        manager.stopVoiceRecording(new ECChatManager.OnStopVoiceRecordingListener() {
                            @Override
                            public void onRecordingComplete() {
                            }
                        });
                        return false;
                    }
                    //语音录制结束
                    manager.stopVoiceRecording(new ECChatManager.OnStopVoiceRecordingListener() {
                        @Override
                        public void onRecordingComplete() {

                            /***** 这部分代码主要发送语音消息 *******/
                            //语音录制回调
                            final ECVoiceMessageBody msgBody;
                            msgBody = (ECVoiceMessageBody) voiceMsg.getBody();
                            // E.g. 3750 ms between press and release becomes 3750 / 1000 = 3
                            // seconds, shown as 3''.
                            msgBody.setDuration((int) ((voiceEndTime - voiceStartTime) / 1000));
                            voiceMsg.setBody(msgBody);
                            ECChatManager manager = ECDevice.getECChatManager();
                            //发送消息
                            sendMessageStart();
                            manager.sendMessage(voiceMsg, new ECChatManager.OnSendMessageListener() {
                                @Override
                                public void onSendMessageComplete(ECError error, ECMessage message) {
                                    if (message != null) {
                                        handleMessage(message);
                                    }
                                }

                                @Override
                                public void onProgress(String msgId, int totalByte, int progressByte) {
                                }
                            });
                            sendLinearLayout = (LinearLayout) View.inflate(getActivity(), R.layout.message_voice, null);
                            TextView temp = (TextView) sendLinearLayout.findViewById(R.id.message_voice);
                            temp.setText(((ECVoiceMessageBody) voiceMsg.getBody()).getDuration() + "''");
                            temp.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String voicePath = ((ECVoiceMessageBody) voiceMsg.getBody()).getLocalUrl();
                                    playLocalVoice(voicePath);
                                }
                            });
                            addMEssageView(voiceMsg.getDirection() == ECMessage.Direction.SEND);
                        }
                    });
                }
                // Returning false leaves the event to the Button's own touch handling. Because a
                // clickable Button accepts ACTION_DOWN, the matching ACTION_UP still reaches this
                // listener.
                return false;
            }
        });


        voiceCallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendVoiceCall();
            }
        });

        endBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                endClinic();
            }
        });
        newGroupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createGroup();
            }
        });
        inviteMemberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inviteMember();
            }
        });
        cutInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cutIn();
            }
        });

        // The screen starts with the second status panel visible and the others hidden.
        setPatientStatus(2);

        // Replayed only after all views exist, because handleMessage inflates bubbles and adds
        // them to mLinearLayout.
        if (offlineMessage != null) {
            for (ECMessage message : offlineMessage) {
                handleMessage(message);
            }
        }


        LoadingUtil.closeDialog(loading);
        return rootView;
    }

    public static ChatFragment getInstance() {
        return instance;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     * Worker threads in handleMessage use it to hand finished received bubbles back; each msg.obj
     * is a LinearLayout that goes through receiveLinearLayout to addMEssageView(false).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            receiveLinearLayout = (LinearLayout) msg.obj;
            addMEssageView(false);
        }
    };

    /**
     * Creates a new MediaPlayer on each tap and prepares it synchronously from the local path; a
     * missing or unreadable file only prints the exception.
     */
    private void playLocalVoice(String path) {
        try {

            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void choosePhoto() {
        // Opens a picker for any image type. The chosen URI returns under REQUEST_CODE_PICK_IMAGE
        // and is turned into a file path before sending.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    void takePhoto() {
        //判断内存卡是否存在
        boolean sdCardExit = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // Without mounted external storage no capture is started and only a toast is shown.
        if (sdCardExit) {
            try {
                // Each camera is opened and released at once. A failure such as an absent camera
                // is printed, and the capture still goes ahead.
                Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT).release();
                Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK).release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            //保存的图片清晰度为高
            getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            //创建临时文件
            String strDate = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
            // The timestamp is appended to localAlbumPath with no separator, unlike the voice
            // path, which inserts "/". Any existing file of that name is deleted and recreated
            // empty for the camera to fill.
            takePhotoPath = GlobalApp.localAlbumPath + strDate + ".jpg";
            File tempFile = new File(takePhotoPath);
            try {
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                tempFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With EXTRA_OUTPUT set, the camera app writes the picture to this file URI, so
            // onActivityResult reads takePhotoPath rather than the returned Intent.
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            startActivityForResult(getImageByCamera, CROP_PHOTO);
        } else {
            Toast.makeText(getActivity(), "内存卡不存在", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * These two calls bracket every send: start just before sendMessage, and end only from
     * handleMessage when an outgoing message comes back.
     */
    void sendMessageStart() {
        sendMessageComplete = false;
    }

    void sendMessageEnd() {
        sendMessageComplete = true;
    }

    /**
     * A sent bubble is taken from sendLinearLayout, loses its left icon and aligns to the end. A
     * received bubble is taken from receiveLinearLayout, loses its right icon and status view,
     * aligns to the start, and the field is cleared after insertion. The matching field must hold
     * an inflated bubble before the call.
     */
    private void addMEssageView(boolean isSend) {

        if (isSend) {
            sendLinearLayout.findViewById(R.id.icon_left).setVisibility(View.GONE);
            sendLinearLayout.setGravity(Gravity.END);
            mLinearLayout.addView(sendLinearLayout);
        } else {
            receiveLinearLayout.findViewById(R.id.icon_right).setVisibility(View.GONE);
            receiveLinearLayout.findViewById(R.id.status).setVisibility(View.GONE);
            receiveLinearLayout.setGravity(Gravity.START);
            mLinearLayout.addView(receiveLinearLayout);
            receiveLinearLayout = null;
        }
        // Delayed so the scroll runs after the newly added child has been measured, landing on the
        // real bottom.
        mScrollView.postDelayed(new Runnable() {
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 100);
    }


    /**
     * Call id returned by makeCall; it is written into the input field and passed to
     * VoIPCallActivity.
     */
    private String mCurrentCallId;

    public void sendVoiceCall() {
        new Thread(() -> {
            // 拨打语音电话
            mCurrentCallId = ECDevice.getECVoIPCallManager().makeCall(ECVoIPCallManager.CallType.VOICE, IMUtil.sendAccount);

            sendText.setText(mCurrentCallId);
            // The extras tell the call screen that this is an outgoing voice call with this id,
            // placed by the local IMUtil.account.
            Intent intent = new Intent(getActivity(), VoIPCallActivity.class);
            intent.putExtra("com.raltafen.yunhis_patient.VoIP_OUTGOING_CALL", true);
            intent.putExtra("com.ccp.phone.call_type", ECVoIPCallManager.CallType.VOICE);
            intent.putExtra("com.ccp.phone.callId", mCurrentCallId);
            intent.putExtra("com.ccp.phone.caller", IMUtil.account);
            startActivity(intent);

        }).run();
    }

    public void sendInquiryForm(Intent intent) {
        try {
            String imagePath = GlobalApp.inquiryLocalPath;
            InquiryForm inquiryForm = (InquiryForm) intent.getSerializableExtra(INQUIRY_FORM);
            ECMessage msg = ECMessage.createECMessage(ECMessage.Type.RICH_TEXT);
            msg.setTo(IMUtil.sendAccount);
            ECPreviewMessageBody msgBody = new ECPreviewMessageBody();
            msgBody.setTitle(inquiryForm.getTitle());
            msgBody.setDescContent("missing");
            msgBody.setLocalUrl(imagePath);
            msgBody.setUrl("sheet://" + inquiryForm.getId());
            msgBody.setRemoteUrl("");
            msg.setBody(msgBody);
            ECChatManager manager = ECDevice.getECChatManager();

            sendMessageStart();
            manager.sendMessage(msg, new ECChatManager.OnSendMessageListener() {
                @Override
                public void onSendMessageComplete(ECError error, ECMessage message) {
                    if (message != null) {
                        handleMessage(message);
                    }
                }

                @Override
                public void onProgress(String msgId, int totalByte, int progressByte) {
                }
            });

            sendLinearLayout = (LinearLayout) View.inflate(getActivity(), R.layout.message_rich_text, null);
            ImageView tempImg = (ImageView) sendLinearLayout.findViewById(R.id.message_image);
            if (((ECPreviewMessageBody) msg.getBody()).getUrl().contains("sheet://")) {
                tempImg.setImageBitmap(FileCacheUtil.loadAssetsBitmap(getActivity(), "select_background.png"));
            } else {
                Bitmap bitmap = FileCacheUtil.loadBitmap(imagePath);
                tempImg.setImageBitmap(bitmap);
            }
            TextView tempTitle = (TextView) sendLinearLayout.findViewById(R.id.message_title);
            tempTitle.setText(((ECPreviewMessageBody) msg.getBody()).getTitle());
            TextView tempBrief = (TextView) sendLinearLayout.findViewById(R.id.message_brief);
            tempBrief.setText(((ECPreviewMessageBody) msg.getBody()).getDescContent());
            // Tapping the bubble opens WebActivity with the preview URL.
            sendLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("url", ((ECPreviewMessageBody) msg.getBody()).getUrl());
                    startActivity(intent);

                }
            });
            addMEssageView(true);

            // The server post starts right after the message goes to the chat manager and the
            // bubble is shown; it does not wait for the send callback.
            postEmrSheet(inquiryForm);

        } catch (Exception e) {
            Log.e("ECSDK_Demo", "send message fail , e=" + e.getMessage());
        }
    }

    /**
     * Sets the clinic id, the doctor id from GlobalApp and sheet type 100 on the given form, wraps
     * it as {"req": form} and converts that through Gson into a JSONObject. It then queues a
     * Volley JsonObjectRequest, which uses POST because a body is supplied. The response is only
     * checked for status 200, and failures are printed.
     */
    public void postEmrSheet(InquiryForm inquiryForm) {
        try {
            inquiryForm.setClinic_Id(clinicId);
            inquiryForm.setDoc_Id(GlobalApp.getUserId_2());
            inquiryForm.setSheet_Type(100);
            Map<String, Object> params = new HashMap<>();
            params.put("req", inquiryForm);
            JSONObject object = new JSONObject(new Gson().toJson(params));
            // The URL puts clinicId in a path segment, so a null clinicId becomes the text null
            // there.
            String url = "http://www.clinic-server.example:8084/api/clinic/" + clinicId + "/sheet/post.json";

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getInt("status") == 200) {
                                    JSONObject object = response.getJSONObject("object");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });
            GlobalApp.addRequest(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a local image file as an IMAGE message named by the current milliseconds with a jpg
     * extension, then shows a thumbnail bubble. A path that does not exist returns without sending
     * or touching the gate. A null path throws inside new File, and the catch logs it.
     */
    public void sendImage(String imagePath) {
        try {
            File mScreenShotFile = new File(imagePath);
            if (!mScreenShotFile.exists()) {
                return;
            }
            final ECMessage msg = ECMessage.createECMessage(ECMessage.Type.IMAGE);
            ECImageMessageBody msgBody = new ECImageMessageBody();
            msgBody.setFileName("" + System.currentTimeMillis());
            msgBody.setFileExt("jpg");
            msgBody.setLocalUrl(mScreenShotFile.getPath());
            msg.setTo(IMUtil.sendAccount);
            msg.setBody(msgBody);
            ECChatManager manager = ECDevice.getECChatManager();
            // The gate closes only after the file check, so an early return leaves sending open.
            sendMessageStart();
            manager.sendMessage(msg, new ECChatManager.OnSendMessageListener() {
                @Override
                public void onSendMessageComplete(ECError error, ECMessage message) {
                    if (message != null) {
                        handleMessage(message);
                    }
                }

                @Override
                public void onProgress(String msgId, int totalByte, int progressByte) {
                }
            });


            BitmapFactory.Options options = FileCacheUtil.decodeBitmapHeader(imagePath);
            int screenHeight;
            int screenWidth;
            // The shorter side is fixed at 80 dp in pixels, and the longer side is scaled by the
            // aspect ratio with integer division. If 80 dp is 160 px, a 4000x3000 image becomes
            // 160 high by 4000*160/3000 = 213 wide. A 1080x1920 image becomes 160 wide by
            // 1920*160/1080 = 284 high, and a square image takes the else branch.
            if (options.outWidth > options.outHeight) {
                screenHeight = DensityUtil.dip2px(getActivity(), 80);
                screenWidth = options.outWidth * screenHeight / options.outHeight;
            } else {
                screenWidth = DensityUtil.dip2px(getActivity(), 80);
                screenHeight = options.outHeight * screenWidth / options.outWidth;
            }
            // The bitmap is decoded at a sample size aimed at the bubble size, and the ImageView
            // is then set to exactly those dimensions.
            Bitmap bitmap = FileCacheUtil.decodeSampledBitmapFromPath(imagePath, screenWidth, screenHeight);

            sendLinearLayout = (LinearLayout) View.inflate(getActivity(), R.layout.message_image, null);
            ImageView tempImg = (ImageView) sendLinearLayout.findViewById(R.id.message_image);
            ViewGroup.LayoutParams imgParams = tempImg.getLayoutParams();
            imgParams.width = screenWidth;
            imgParams.height = screenHeight;
            tempImg.setLayoutParams(imgParams);
            tempImg.setImageBitmap(bitmap);
            // Held in a final local so the click handler opens ZoomImageActivity on this bubble's
            // own file even after later sends.
            final String imageLocalPath = ((ECImageMessageBody) msg.getBody()).getLocalUrl();
            tempImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getActivity(), ZoomImageActivity.class);
                    i.putExtra("image_path", imageLocalPath);
                    startActivity(i);
                }
            });
            addMEssageView(true);

        } catch (Exception e) {
            Log.e("ECSDK_Demo", "send message fail , e=" + e.getMessage());
        }
    }

    public void sendText(String text) {
        try {
            // Null or empty text only sets the hint. Text made only of spaces is not empty and is
            // sent.
            if (text == null || text.equals("")) {
                sendText.setHint("不能发送空白信息");
                return;
            }
            sendText.setHint("");
            sendMsgText = text;
            sendText.setText("");
            ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
            msg.setTo(IMUtil.sendAccount);
            ECTextMessageBody msgBody = new ECTextMessageBody(sendMsgText);
            msg.setBody(msgBody);
            ECChatManager manager = ECDevice.getECChatManager();

            sendMessageStart();
            manager.sendMessage(msg, new ECChatManager.OnSendMessageListener() {

                @Override
                public void onSendMessageComplete(ECError error, ECMessage message) {
                    // 处理发送消息回执
                    if (message != null) {

                        handleMessage(message);
                    }
                }

                @Override
                public void onProgress(String msgId, int totalByte, int progressByte) {
                }
            });
            sendLinearLayout = (LinearLayout) View.inflate(getActivity(), R.layout.message_text, null);
            TextView tv = (TextView) sendLinearLayout.findViewById(R.id.message_text);
            tv.setText(((ECTextMessageBody) msg.getBody()).getMessage());
            // The bubble's side follows the new message's direction, and it shows the same string
            // that was sent.
            addMEssageView(msg.getDirection() == ECMessage.Direction.SEND);
        } catch (Exception e) {
            Log.e("ECSDK_Demo", "send message fail , e=" + e.getMessage());
        }
    }

    /**
     * Dialog created on demand by endClinic. Every response, error and exception path closes it
     * and sets it back to null, so the next call builds a new one.
     */
    Dialog loading;

    public void endClinic() {
        if (loading == null) loading = LoadingUtil.createLoadingDialog(getActivity(), null);
        try {

            Status status = new Status();
            status.setStatus("finish");
            status.setDocId(GlobalApp.getUserId_2());
            status.setClinicId(clinicId);
            status.setPatId(this.userId);
            // The request body is the device info map from GlobalApp, with the finish status added
            // under "req".
            Map<String, Object> params = GlobalApp.getDeviceInfo();
            params.put("req", status);


            JSONObject object = new JSONObject(new Gson().toJson(params));

            // The endpoint is the same for every clinic; the clinic id travels only inside the
            // Status body.
            String url = "http://www.clinic-server.example:8084/" + "/api/clinic/update/.json";
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            try {
                                int code = response.getInt("status");
                                if (code == 200) {
                                    JSONObject object = response.getJSONObject("object");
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
            GlobalApp.addRequest(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    /**
     * Creates a temporary group that needs join approval. The name carries the current
     * milliseconds, so repeated taps give different names. Success returns quietly, and any other
     * error code is logged.
     */
    public void createGroup() {
        ECGroup group = new ECGroup();
        // 设置群组名称
        group.setName("会诊群组" + System.currentTimeMillis());
        // 设置群组公告
        group.setDeclare("欢迎体验云通讯群组功能");
        // 设置群组类型
        group.setScope(ECGroup.Scope.TEMP);
        // 群验证权限
        group.setPermission(ECGroup.Permission.NEED_AUTH);
        group.setIsDiscuss(false);
        //创建群组
        ECDevice.getECGroupManager().createGroup(group, new ECGroupManager.OnCreateGroupListener() {
            @Override
            public void onCreateGroupComplete(ECError error, ECGroup groupInfo) {
                // Error code 200 is treated as success.
                if (error.errorCode == 200) {
                    return;
                }
                // 失败返回错误码errorCode
                Log.e("ECSDK_Demo", "create group fail , errorCode=" + error.errorCode);
            }
        });
    }

    /**
     * Invites the fixed phone list into groupId using FORCE_PULL mode; the invitation text joins
     * the current user's name with that list. On code 200 a toast lists failPhone from the
     * callback, and other codes are logged.
     */
    public void inviteMember() {
        String[] phone = {"13900000000", "112"};
        String text = GlobalApp.getUser_2().getName() + "邀请" + Arrays.toString(phone) + "加入群组";
        ECGroupManager.InvitationMode mode = ECGroupManager.InvitationMode.FORCE_PULL;
        //邀请加入群组
        ECDevice.getECGroupManager().inviteJoinGroup(groupId, text,
                phone, mode, new ECGroupManager.OnInviteJoinGroupListener() {
                    @Override
                    public void onInviteJoinGroupComplete(ECError error, String groupId, String[] failPhone) {
                        if (error.errorCode == 200) {
                            Toast.makeText(getActivity(), "邀请加入群组成功，请等待" + Arrays.toString(failPhone) + "验证", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // 失败返回错误码errorCode
                        Log.e("ECSDK_Demo", "invite join group fail , errorCode=" + error.errorCode);
                    }
                });
    }

    /**
     * Opens CutInActivity for the current patient and clinic without waiting for a result.
     */
    public void cutIn() {
        Intent intent = new Intent(getActivity(), CutInActivity.class);
        intent.putExtra(CutInActivity.PATIENT_ID, userId);
        intent.putExtra(CutInActivity.CLINIC_ID, clinicId);
        startActivity(intent);
    }

    /**
     * Two separate switches run here. The first acts on the request code for camera and gallery
     * results; the second acts on the custom result codes of helper activities launched with
     * request code 0. RESULT_OK (-1) from the camera or gallery matches neither custom code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case CROP_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        sendImage(takePhotoPath);
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "程序崩溃", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.i("tag", "失败");
                }
                break;
            case REQUEST_CODE_PICK_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // The content URI from the picker is turned into a file path before
                        // sending; a null data Intent ends in this catch with a toast.
                        Uri uri = data.getData();
                        String image_Path = RealPathFromUriUtils.getRealPathFromUri(getActivity(), uri);
                        sendImage(image_Path);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("tag", e.getMessage());
                        Toast.makeText(getActivity(), "程序崩溃", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.i(TAG, "失败");
                }
                break;
            default:
                break;
        }

        // These custom codes need a non-null data Intent. INQUIRY_LIST_BEFORE_SEND_CANCEL and any
        // other code pass through with nothing sent.
        switch (resultCode) {
            case INQUIRY_LIST_BEFORE_SEND_CONFIRM:
                sendInquiryForm(data);
                break;
            case QUICK_REPLY_ACTIVITY:
                String replyText = data.getStringExtra("REPLY_TEXT");
                sendText(replyText);
                break;

        }


    }

    /**
     * Receives both send callbacks and incoming messages. For an outgoing message it reopens the
     * send gate and hides the status view of the bubble in sendLinearLayout. For an incoming one
     * it builds a bubble by type: text right away on the calling thread, and image, voice and rich
     * text on new worker threads that pass the finished layout to the Handler. Other types are
     * ignored.
     */
    public void handleMessage(final ECMessage message) {
        if (message.getDirection() == ECMessage.Direction.SEND) {
            sendMessageEnd();
            // Relies on sendLinearLayout holding this message's bubble, since only one send is
            // allowed in flight.
            sendLinearLayout.findViewById(R.id.status).setVisibility(View.INVISIBLE);
        } else {
            try {
                switch (message.getType()) {
                    case TXT:
                        // Text bubbles go straight through the receiveLinearLayout field and
                        // addMEssageView, so this path relies on being called on the main thread.
                        receiveLinearLayout = (LinearLayout) View.inflate(getActivity(), R.layout.message_text, null);
                        TextView tv = (TextView) receiveLinearLayout.findViewById(R.id.message_text);
                        tv.setText(((ECTextMessageBody) message.getBody()).getMessage());
                        addMEssageView(message.getDirection() == ECMessage.Direction.SEND);
                        break;
                    case IMAGE:
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The downloaded bitmap is used only to decide when to stop
                                // retrying; saveBitmap is then given the remote URL and a
                                // millisecond name under localImagePath.
                                String imageRemotePath = ((ECImageMessageBody) message.getBody()).getRemoteUrl();
                                String imageName = "" + System.currentTimeMillis();
                                Bitmap bitmap = FileCacheUtil.GetImageInputStream(imageRemotePath);
                                // 下载失败时每秒重试
                                while (bitmap == null) {
                                    try {
                                        Thread.sleep(1000);
                                        bitmap = FileCacheUtil.GetImageInputStream(imageRemotePath);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                final String imageLocalPath = FileCacheUtil.saveBitmap(imageRemotePath, imageName, GlobalApp.localImagePath, true);
                                BitmapFactory.Options options = FileCacheUtil.decodeBitmapHeader(imageLocalPath);
                                int screenHeight;
                                int screenWidth;
                                // Uses the same sizing rule as sendImage: 80 dp on the shorter
                                // side, and the longer side scaled by the aspect ratio.
                                if (options.outWidth > options.outHeight) {
                                    screenHeight = DensityUtil.dip2px(getActivity(), 80);
                                    screenWidth = options.outWidth * screenHeight / options.outHeight;
                                } else {
                                    screenWidth = DensityUtil.dip2px(getActivity(), 80);
                                    screenHeight = options.outHeight * screenWidth / options.outWidth;
                                }
                                Bitmap bitmap1 = FileCacheUtil.decodeSampledBitmapFromPath(imageLocalPath, screenWidth, screenHeight);

                                // A local variable, not the field, so each download keeps its own
                                // layout until the Handler stores it in the field on the main
                                // thread.
                                LinearLayout receiveLinearLayout = (LinearLayout) View.inflate(getActivity(), R.layout.message_image, null);
                                ImageView tempImg = (ImageView) receiveLinearLayout.findViewById(R.id.message_image);
                                ViewGroup.LayoutParams imgParams = tempImg.getLayoutParams();
                                imgParams.width = screenWidth;
                                imgParams.height = screenHeight;
                                tempImg.setLayoutParams(imgParams);
                                tempImg.setImageBitmap(bitmap1);
                                tempImg.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent i = new Intent(getActivity(), ZoomImageActivity.class);
                                        i.putExtra("image_path", imageLocalPath);
                                        startActivity(i);
                                    }
                                });
                                // obtainMessage with what 0 carries the layout as obj, and the
                                // Handler adds it as a received bubble.
                                handler.sendMessage(handler.obtainMessage(0, receiveLinearLayout));
                            }
                        }).start();

                        break;
                    case VOICE:
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The remote voice file is saved into localVoicePath before the
                                // bubble is built, so a tap plays the local copy. The label uses
                                // the duration carried in the message body.
                                String voiceLocalPath = FileCacheUtil.saveVoice(((ECVoiceMessageBody) message.getBody()).getRemoteUrl(), GlobalApp.localVoicePath);
                                LinearLayout receiveLinearLayout = (LinearLayout) View.inflate(getActivity(), R.layout.message_voice, null);
                                TextView temp = (TextView) receiveLinearLayout.findViewById(R.id.message_voice);
                                temp.setText(((ECVoiceMessageBody) message.getBody()).getDuration() + "''");
                                temp.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        playLocalVoice(voiceLocalPath);
                                    }
                                });
                                handler.sendMessage(handler.obtainMessage(0, receiveLinearLayout));
                            }
                        }).start();

                        break;
                    case RICH_TEXT:
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmap;
                                // Inquiry-sheet previews use the bundled asset. Any other preview
                                // downloads its image, retrying once per second until a bitmap
                                // comes back, and scales it to 50 dp on the shorter side instead
                                // of the 80 dp used for images.
                                if (((ECPreviewMessageBody) message.getBody()).getUrl().contains("sheet://")) {
                                    bitmap = FileCacheUtil.loadAssetsBitmap(getActivity(), "select_background.png");
                                } else {
                                    String imageRemotePath = ((ECPreviewMessageBody) message.getBody()).getRemoteUrl();
                                    String imageName = "" + System.currentTimeMillis();
                                    Bitmap bitmap1 = FileCacheUtil.GetImageInputStream(imageRemotePath);

                                    while (bitmap1 == null) {
                                        try {
                                            Thread.sleep(1000);
                                            bitmap1 = FileCacheUtil.GetImageInputStream(imageRemotePath);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    String imageLocalPath = FileCacheUtil.saveBitmap(imageRemotePath, imageName, GlobalApp.localImagePath, true);
                                    BitmapFactory.Options options = FileCacheUtil.decodeBitmapHeader(imageLocalPath);
                                    int screenHeight;
                                    int screenWidth;
                                    // E.g. if 50 dp is 100 px, a 1200x800 image becomes 100 high
                                    // by 1200*100/800 = 150 wide.
                                    if (options.outWidth > options.outHeight) {
                                        screenHeight = DensityUtil.dip2px(getActivity(), 50);
                                        screenWidth = options.outWidth * screenHeight / options.outHeight;
                                    } else {
                                        screenWidth = DensityUtil.dip2px(getActivity(), 50);
                                        screenHeight = options.outHeight * screenWidth / options.outWidth;
                                    }
                                    bitmap = FileCacheUtil.decodeSampledBitmapFromPath(imageLocalPath, screenWidth, screenHeight);
                                }

                                LinearLayout receiveLinearLayout = (LinearLayout) View.inflate(getActivity(), R.layout.message_rich_text, null);
                                ImageView tempImg = (ImageView) receiveLinearLayout.findViewById(R.id.message_image);
                                tempImg.setImageBitmap(bitmap);
                                TextView tempTitle = (TextView) receiveLinearLayout.findViewById(R.id.message_title);
                                tempTitle.setText(((ECPreviewMessageBody) message.getBody()).getTitle());
                                TextView tempBrief = (TextView) receiveLinearLayout.findViewById(R.id.message_brief);
                                tempBrief.setText(((ECPreviewMessageBody) message.getBody()).getDescContent());
                                receiveLinearLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent i = new Intent(getActivity(), WebActivity.class);
                                        i.putExtra("url", ((ECPreviewMessageBody) message.getBody()).getUrl());
                                        startActivity(i);
                                    }
                                });
                                handler.sendMessage(handler.obtainMessage(0, receiveLinearLayout));
                            }
                        }).start();


                        break;
                }
            } catch (Exception e) {
                // A body whose class does not match the declared type throws ClassCastException,
                // which is printed here. Failures inside the worker threads are not caught by this
                // block.
                e.printStackTrace();
            }
        }
    }

    /**
     * Afterwards getInstance returns null and IMUtil.sendAccount no longer holds this peer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        IMUtil.sendAccount = "";
    }

    private int patientStatus;

    /**
     * Shows only the panel whose 1-based index equals status and hides the others, so a value
     * outside 1 to 6 hides all six. Works only after onCreateView has filled patientNotification.
     */
    public void setPatientStatus(int status) {
        this.patientStatus = status;

        for (int i = 1; i <= 6; i++) {
            if (i == patientStatus) {
                patientNotification.get(i - 1).setVisibility(View.VISIBLE);
            } else {
                patientNotification.get(i - 1).setVisibility(View.GONE);
            }
        }
    }
}
