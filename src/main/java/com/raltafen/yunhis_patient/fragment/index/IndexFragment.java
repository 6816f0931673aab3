/*
 * Builds the patient app's home screen. The first time its view is created, it binds every widget,
 * registers itself as the click listener and posts one request; the reply is parsed with Gson into
 * the section fields. initViewPager then builds the two image banners, the three doctor tabs and
 * the article carousel, and initIndex fills the department, disease, drug and lesson slots. Both
 * read only those fields, so they must run after the fields are set. Clicks open detail activities
 * carrying the tapped item, or switch the host IndexActivity to tab 2 and pass a query to
 * DoctorFragment.
 */
package com.raltafen.yunhis_patient.fragment.index;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.index.BannerDetailActivity;
import com.raltafen.yunhis_patient.activity.index.DrugActivity;
import com.raltafen.yunhis_patient.activity.index.DrugDetailActivity;
import com.raltafen.yunhis_patient.activity.index.IndexActivity;
import com.raltafen.yunhis_patient.activity.index.IndexArticleActivity;
import com.raltafen.yunhis_patient.activity.index.LessonActivity;
import com.raltafen.yunhis_patient.activity.index.LessonDetailActivity;
import com.raltafen.yunhis_patient.activity.index.MyMessageActivity;
import com.raltafen.yunhis_patient.activity.index.RecruitActivity;
import com.raltafen.yunhis_patient.activity.index.ScannerActivity;
import com.raltafen.yunhis_patient.activity.index.SpecialActivity;
import com.raltafen.yunhis_patient.activity.index.VolunteerActivity;
import com.raltafen.yunhis_patient.adapter.ViewPagerAdapter;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Banner;
import com.raltafen.yunhis_patient.bo.IndexArticle;
import com.raltafen.yunhis_patient.bo.IndexDept;
import com.raltafen.yunhis_patient.bo.IndexDisease;
import com.raltafen.yunhis_patient.bo.IndexDoctor;
import com.raltafen.yunhis_patient.bo.IndexDrugs;
import com.raltafen.yunhis_patient.bo.IndexLessons;
import com.raltafen.yunhis_patient.util.DensityUtil;
import com.raltafen.yunhis_patient.util.LaunchUtil;
import com.raltafen.yunhis_patient.util.NetworkUtil;
import com.raltafen.yunhis_patient.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvovex.bgabanner.BGABanner;
import com.syvovex.loading.LoadingUtil;
import com.syvovex.viewpagerwithindicator.InfiniteAdapter;
import com.syvovex.viewpagerwithindicator.ViewPagerWithIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页
 */
public class IndexFragment extends Fragment implements View.OnClickListener {
    /**
     * Pagers 1 and 2 are given CustomAdapter banner adapters, pager 3 holds one page per doctor
     * tab and is linked to mTabLayout, and pager 4 auto-plays the article titles through
     * ArticleAdapter.
     */
    ViewPagerWithIndicator mViewPager_1;
    ViewPagerWithIndicator mViewPager_2;
    ViewPager mViewPager_3;
    ViewPagerWithIndicator mViewPager_4;
    TabLayout mTabLayout;

    /**
     * Six department labels. initIndex fills them from deptNav, and a click on dept_i reads the
     * label's current text back as the department to search for.
     */
    TextView dept_text_0;
    TextView dept_text_1;
    TextView dept_text_2;
    TextView dept_text_3;
    TextView dept_text_4;
    TextView dept_text_5;

    /**
     * Six disease labels, filled from disease by initIndex. A click on disease_i sends the label's
     * current text to goSearchByName.
     */
    TextView disease_text_0;
    TextView disease_text_1;
    TextView disease_text_2;
    TextView disease_text_3;
    TextView disease_text_4;
    TextView disease_text_5;

    /**
     * Drug thumbnails. initIndex loads each one only when its drug's image passes
     * NetworkUtil.isImagesTrue; otherwise the view keeps whatever the layout gave it.
     */
    ImageView drug_image_0;
    ImageView drug_image_1;
    ImageView drug_image_2;
    ImageView drug_image_3;

    /**
     * Drug names, set from drug.getDrug0() to getDrug3() in the same slot order as the images and
     * the drug_0 to drug_3 containers.
     */
    TextView drug_text_0;
    TextView drug_text_1;
    TextView drug_text_2;
    TextView drug_text_3;

    /**
     * Lesson thumbnails, loaded under the same isImagesTrue rule as the drug images.
     */
    ImageView course_image_0;
    ImageView course_image_1;
    ImageView course_image_2;
    ImageView course_image_3;

    /**
     * Lesson titles for slots 0 to 3. They match course_0 to course_3, which open the lesson with
     * the same index.
     */
    TextView course_text_0;
    TextView course_text_1;
    TextView course_text_2;
    TextView course_text_3;

    /**
     * Pressing Enter here runs goSearchByName with the typed text, the same path that a disease
     * label click takes.
     */
    EditText searchBar;
    LinearLayout mallBtn;
    LinearLayout workBtn;
    LinearLayout scanBtn;
    LinearLayout diseaseBtn;
    LinearLayout drugBtn;
    LinearLayout lessonBtn;
    LinearLayout messageBtn;
    LinearLayout advisoryBtn;

    /**
     * Clickable department cells. The first six map to dept_text_0 to dept_text_5 by index, and
     * dept_more switches to tab 2 without a department filter.
     */
    LinearLayout dept_0;
    LinearLayout dept_1;
    LinearLayout dept_2;
    LinearLayout dept_3;
    LinearLayout dept_4;
    LinearLayout dept_5;
    LinearLayout dept_more;

    LinearLayout disease_0;
    LinearLayout disease_1;
    LinearLayout disease_2;
    LinearLayout disease_3;
    LinearLayout disease_4;
    LinearLayout disease_5;

    LinearLayout volunteerBtn;
    LinearLayout recruitBtn;
    LinearLayout specialBtn;
    LinearLayout guideBtn;
    LinearLayout articleBtn;

    RelativeLayout course_0;
    RelativeLayout course_1;
    RelativeLayout course_2;
    RelativeLayout course_3;

    LinearLayout drug_0;
    LinearLayout drug_1;
    LinearLayout drug_2;
    LinearLayout drug_3;

    /**
     * Titles for the three doctor tabs. Index i names tab i and pairs with docTab1, docTab2 or
     * docTab3 in that order, and initViewPager relies on exactly three entries.
     */
    String[] docTabTitles = {"国医大师", "名中医", "热门专家"};

    ViewPagerAdapter viewPagerAdapter_3;
    /**
     * initViewPager appends one BannerFragment per banner to the first two lists and three
     * DoctorBannerFragment pages to the third. Only fragmentList_3 is handed to an adapter
     * (viewPagerAdapter_3).
     */
    ArrayList<Fragment> fragmentList_1 = new ArrayList<>();
    ArrayList<Fragment> fragmentList_2 = new ArrayList<>();
    ArrayList<Fragment> fragmentList_3 = new ArrayList<>();
    CustomAdapter viewPagerAdapter_1;
    CustomAdapter viewPagerAdapter_2;
    ArticleAdapter viewPagerAdapter_4;
    /**
     * Parsed home sections. The getIndex success path reassigns each of these from the matching
     * JSON key before the widgets are filled.
     */
    ArrayList<Banner> banners_1 = new ArrayList<>();
    IndexArticle article = new IndexArticle();
    ArrayList<IndexArticle> articles = new ArrayList<>();
    ArrayList<Banner> banners_2 = new ArrayList<>();
    IndexDept deptNav = new IndexDept();
    ArrayList<IndexDoctor> docTab1 = new ArrayList<>();
    ArrayList<IndexDoctor> docTab2 = new ArrayList<>();
    ArrayList<IndexDoctor> docTab3 = new ArrayList<>();
    IndexDisease disease = new IndexDisease();
    IndexDrugs drug = new IndexDrugs();
    IndexLessons lesson = new IndexLessons();

    /**
     * Found by id at the end of onCreateView's first pass. initViewPager gives each one an adapter
     * and its image and title lists.
     */
    BGABanner bgaBanner_1;
    BGABanner bgaBanner_2;

    /**
     * The "object" member of the last reply whose status was 200. Together with mIsInitView it
     * decides in onCreateView whether to fetch or rebuild from stored fields.
     */
    JSONObject object;

    /**
     * A wrapper Boolean so that null can mean no view has been built yet. It becomes true once the
     * first onCreateView pass finishes.
     */
    Boolean mIsInitView;

    /**
     * Set to this in onCreateView and null before that. The Glide.with calls in this class bind
     * their loads to whatever fragment it points at.
     */
    private static IndexFragment instance;

    /**
     * The inflated root is kept and returned again on later onCreateView calls, so widgets,
     * listeners and loaded data survive the view being requested again.
     */
    View view;

    /**
     * Only constructs the fragment; instance is not set until its view is created.
     */
    public static IndexFragment newInstance() {
        return new IndexFragment();
    }

    /**
     * Returns the fragment whose view was most recently inflated here, or null if none has been.
     */
    public static IndexFragment getInstance(){
        return instance;
    }

    /**
     * Created by getIndex only when null, and set back to null by both the success and error
     * listeners, so each fetch gets its own dialog.
     */
    private Dialog loading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Everything below runs once per fragment object; later calls skip straight to returning
        // the cached view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_index, container, false);
            // Set before any data is bound, because the Glide calls in the banner and adapter code
            // look the fragment up through getInstance().
            instance = this;
            mViewPager_1 = (ViewPagerWithIndicator) view.findViewById(R.id.mViewPager_1);
            mViewPager_2 = (ViewPagerWithIndicator) view.findViewById(R.id.mViewPager_2);
            mViewPager_3 = (ViewPager) view.findViewById(R.id.mViewPager_3);
            mViewPager_4 = (ViewPagerWithIndicator) view.findViewById(R.id.mViewPager_4);
            mTabLayout = (TabLayout) view.findViewById(R.id.mTabLayout);

            dept_text_0 = (TextView) view.findViewById(R.id.dept_text_0);
            dept_text_1 = (TextView) view.findViewById(R.id.dept_text_1);
            dept_text_2 = (TextView) view.findViewById(R.id.dept_text_2);
            dept_text_3 = (TextView) view.findViewById(R.id.dept_text_3);
            dept_text_4 = (TextView) view.findViewById(R.id.dept_text_4);
            dept_text_5 = (TextView) view.findViewById(R.id.dept_text_5);
            disease_text_0 = (TextView) view.findViewById(R.id.disease_text_0);
            disease_text_1 = (TextView) view.findViewById(R.id.disease_text_1);
            disease_text_2 = (TextView) view.findViewById(R.id.disease_text_2);
            disease_text_3 = (TextView) view.findViewById(R.id.disease_text_3);
            disease_text_4 = (TextView) view.findViewById(R.id.disease_text_4);
            disease_text_5 = (TextView) view.findViewById(R.id.disease_text_5);

            drug_image_0 = (ImageView) view.findViewById(R.id.drug_image_0);
            drug_image_1 = (ImageView) view.findViewById(R.id.drug_image_1);
            drug_image_2= (ImageView) view.findViewById(R.id.drug_image_2);
            drug_image_3 = (ImageView) view.findViewById(R.id.drug_image_3);

            drug_text_0 = (TextView) view.findViewById(R.id.drug_text_0);
            drug_text_1 = (TextView) view.findViewById(R.id.drug_text_1);
            drug_text_2 = (TextView) view.findViewById(R.id.drug_text_2);
            drug_text_3 = (TextView) view.findViewById(R.id.drug_text_3);

            course_image_0 = (ImageView) view.findViewById(R.id.course_image_0);
            course_image_1 = (ImageView) view.findViewById(R.id.course_image_1);
            course_image_2 = (ImageView) view.findViewById(R.id.course_image_2);
            course_image_3 = (ImageView) view.findViewById(R.id.course_image_3);

            course_text_0 = (TextView) view.findViewById(R.id.course_text_0);
            course_text_1 = (TextView) view.findViewById(R.id.course_text_1);
            course_text_2 = (TextView) view.findViewById(R.id.course_text_2);
            course_text_3 = (TextView) view.findViewById(R.id.course_text_3);

            // All of these containers share this fragment as their listener; onClick tells them
            // apart by view id.
            dept_0 = (LinearLayout) view.findViewById(R.id.dept_0);
            dept_0.setOnClickListener(this);
            dept_1 = (LinearLayout) view.findViewById(R.id.dept_1);
            dept_1.setOnClickListener(this);
            dept_2 = (LinearLayout) view.findViewById(R.id.dept_2);
            dept_2.setOnClickListener(this);
            dept_3 = (LinearLayout) view.findViewById(R.id.dept_3);
            dept_3.setOnClickListener(this);
            dept_4 = (LinearLayout) view.findViewById(R.id.dept_4);
            dept_4.setOnClickListener(this);
            dept_5 = (LinearLayout) view.findViewById(R.id.dept_5);
            dept_5.setOnClickListener(this);
            dept_more = (LinearLayout) view.findViewById(R.id.dept_more);
            dept_more.setOnClickListener(this);

            disease_0 = (LinearLayout) view.findViewById(R.id.disease_0);
            disease_0.setOnClickListener(this);
            disease_1 = (LinearLayout) view.findViewById(R.id.disease_1);
            disease_1.setOnClickListener(this);
            disease_2 = (LinearLayout) view.findViewById(R.id.disease_2);
            disease_2.setOnClickListener(this);
            disease_3 = (LinearLayout) view.findViewById(R.id.disease_3);
            disease_3.setOnClickListener(this);
            disease_4 = (LinearLayout) view.findViewById(R.id.disease_4);
            disease_4.setOnClickListener(this);
            disease_5 = (LinearLayout) view.findViewById(R.id.disease_5);
            disease_5.setOnClickListener(this);

            drug_0 = (LinearLayout) view.findViewById(R.id.drug_0);
            drug_0.setOnClickListener(this);
            drug_1 = (LinearLayout) view.findViewById(R.id.drug_1);
            drug_1.setOnClickListener(this);
            drug_2 = (LinearLayout) view.findViewById(R.id.drug_2);
            drug_2.setOnClickListener(this);
            drug_3 = (LinearLayout) view.findViewById(R.id.drug_3);
            drug_3.setOnClickListener(this);

            course_0 = (RelativeLayout) view.findViewById(R.id.course_0);
            course_0.setOnClickListener(this);
            course_1 = (RelativeLayout) view.findViewById(R.id.course_1);
            course_1.setOnClickListener(this);
            course_2 = (RelativeLayout) view.findViewById(R.id.course_2);
            course_2.setOnClickListener(this);
            course_3 = (RelativeLayout) view.findViewById(R.id.course_3);
            course_3.setOnClickListener(this);

            messageBtn = (LinearLayout) view.findViewById(R.id.messageBtn);
            messageBtn.setOnClickListener(this);
            scanBtn = (LinearLayout) view.findViewById(R.id.scanBtn);
            scanBtn.setOnClickListener(this);

            diseaseBtn = (LinearLayout) view.findViewById(R.id.diseaseBtn);
            diseaseBtn.setOnClickListener(this);
            drugBtn = (LinearLayout) view.findViewById(R.id.drugBtn);
            drugBtn.setOnClickListener(this);

            lessonBtn = (LinearLayout) view.findViewById(R.id.lessonBtn);
            lessonBtn.setOnClickListener(this);
            searchBar = (EditText) view.findViewById(R.id.search_bar);
            // This listener sees every key event on the search field, not just the Enter key.
            searchBar.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Enter arrives twice, as ACTION_DOWN and then ACTION_UP. Acting only on
                    // ACTION_UP gives one search per press.
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                goSearchByName(searchBar.getText().toString());
                            }
                            break;
                        default:
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the EditText still handles
                    // the key itself after the search is started.
                    return false;
                }
            });
            // When the field gains focus, the keyboard is requested through the activity's
            // InputMethodManager. The null check covers the case where the system service cannot
            // be obtained.
            searchBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(view, 1);
                        }
                    }
                }
            });
            advisoryBtn = (LinearLayout) view.findViewById(R.id.advisoryBtn);
            advisoryBtn.setOnClickListener(this);

            volunteerBtn = (LinearLayout) view.findViewById(R.id.volunteerBtn);
            volunteerBtn.setOnClickListener(this);
            workBtn = (LinearLayout) view.findViewById(R.id.workBtn);
            workBtn.setOnClickListener(this);
            mallBtn = (LinearLayout) view.findViewById(R.id.mallBtn);
            mallBtn.setOnClickListener(this);
            articleBtn = (LinearLayout) view.findViewById(R.id.articleBtn);
            articleBtn.setOnClickListener(this);
            guideBtn = (LinearLayout) view.findViewById(R.id.guideBtn);
            guideBtn.setOnClickListener(this);
            specialBtn = (LinearLayout) view.findViewById(R.id.specialBtn);
            specialBtn.setOnClickListener(this);
            recruitBtn = (LinearLayout) view.findViewById(R.id.recruitBtn);
            recruitBtn.setOnClickListener(this);

            // On the first pass both are null, so the data is fetched and the views are filled
            // later in the response callback. Otherwise the stored fields are bound right away.
            if (mIsInitView == null && object == null) {
                getIndex();
            } else {
                initViewPager();
                initIndex();
            }
            // Marks the view as built, so this flag is non-null for any later check.
            mIsInitView = true;

            // initViewPager dereferences these two banners, so it must not run before they are
            // assigned.
            bgaBanner_1 = (BGABanner) view.findViewById(R.id.bgaBanner_1);
            bgaBanner_2 = (BGABanner) view.findViewById(R.id.bgaBanner_2);
        }

        return view;
    }

    /**
     * Fetches the home data in one request. On status 200 it parses every section into its field,
     * calls initViewPager after the list sections and initIndex after the object sections. Any
     * other status shows the server's msg in a toast.
     */
    public void getIndex() {
        try {
            // A dialog that is still open from an earlier call is reused rather than stacked.
            if (loading == null) {
                loading = LoadingUtil.createLoadingDialog(getActivity(), null);
            }
            // The device info map is turned into a JSON string by Gson and then into a JSONObject,
            // because JsonObjectRequest takes its body as a JSONObject.
            Map<String, Object> params = GlobalApp.getDeviceInfo();
            JSONObject json = new JSONObject(new Gson().toJson(params));
            // Volley's JsonObjectRequest without an explicit method sends a POST when the body is
            // non-null, so the device info goes out as the request body.
            GlobalApp.addRequest(new JsonObjectRequest("http://api.example:8084//api/v2/app/pat/index/1.json", json, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject object) {
                    // The dialog closes before parsing, so it does not stay open even if parsing
                    // throws below.
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    try {
                        // The callback parameter is also named object, which is why the field is
                        // written as IndexFragment.this.object. The status check reads the
                        // wrapper, and the sections live under its "object" member.
                        if (object.getInt("status") == 200) {
                            //保存首页对象
                            IndexFragment.this.object = object.getJSONObject("object");
                            //保存轮播1
                            JSONArray advTopJsonArray = IndexFragment.this.object.getJSONArray("advTop");
                            // Each list section is read as a JSONArray, turned back into a string
                            // and parsed by Gson into a List. Gson builds an ArrayList for a List
                            // type, which is what makes the cast hold. The date format covers any
                            // date fields in the beans.
                            IndexFragment.this.banners_1 = (ArrayList<Banner>) new GsonBuilder()
                                    .setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                                    .<List<Banner>>fromJson(advTopJsonArray.toString(), new TypeToken<List<Banner>>() {
                                    }.getType());
                            //保存轮播2
                            JSONArray advMidJsonArray = IndexFragment.this.object.getJSONArray("advMid");
                            IndexFragment.this.banners_2 = (ArrayList<Banner>) new GsonBuilder()
                                    .setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                                    .<List<Banner>>fromJson(advMidJsonArray.toString(), new TypeToken<List<Banner>>() {
                                    }.getType());
                            //保存中医1
                            JSONArray docTab1JsonArray = IndexFragment.this.object.getJSONArray("docTab1");
                            // The three doctor tabs come from the separate keys docTab1, docTab2
                            // and docTab3. initViewPager sizes the tab pager from their lengths.
                            IndexFragment.this.docTab1 = (ArrayList<IndexDoctor>) new GsonBuilder()
                                    .setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                                    .<List<IndexDoctor>>fromJson(docTab1JsonArray.toString(), new TypeToken<List<IndexDoctor>>() {
                                    }.getType());
                            //保存中医2
                            JSONArray docTab2JsonArray = IndexFragment.this.object.getJSONArray("docTab2");
                            IndexFragment.this.docTab2 = (ArrayList<IndexDoctor>) new GsonBuilder()
                                    .setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                                    .<List<IndexDoctor>>fromJson(docTab2JsonArray.toString(), new TypeToken<List<IndexDoctor>>() {
                                    }.getType());
                            //保存中医3
                            JSONArray docTab3JsonArray = IndexFragment.this.object.getJSONArray("docTab3");
                            IndexFragment.this.docTab3 = (ArrayList<IndexDoctor>) new GsonBuilder()
                                    .setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                                    .<List<IndexDoctor>>fromJson(docTab3JsonArray.toString(), new TypeToken<List<IndexDoctor>>() {
                                    }.getType());
                            //保存文章列表
                            JSONArray articlesJsonArray = IndexFragment.this.object.getJSONArray("articles");
                            // Articles feed ArticleAdapter in mViewPager_4. Every list section is
                            // parsed before initViewPager runs, because initViewPager reads all of
                            // them.
                            IndexFragment.this.articles = (ArrayList<IndexArticle>) new GsonBuilder()
                                    .setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                                    .<List<IndexArticle>>fromJson(articlesJsonArray.toString(), new TypeToken<List<IndexArticle>>() {
                                    }.getType());
                            //初始化页面
                            initViewPager();
                            //保存资讯
                            JSONObject articleJsonObject = IndexFragment.this.object.getJSONObject("article");
                            // The object sections are parsed after initViewPager. If any key from
                            // here on is missing, getJSONObject throws, the banners and tabs stay
                            // built, and initIndex is skipped.
                            IndexFragment.this.article = new GsonBuilder()
                                    .setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                                    .<IndexArticle>fromJson(articleJsonObject.toString(), new TypeToken<IndexArticle>() {
                                    }.getType());
                            //保存科室
                            JSONObject deptNavJsonObject = IndexFragment.this.object.getJSONObject("deptNav");
                            // deptNav supplies the six department names, disease the six disease
                            // names, drug the four drugs and lesson the four lessons that
                            // initIndex binds by slot.
                            IndexFragment.this.deptNav = new GsonBuilder()
                                    .setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                                    .<IndexDept>fromJson(deptNavJsonObject.toString(), new TypeToken<IndexDept>() {
                                    }.getType());
                            //保存疾病
                            JSONObject diseaseJsonObject = IndexFragment.this.object.getJSONObject("disease");
                            IndexFragment.this.disease = new GsonBuilder()
                                    .setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                                    .<IndexDisease>fromJson(diseaseJsonObject.toString(), new TypeToken<IndexDisease>() {
                                    }.getType());
                            //保存药物
                            JSONObject drugJsonObject = IndexFragment.this.object.getJSONObject("drug");
                            IndexFragment.this.drug = new GsonBuilder()
                                    .setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                                    .<IndexDrugs>fromJson(drugJsonObject.toString(), new TypeToken<IndexDrugs>() {
                                    }.getType());
                            //保存讲座
                            JSONObject lessonJsonObject = IndexFragment.this.object.getJSONObject("lesson");
                            IndexFragment.this.lesson = new GsonBuilder()
                                    .setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                                    .<IndexLessons>fromJson(lessonJsonObject.toString(), new TypeToken<IndexLessons>() {
                                    }.getType());
                            //初始化首页
                            initIndex();
                        } else {
                            // A reply with a status other than 200 changes no field and shows the
                            // server's msg in a toast.
                            Toast.makeText(getActivity(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Any JSONException from a missing key or a cast failure ends up here and
                        // is only printed, so the screen keeps whatever was bound before the
                        // failure.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or HTTP failure only closes the dialog and prints the error.
                    // Nothing is retried, and the next fetch happens only if getIndex is called
                    // again.
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    error.printStackTrace();
                }
            }));
        } catch (Exception e) {
            // Catches failures while building the request body, such as the JSONObject conversion
            // throwing, before anything is queued.
            e.printStackTrace();
        }
    }

    /**
     * Every activity in this class is started with request code 0, and this handler does not check
     * requestCode. Any RESULT_OK return therefore reads a "result" extra and shows it in a long
     * toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        if (resultCode == activity.RESULT_OK) {
            // With RESULT_OK this reads the returned intent's extras, so the launched activity has
            // to return data with a "result" string for the toast to show text.
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            Toast.makeText(getActivity(), scanResult, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Lesson and drug slots open detail screens with the item at the
        // same index, department and disease slots run a doctor search, and the remaining buttons
        // open feature screens, switch tabs or show a not-yet-open toast.
        switch (v.getId()) {
            // Each course_i passes lesson.getLessonI() under LessonDetailActivity.LESSON_ITEM.
            // Slot 2, for example, opens lesson.getLesson2().
            case R.id.course_0:
                Intent intent_course_0 = new Intent(getActivity(), LessonDetailActivity.class);
                intent_course_0.putExtra(LessonDetailActivity.LESSON_ITEM, lesson.getLesson0());
                startActivityForResult(intent_course_0, 0);
                break;
            case R.id.course_1:
                Intent intent_course_1 = new Intent(getActivity(), LessonDetailActivity.class);
                intent_course_1.putExtra(LessonDetailActivity.LESSON_ITEM, lesson.getLesson1());
                startActivityForResult(intent_course_1, 0);
                break;
            case R.id.course_2:
                Intent intent_course_2 = new Intent(getActivity(), LessonDetailActivity.class);
                intent_course_2.putExtra(LessonDetailActivity.LESSON_ITEM, lesson.getLesson2());
                startActivityForResult(intent_course_2, 0);
                break;
            case R.id.course_3:
                Intent intent_course_3 = new Intent(getActivity(), LessonDetailActivity.class);
                intent_course_3.putExtra(LessonDetailActivity.LESSON_ITEM, lesson.getLesson3());
                startActivityForResult(intent_course_3, 0);
                break;
            // The department name comes from the label text, not from deptNav. Whatever initIndex
            // last wrote into dept_text_i is what gets searched.
            case R.id.dept_0:
                goSearchByDept(dept_text_0.getText().toString());
                break;
            case R.id.dept_1:
                goSearchByDept(dept_text_1.getText().toString());
                break;
            case R.id.dept_2:
                goSearchByDept(dept_text_2.getText().toString());
                break;
            case R.id.dept_3:
                goSearchByDept(dept_text_3.getText().toString());
                break;
            case R.id.dept_4:
                goSearchByDept(dept_text_4.getText().toString());
                break;
            case R.id.dept_5:
                goSearchByDept(dept_text_5.getText().toString());
                break;
            case R.id.dept_more:
                // Switches the host activity to tab 2 and resets the doctor list. Both calls sit
                // in the try, so a null DoctorFragment instance only prints a stack trace.
                IndexActivity indexActivity = (IndexActivity) getActivity();
                try {
                    indexActivity.toggleTab(2);//切换坐诊
                    DoctorFragment.getInstance().resetPage();//重置坐诊
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.disease_0:
                goSearchByName(disease_text_0.getText().toString());
                break;
            case R.id.disease_1:
                goSearchByName(disease_text_1.getText().toString());
                break;
            case R.id.disease_2:
                goSearchByName(disease_text_2.getText().toString());
                break;
            case R.id.disease_3:
                goSearchByName(disease_text_3.getText().toString());
                break;
            case R.id.disease_4:
                goSearchByName(disease_text_4.getText().toString());
                break;
            case R.id.disease_5:
                goSearchByName(disease_text_5.getText().toString());
                break;
            // Each drug_i passes drug.getDrugI() under DrugDetailActivity.DRUG_ITEM, in the same
            // slot order as the name and image set by initIndex.
            case R.id.drug_0:
                Intent intent_drug_0 = new Intent(getActivity(), DrugDetailActivity.class);
                intent_drug_0.putExtra(DrugDetailActivity.DRUG_ITEM, drug.getDrug0());
                startActivityForResult(intent_drug_0, 0);
                break;
            case R.id.drug_1:
                Intent intent_drug_1 = new Intent(getActivity(), DrugDetailActivity.class);
                intent_drug_1.putExtra(DrugDetailActivity.DRUG_ITEM, drug.getDrug1());
                startActivityForResult(intent_drug_1, 0);
                break;
            case R.id.drug_2:
                Intent intent_drug_2 = new Intent(getActivity(), DrugDetailActivity.class);
                intent_drug_2.putExtra(DrugDetailActivity.DRUG_ITEM, drug.getDrug2());
                startActivityForResult(intent_drug_2, 0);
                break;
            case R.id.drug_3:
                Intent intent_drug_3 = new Intent(getActivity(), DrugDetailActivity.class);
                intent_drug_3.putExtra(DrugDetailActivity.DRUG_ITEM, drug.getDrug3());
                startActivityForResult(intent_drug_3, 0);
                break;
            // The message screen opens only from LaunchUtil.withAccount's hasAccount callback. The
            // noAccount callback here is empty, so this class does nothing further when no account
            // exists.
            case R.id.messageBtn:
                //检测是否有登陆的帐户
                LaunchUtil.withAccount((IndexActivity) getActivity(), new LaunchUtil.Account() {
                    @Override
                    public void hasAccount() {
                        Intent messageActivityIntent = new Intent(getActivity(), MyMessageActivity.class);
                        startActivityForResult(messageActivityIntent, 0);
                    }

                    @Override
                    public void noAccount() {

                    }
                });
                break;
            // Opens the scanner for a result with request code 0. Its RESULT_OK reply is shown by
            // onActivityResult.
            case R.id.scanBtn:
                Intent intentScan = new Intent(getActivity(), ScannerActivity.class);
                // Option extras read by ScannerActivity, passed under these exact keys.
                intentScan.putExtra("return_scanner_result", false);
                intentScan.putExtra("extra_laser_line_mode", 0);
                intentScan.putExtra("extra_scan_mode", 0);
                intentScan.putExtra("EXTRA_SHOW_THUMBNAIL", false);
                intentScan.putExtra("EXTRA_SCAN_FULL_SCREEN", false);
                intentScan.putExtra("EXTRA_HIDE_LASER_FRAME", false);
                startActivityForResult(intentScan, 0);
                break;
            // Same tab switch and doctor list reset as dept_more, with the same try guarding a
            // missing DoctorFragment.
            case R.id.diseaseBtn:
                IndexActivity indexActivity2 = (IndexActivity) getActivity();
                try {
                    indexActivity2.toggleTab(2);//切换坐诊
                    DoctorFragment.getInstance().resetPage();//重置坐诊
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.drugBtn:
                Intent intent_drug = new Intent(getActivity(), DrugActivity.class);
                startActivityForResult(intent_drug, 0);
                break;
            case R.id.lessonBtn:
                Intent intent_lesson = new Intent(getActivity(), LessonActivity.class);
                startActivityForResult(intent_lesson, 0);
                break;
            // Also switches to tab 2 and resets the doctor list, exactly as dept_more and
            // diseaseBtn do.
            case R.id.advisoryBtn:
                IndexActivity indexActivity3 = (IndexActivity) getActivity();
                try {
                    indexActivity3.toggleTab(2);//切换坐诊
                    DoctorFragment.getInstance().resetPage();//重置坐诊
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.volunteerBtn:
                Intent intent_volunteer = new Intent(getActivity(), VolunteerActivity.class);
                startActivityForResult(intent_volunteer, 0);
                break;
            // mallBtn, workBtn, guideBtn and articleBtn only show the same short toast and open no
            // screen.
            case R.id.mallBtn:
                Toast.makeText(getActivity(), "该功能暂未开放", Toast.LENGTH_SHORT).show();
                break;
            case R.id.workBtn:
                Toast.makeText(getActivity(), "该功能暂未开放", Toast.LENGTH_SHORT).show();
                break;
            case R.id.specialBtn:
                Intent intent_special = new Intent(getActivity(), SpecialActivity.class);
                startActivityForResult(intent_special, 0);
                break;
            case R.id.guideBtn:
                Toast.makeText(getActivity(), "该功能暂未开放", Toast.LENGTH_SHORT).show();
                break;
            case R.id.recruitBtn:
                Intent intent_recruit = new Intent(getActivity(), RecruitActivity.class);
                startActivityForResult(intent_recruit, 0);
                break;
            case R.id.articleBtn:
                Toast.makeText(getActivity(), "该功能暂未开放", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Binds the list sections to the pagers. It needs banners_1, banners_2, docTab1 to docTab3 and
     * articles to be set, and bgaBanner_1 and bgaBanner_2 to have been found in onCreateView.
     */
    public void initViewPager() {
        //轮播图1
        ArrayList<String> banners_1_images = new ArrayList<>();
        ArrayList<String> banners_1_titles = new ArrayList<>();
        // Builds parallel lists in banner order. Index i in the image list and in the title list
        // both describe banners_1.get(i), which the click handler below relies on.
        for (int i = 0; i < banners_1.size(); i++) {
            BannerFragment bannerFragment = new BannerFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("BANNER_INFO", banners_1.get(i));
            bannerFragment.setArguments(bundle);
            fragmentList_1.add(bannerFragment);
            banners_1_images.add(banners_1.get(i).getImg());
            banners_1_titles.add(banners_1.get(i).getTitle());
        }
        // BGABanner calls fillBannerItem with each image URL as the model and its position as pos.
        bgaBanner_1.setAdapter(new BGABanner.Adapter<ImageView, String>() {

            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, @Nullable String model, int pos) {
                // FIT_XY stretches the image to fill the item view, and Glide's fitCenter then
                // applies to the decoded bitmap.
                itemView.setScaleType(ImageView.ScaleType.FIT_XY);
                // The load is bound through the static instance, and the bj drawable shows while
                // loading and on failure.
                Glide.with(IndexFragment.getInstance()).load(model).apply(new RequestOptions()
                        .placeholder(R.drawable.bj)
                        .error(R.drawable.bj)
                        .dontAnimate()
                        .fitCenter())
                        .into(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), BannerDetailActivity.class);
                        // pos indexes banners_1 directly. This is correct because the images
                        // passed to setData were added in banners_1 order.
                        intent.putExtra("BANNER_ITEM", banners_1.get(pos));
                        startActivity(intent);
                    }
                });
            }
        });
        // Supplies the images and titles to the banner. The title list is the same length as the
        // image list.
        bgaBanner_1.setData(banners_1_images, banners_1_titles);
        //轮播图2
        ArrayList<String> banners_2_images = new ArrayList<>();
        ArrayList<String> banners_2_titles = new ArrayList<>();
        // Same construction for the second banner, with banners_2 supplying images, titles and the
        // item opened on click.
        for (int i = 0; i < banners_2.size(); i++) {
            BannerFragment bannerFragment = new BannerFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("BANNER_INFO", banners_2.get(i));
            bannerFragment.setArguments(bundle);
            fragmentList_2.add(bannerFragment);
            banners_2_images.add(banners_2.get(i).getImg());
            banners_2_titles.add(banners_2.get(i).getTitle());
        }
        bgaBanner_2.setAdapter(new BGABanner.Adapter<ImageView, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, @Nullable String model, int pos) {
                itemView.setScaleType(ImageView.ScaleType.FIT_XY);
                Glide.with(IndexFragment.getInstance()).load(model).apply(new RequestOptions()
                        .placeholder(R.drawable.bj)
                        .error(R.drawable.bj)
                        .dontAnimate()
                        .fitCenter())
                        .into(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), BannerDetailActivity.class);
                        intent.putExtra("BANNER_ITEM", banners_2.get(pos));
                        startActivity(intent);
                    }
                });
            }
        });
        bgaBanner_2.setData(banners_2_images, banners_2_titles);
        //中医
        for (int i = 0; i < 3; i++) {
            // Creates exactly three pages, one per entry in docTabTitles. Each carries its index,
            // its title and the matching doctor list.
            DoctorBannerFragment bannerFragment = new DoctorBannerFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("DOCTOR_INDEX", i);
            bundle.putString("DOCTOR_TITLE", docTabTitles[i]);
            // Page 0 takes docTab1, page 1 docTab2 and page 2 docTab3. The default branch is never
            // reached for i in 0 to 2.
            switch (i) {
                case 0:
                    bundle.putSerializable("DOCTOR_LIST", docTab1);
                    break;
                case 1:
                    bundle.putSerializable("DOCTOR_LIST", docTab2);
                    break;
                case 2:
                    bundle.putSerializable("DOCTOR_LIST", docTab3);
                    break;
                default:
                    break;
            }
            bannerFragment.setArguments(bundle);
            fragmentList_3.add(bannerFragment);
        }
        // The pager height is 111 dp per doctor plus 50 dp, converted to pixels. For example, 3
        // doctors in docTab1 give 3 × 111 + 50 = 383 dp, and the first tab starts at that height.
        LinearLayout.LayoutParams layoutParams_3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity(), docTab1.size() * 111 + 50));
        mViewPager_3.setLayoutParams(layoutParams_3);
        viewPagerAdapter_1 = new CustomAdapter(banners_1);
        mViewPager_1.setAdapter(viewPagerAdapter_1);
        viewPagerAdapter_2 = new CustomAdapter(banners_2);
        mViewPager_2.setAdapter(viewPagerAdapter_2);
        // The child fragment manager is used because these pages live inside this fragment rather
        // than directly in the activity.
        viewPagerAdapter_3 = new ViewPagerAdapter(getActivity(), getChildFragmentManager(), fragmentList_3);
        mViewPager_3.setAdapter(viewPagerAdapter_3);
        mViewPager_3.setCurrentItem(0);
        // setupWithViewPager creates one tab per pager page, so the tabs exist by the time the
        // title loop below calls getTabAt(0) to getTabAt(2).
        mTabLayout.setupWithViewPager(mViewPager_3);
        //文章列表
        viewPagerAdapter_4 = new ArticleAdapter(articles);
        // The article pager moves every 3 time units with a 500 ms page animation, as configured
        // on ViewPagerWithIndicator.
        mViewPager_4.setAdapter(viewPagerAdapter_4);
        mViewPager_4.setmDuration(500);
        mViewPager_4.setAutoPlay(3);
        //Tab标题设置
        for (int i = 0; i < docTabTitles.length; i++) {
            // Overwrites each tab's text with docTabTitles[i]. There are three titles and three
            // pages, so getTabAt never returns null here.
            mTabLayout.getTabAt(i).setText(docTabTitles[i]);
            // On selection, the pager is resized to fit the chosen tab's list, using the same rule
            // of 111 dp per doctor plus 50 dp.
            mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // 按所选标签的医生数量调整高度
                    LinearLayout.LayoutParams layoutParams_3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity(), docTab1.size() * 111 + 50));
                    // The position picks the list. Tab 1 with 5 doctors, for example, gives 5 ×
                    // 111 + 50 = 605 dp. The default keeps the docTab1 height that was computed
                    // first.
                    switch (tab.getPosition()) {
                        case 0:
                            layoutParams_3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity(), docTab1.size() * 111 + 50));
                            break;
                        case 1:
                            layoutParams_3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity(), docTab2.size() * 111 + 50));
                            break;
                        case 2:
                            layoutParams_3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity(), docTab3.size() * 111 + 50));
                            break;
                        default:
                            break;
                    }
                    mViewPager_3.setLayoutParams(layoutParams_3);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
    }

    /**
     * Binds the object sections to the fixed slots by index, first the texts, then the drug and
     * lesson images. It dereferences getDrug0() to getDrug3() and getLesson0() to getLesson3(), so
     * all four of each must be present.
     */
    public void initIndex() {
        //设置首页显示文本
        dept_text_0.setText(deptNav.getDept0());
        // Department and disease labels take plain strings from deptNav and disease. The click
        // handlers later read these same texts back.
        dept_text_1.setText(deptNav.getDept1());
        dept_text_2.setText(deptNav.getDept2());
        dept_text_3.setText(deptNav.getDept3());
        dept_text_4.setText(deptNav.getDept4());
        dept_text_5.setText(deptNav.getDept5());
        disease_text_0.setText(disease.getDisease0());
        disease_text_1.setText(disease.getDisease1());
        disease_text_2.setText(disease.getDisease2());
        disease_text_3.setText(disease.getDisease3());
        disease_text_4.setText(disease.getDisease4());
        disease_text_5.setText(disease.getDisease5());
        // Drug slots show the name of each drug object, and the course slots below show each
        // lesson's title.
        drug_text_0.setText(drug.getDrug0().getName());
        drug_text_1.setText(drug.getDrug1().getName());
        drug_text_2.setText(drug.getDrug2().getName());
        drug_text_3.setText(drug.getDrug3().getName());
        course_text_0.setText(lesson.getLesson0().getTitle());
        course_text_1.setText(lesson.getLesson1().getTitle());
        course_text_2.setText(lesson.getLesson2().getTitle());
        course_text_3.setText(lesson.getLesson3().getTitle());
        //首页图片设置
        if (NetworkUtil.isImagesTrue(drug.getDrug0().getImg()))
            Glide.with(getInstance()).load(drug.getDrug0().getImg()).apply(new RequestOptions()
                    .placeholder(R.drawable.bj)
                    .error(R.drawable.bj)).into(drug_image_0);
        // Each image is loaded only when NetworkUtil.isImagesTrue accepts its URL, with bj as
        // placeholder and error image. A rejected URL leaves that ImageView untouched.
        if (NetworkUtil.isImagesTrue(drug.getDrug1().getImg()))
            Glide.with(getInstance()).load(drug.getDrug1().getImg()).apply(new RequestOptions()
                    .placeholder(R.drawable.bj)
                    .error(R.drawable.bj)).into(drug_image_1);
        if (NetworkUtil.isImagesTrue(drug.getDrug2().getImg()))
            Glide.with(getInstance()).load(drug.getDrug2().getImg()).apply(new RequestOptions()
                    .placeholder(R.drawable.bj)
                    .error(R.drawable.bj)).into(drug_image_2);
        if (NetworkUtil.isImagesTrue(drug.getDrug3().getImg()))
            Glide.with(getInstance()).load(drug.getDrug3().getImg()).apply(new RequestOptions()
                    .placeholder(R.drawable.bj)
                    .error(R.drawable.bj)).into(drug_image_3);
        if (NetworkUtil.isImagesTrue(lesson.getLesson0().getImg()))
            Glide.with(getInstance()).load(lesson.getLesson0().getImg()).apply(new RequestOptions()
                    .placeholder(R.drawable.bj)
                    .error(R.drawable.bj)).into(course_image_0);
        if (NetworkUtil.isImagesTrue(lesson.getLesson1().getImg()))
            Glide.with(getInstance()).load(lesson.getLesson1().getImg()).apply(new RequestOptions()
                    .placeholder(R.drawable.bj)
                    .error(R.drawable.bj)).into(course_image_1);
        if (NetworkUtil.isImagesTrue(lesson.getLesson2().getImg()))
            Glide.with(getInstance()).load(lesson.getLesson2().getImg()).apply(new RequestOptions()
                    .placeholder(R.drawable.bj)
                    .error(R.drawable.bj)).into(course_image_2);
        if (NetworkUtil.isImagesTrue(lesson.getLesson3().getImg()))
            Glide.with(getInstance()).load(lesson.getLesson3().getImg()).apply(new RequestOptions()
                    .placeholder(R.drawable.bj)
                    .error(R.drawable.bj)).into(course_image_3);
    }

    /**
     * Switches the host to tab 2 first, then asks a DoctorFragment to load doctors for the
     * department.
     */
    public void goSearchByDept(String deptName) {
        ((IndexActivity) getActivity()).toggleTab(2);
        // The existing DoctorFragment is used when one has registered itself. Otherwise the call
        // goes to a newly constructed DoctorFragment.
        if (DoctorFragment.getInstance() != null) {
            DoctorFragment.getInstance().getDoctorList(deptName);
        } else {
            DoctorFragment.newInstance().getDoctorList(deptName);
        }
    }

    /**
     * Same path as goSearchByDept but calls search with a free-text name. It is used by the search
     * bar and the disease labels.
     */
    public void goSearchByName(String name) {
        ((IndexActivity) getActivity()).toggleTab(2);
        if (DoctorFragment.getInstance() != null) {
            DoctorFragment.getInstance().search(name);
        } else {
            DoctorFragment.newInstance().search(name);
        }
    }

    /**
     * Page adapter for the banner pagers. Each page shows one Banner's image and opens
     * BannerDetailActivity with that Banner when tapped.
     */
    class CustomAdapter extends InfiniteAdapter {
        public CustomAdapter(ArrayList<Banner> mList) {
            super(mList);
        }

        /**
         * A new page view is inflated on every call, and convertView is not reused.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.list_index_banner, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            // The item at position comes from InfiniteAdapter's getmItem and is cast to Banner,
            // which is the type of list passed to the constructor.
            final Banner banner = (Banner) getmItem(position);
            // The Glide load uses banner_placeholder as both the loading and the error image.
            Glide.with(getInstance()).load(banner.getImg()).apply(new RequestOptions()
                    .placeholder(R.drawable.banner_placeholder)
                    .error(R.drawable.banner_placeholder)
                    .dontAnimate()
                    .fitCenter())
                    .into(imageView);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), BannerDetailActivity.class);
                    // Banner is stored with putSerializable elsewhere in this class, so it passes
                    // through the intent as a Serializable extra.
                    intent.putExtra("BANNER_ITEM", banner);
                    startActivity(intent);
                }
            });
            return view;
        }

    }

    /**
     * Page adapter for the article carousel. Each page shows one article title and opens
     * IndexArticleActivity with that article.
     */
    class ArticleAdapter extends InfiniteAdapter {

        public ArticleAdapter(ArrayList<IndexArticle> mList) {
            super(mList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.list_index_article, null);
            TextView article_title = (TextView) view.findViewById(R.id.article_title);
            final IndexArticle indexArticle = (IndexArticle) getmItem(position);
            // The title goes through StringUtil.getStringByLength with a length of 12 before it is
            // shown.
            article_title.setText(StringUtil.getStringByLength(indexArticle.getTitle(), 12));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), IndexArticleActivity.class);
                    intent.putExtra(IndexArticleActivity.ARTICLE_ITEM, indexArticle);
                    // The article travels under IndexArticleActivity.ARTICLE_ITEM. Starting it for
                    // a result with code 0 means its RESULT_OK return is also handled by
                    // onActivityResult.
                    startActivityForResult(intent, 0);
                }
            });
            return view;
        }

    }

}
