/*
 * Shows a list of doctors that the patient narrows by hospital, department, sort order and
 * job-title filter through a four-tab drop-down menu, or by typed search text. The first view
 * creation fetches the option dictionaries and an unfiltered doctor list in parallel. Menu choices
 * update the shared filter fields and call getDoctorList, which posts them to the filter endpoint;
 * Enter in the search bar, or search(), queries the search endpoint instead. A successful response
 * replaces items and refreshes CustomAdapter, which draws each row and opens HomePageActivity on
 * tap. One loading-dialog field is shared by all requests, and the searching flag stops a late
 * first-list response from overwriting a search.
 */
package com.raltafen.yunhis_patient.fragment.index;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.doctor.HomePageActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Dept;
import com.raltafen.yunhis_patient.bo.Filter;
import com.raltafen.yunhis_patient.bo.Organ;
import com.raltafen.yunhis_patient.bo.SearchDoctor;
import com.raltafen.yunhis_patient.util.DensityUtil;
import com.raltafen.yunhis_patient.util.NetworkUtil;
import com.raltafen.yunhis_patient.util.StringUtil;
import com.raltafen.yunhis_patient.view.RoundImageView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvovex.dropdownmenu.DropDownMenu;
import com.syvovex.dropdownmenu.ListDropDownAdapter;
import com.syvovex.loading.LoadingUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the current query state (match, organName, deptName, orderKey, filterKey) in fields, so
 * every request method reads whatever the menus and search bar last set.
 */
public class DoctorFragment extends Fragment implements View.OnClickListener {
    static final String NO_FILTER = "不限";
    /**
     * Tab titles in menu order; the index of each title must match the index of its popup in
     * popupViews. A title is also restored as the tab text when its "no selection" entry is
     * picked.
     */
    private String headers[] = {"医院", "科室", "排序", "筛选"};
    View view;
    TextView showSearchBtn;
    DropDownMenu mDropDownMenu;
    private ListDropDownAdapter organAdapter;
    private ListDropDownAdapter deptsAdapter;
    private ListDropDownAdapter sortAdapter;
    private ListDropDownAdapter filtrateAdapter;
    private ListView organView;
    private ListView deptView;
    private ListView sortView;
    private ListView filtrateView;
    ListView doctorList;
    /**
     * Popup lists in the same order as headers (organ, dept, sort, filter); initView only attaches
     * the menu when both have the same length.
     */
    private List<View> popupViews = new ArrayList<>();
    CustomAdapter mAdapter;
    /**
     * Single loading dialog shared by every request: a request creates it only when the field is
     * null, and whichever response or error arrives first closes it and sets it back to null.
     */
    Dialog loading;
    /**
     * Display names shown in each popup; each entry at index i belongs to the object at index i of
     * the matching ArrayList below, which the click handlers rely on to map a list position to a
     * name or key.
     */
    private String[] organs = new String[0];
    private String[] depts = new String[0];
    private String[] sort = new String[0];
    private String[] filters = new String[0];
    /**
     * Parsed dictionary objects from getFilter; organItems also carries each hospital's
     * departments, which getDeptList reads.
     */
    private ArrayList<Organ> organItems = new ArrayList<>();
    private ArrayList<Dept> deptItems = new ArrayList<>();
    private ArrayList<Filter> sortItems = new ArrayList<>();
    private ArrayList<Filter> filterItems = new ArrayList<>();
    private int constellationPosition = 0;
    /**
     * Filter state sent with each filter request; an empty string means that criterion is not
     * applied.
     */
    private String match = "";
    private String organName = "";
    private String deptName = "";
    private String orderKey = "";
    private String filterKey = "";
    /**
     * Rows shown by CustomAdapter; request callbacks swap in a whole new list and then call
     * notifyDataSetChanged, since the adapter reads this field on every call.
     */
    ArrayList<SearchDoctor> items = new ArrayList<>();
    TextView titleText;
    LinearLayout searchBarView;
    EditText searchBarText;
    /**
     * Set to true by search and by getDoctorList(String); once true, getFirstDoctorList ignores
     * its response so the unfiltered list cannot replace the results of a search that started
     * after it.
     */
    boolean searching;

    public DoctorFragment() {
    }

    public static DoctorFragment newInstance() {
        DoctorFragment fragment = new DoctorFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so when the fragment's view is created again, the
        // existing view and its state are returned and no requests are sent a second time.
        if(view == null) {
            view = inflater.inflate(R.layout.fragment_doctor, container, false);
            // Publishes this fragment through getInstance; before the first onCreateView the
            // static field stays null.
            instance = this;
            mDropDownMenu = (DropDownMenu) view.findViewById(R.id.dropDownMenu);
            // initView needs view to be inflated first, because it looks up the empty-list
            // placeholder inside it.
            initView();
            showSearchBtn = (TextView) view.findViewById(R.id.showSearchBtn);
            showSearchBtn.setOnClickListener(this);
            titleText = (TextView) view.findViewById(R.id.titleText);
            searchBarView = (LinearLayout) view.findViewById(R.id.searchBarView);
            searchBarText = (EditText) view.findViewById(R.id.searchBarText);
            searchBarText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Reacting only to ACTION_UP runs the search once per Enter press, not once
                    // for the down event and again for the up event.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                        // 强制隐藏键盘
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        // A new search text clears the hospital and department choices, and both
                        // tabs and their checked rows go back to the first entry. The sort and
                        // filter keys are left as they are.
                        match = searchBarText.getText().toString();
                        organName = "";
                        deptName = "";
                        // Tab positions passed to setTab are twice the header index (0, 2, 4, 6 in
                        // resetFliter), so 2 here is the department tab.
                        mDropDownMenu.setTab(0, headers[0]);
                        organAdapter.setCheckItem(0);
                        organAdapter.notifyDataSetChanged();
                        mDropDownMenu.setTab(2, headers[1]);
                        deptsAdapter.setCheckItem(0);
                        deptsAdapter.notifyDataSetChanged();
                        // search sends the typed text with empty hospital and department fields
                        // but the current orderKey and filterKey.
                        search(match);
                    }
                    // Returning false leaves the key event unconsumed, so the EditText still
                    // receives it.
                    return false;
                }
            });
            // getFilter and getFirstDoctorList run at the same time and share the loading dialog.
            // searching is cleared just before the first list is requested, so its response will
            // be applied unless a search starts first.
            getFilter();
            searching = false;
            getFirstDoctorList();
        }
        return view;
    }

    /**
     * Builds the four popup lists with empty adapters, which getFilter and getDeptList fill later,
     * and wraps the doctor ListView in the drop-down menu as its content view.
     */
    private void initView() {
        //init dropdownview
        organView = new ListView(getActivity());
        organAdapter = new ListDropDownAdapter(getActivity(), Arrays.asList(organs));
        organView.setDividerHeight(0);
        organView.setAdapter(organAdapter);

        deptView = new ListView(getActivity());
        deptView.setDividerHeight(0);
        deptsAdapter = new ListDropDownAdapter(getActivity(), Arrays.asList(depts));
        deptView.setAdapter(deptsAdapter);

        sortView = new ListView(getActivity());
        sortView.setDividerHeight(0);
        sortAdapter = new ListDropDownAdapter(getActivity(), Arrays.asList(sort));
        sortView.setAdapter(sortAdapter);

        filtrateView = new ListView(getActivity());
        filtrateView.setDividerHeight(0);
        filtrateAdapter = new ListDropDownAdapter(getActivity(), Arrays.asList(filters));
        filtrateView.setAdapter(filtrateAdapter);

        // Insertion order must follow headers: organ, dept, sort, filter.
        popupViews.add(organView);
        popupViews.add(deptView);
        popupViews.add(sortView);
        popupViews.add(filtrateView);
        organView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 of the hospital list counts as "no hospital": the tab shows its
                // header and organName becomes empty. Any other position, e.g. 3, uses organs[3]
                // as both tab text and request value.
                organAdapter.setCheckItem(position);
                mDropDownMenu.setTabText(position == 0 ? headers[0] : organs[position]);
                organName = position == 0 ? "" : organs[position];
                // Changing the hospital clears the department choice and resets its tab and
                // checked row, because the department list is rebuilt for the new hospital.
                deptName = "";
                mDropDownMenu.setTab(2, headers[1]);
                deptsAdapter.setCheckItem(0);
                deptsAdapter.notifyDataSetChanged();
                mDropDownMenu.closeMenu();
                getDoctorList();
                // Runs after getDoctorList only fills the dept popup locally; the request itself
                // already used the cleared deptName.
                getDeptList(position);
            }
        });
        deptView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // As with hospitals, department position 0 means "no department" and sends an
                // empty deptName.
                deptsAdapter.setCheckItem(position);
                mDropDownMenu.setTabText(position == 0 ? headers[1] : depts[position]);
                deptName = position == 0 ? "" : depts[position];
                mDropDownMenu.closeMenu();
                getDoctorList();
            }
        });
        sortView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sortAdapter.setCheckItem(position);
                mDropDownMenu.setTabText(sort[position]);
                // Unlike the hospital and department lists, sort and filter have no special
                // position 0; the key of the picked dictionary entry is sent as-is.
                orderKey = sortItems.get(position).getKey();
                mDropDownMenu.closeMenu();
                getDoctorList();
            }
        });
        filtrateView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                filtrateAdapter.setCheckItem(position);
                mDropDownMenu.setTabText(filters[position]);
                filterKey = filterItems.get(position).getKey();
                mDropDownMenu.closeMenu();
                getDoctorList();
            }
        });
        // init doctorlist
        doctorList = new ListView(getActivity());
        doctorList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mAdapter = new CustomAdapter();
        doctorList.setAdapter(mAdapter);
        // The placeholder from the fragment layout is shown by the ListView whenever the adapter
        // has no rows.
        View emptyView = view.findViewById(R.id.listview_placeholder);
        TextView emptyViewText = (TextView) emptyView.findViewById(R.id.listview_placeholder_text);
        emptyViewText.setText("暂无问诊记录");
        doctorList.setEmptyView(emptyView);

        // Both lists hold four entries here, so the menu is set up; a mismatch would leave the
        // menu without tabs.
        if (headers.length == popupViews.size()) {
            mDropDownMenu.setDropDownMenu(Arrays.asList(headers), popupViews, doctorList);
        }
    }

    //获取选项数据
    public void getFilter(){
        // Loads the hospital, sort and job-title dictionaries and fills the three matching popups.
        // It sends only the device info map as the request body.
        try {

            if (loading == null) {
                loading = LoadingUtil.createLoadingDialog(getActivity(), null);
            }
            Map param = GlobalApp.getDeviceInfo();
            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject(gson.toJson(param));
            JsonObjectRequest jor = new JsonObjectRequest("http://www.clinic-server.example:8084//api/app/dic/init.json", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                    try {
                        int status = response.getInt("status");
                        if (status == 200) {
                            JSONObject objects = response.getJSONObject("object");
                            JSONArray depts = objects.getJSONArray("organDeptDic");
                            Gson gson1 = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                            // Gson builds a new list that replaces organItems, keeping organs
                            // below parallel to it by index.
                            organItems = gson1.fromJson(depts.toString(), new TypeToken<List<Organ>>() {}.getType());
                            ArrayList<String> OrganNames = new ArrayList<>();
                            for (int i = 0; i < organItems.size(); i++) {
                                OrganNames.add(organItems.get(i).getOrganName());
                            }
                            // The existing array is only the type template for toArray. The result
                            // becomes the lookup table the hospital click handler indexes by
                            // position.
                            organs = OrganNames.toArray(organs);
                            organAdapter.setList(OrganNames);
                            organAdapter.notifyDataSetChanged();

                            // Sort entries show their value text and keep their key for orderKey;
                            // the job-title filter dictionary below works the same way for
                            // filterKey.
                            JSONArray sorts = objects.getJSONArray("docOrderDic");
                            sortItems = gson1.fromJson(sorts.toString(), new TypeToken<List<Filter>>() {}.getType());
                            ArrayList<String> SortNames = new ArrayList<>();
                            for (int i = 0; i < sortItems.size(); i++) {
                                SortNames.add(sortItems.get(i).getValue());
                            }
                            sort = SortNames.toArray(sort);
                            sortAdapter.setList(SortNames);
                            sortAdapter.notifyDataSetChanged();

                            JSONArray filterDic = objects.getJSONArray("jobTitleFilterDic");
                            filterItems = gson1.fromJson(filterDic.toString(), new TypeToken<List<Filter>>() {}.getType());
                            ArrayList<String> FilterNames = new ArrayList<>();
                            for (int i = 0; i < filterItems.size(); i++) {
                                FilterNames.add(filterItems.get(i).getValue());
                            }
                            filters = FilterNames.toArray(filters);
                            filtrateAdapter.setList(FilterNames);
                            filtrateAdapter.notifyDataSetChanged();
                        } else {
                            // A status other than 200 leaves the popups as they were and shows the
                            // server message.
                            Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Closes the shared dialog on a network error, so a failed dictionary load
                    // does not leave the spinner open; no toast is shown here.
                    error.printStackTrace();
                    LoadingUtil.closeDialog(loading);
                    loading = null;
                }
            });
            GlobalApp.addRequest(jor);
        } catch (Exception e) {
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    /**
     * Rebuilds the department popup for the hospital at selectedIndex. Index 0 ("no hospital") or
     * below yields an empty list; e.g. index 2 lists the names from organItems.get(2).getDepts().
     */
    public void getDeptList(int selectedIndex){
        ArrayList<String> DeptNames = new ArrayList<>();
        if(selectedIndex > 0) {
            deptItems = organItems.get(selectedIndex).getDepts();
            for (int i = 0; i < deptItems.size(); i++) {
                DeptNames.add(deptItems.get(i).getDeptName());
            }
        }
        // depts is the table the department click handler indexes, so it must be refreshed along
        // with the adapter.
        depts = DeptNames.toArray(depts);
        deptsAdapter.setList(DeptNames);
        deptsAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the search box and runs a search with an empty match, keeping the current sort and
     * filter keys.
     */
    public void resetPage(){
        searchBarText.setText("");
        search("");
    }

    /**
     * Requests the default doctor list with only device info, no filter object, when the view is
     * first created.
     */
    public void getFirstDoctorList(){
        try {
            if (loading == null) {
                loading = LoadingUtil.createLoadingDialog(getActivity(), null);
            }
            Map param = GlobalApp.getDeviceInfo();
            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject(gson.toJson(param));
            JsonObjectRequest jor = new JsonObjectRequest("http://www.clinic-server.example:8084//api/v2/app/doc/list.json", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Dropped when a search has begun. The dialog is then left for the search's
                    // own response to close.
                    if(searching) return;
                    try {
                        int status = response.getInt("status");
                        if (status == 200) {
                            JSONObject object = response.getJSONObject("object");
                            JSONArray doctorinfos = object.getJSONArray("doctorinfos");
                            Gson gson1 = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                            items = gson1.fromJson(doctorinfos.toString(), new TypeToken<List<SearchDoctor>>() {}.getType());
                            mAdapter.notifyDataSetChanged();
                            // The dialog is closed only on status 200 or a server error message.
                            // If parsing throws, the catch below only prints the trace and the
                            // dialog stays open.
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                        } else {
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_SHORT).show();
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
                    Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT).show();
                }
            });
            GlobalApp.addRequest(jor);
        } catch (Exception e) {
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    /**
     * Posts the current filter fields to the filter endpoint and replaces the list with the
     * result. Called after every menu choice.
     */
    public void getDoctorList(){
        try {
            if (loading == null) {
                loading = LoadingUtil.createLoadingDialog(getActivity(), null);
            }
            Map param = GlobalApp.getDeviceInfo();
            // organId and deptId are always sent empty; hospitals and departments are identified
            // by name only.
            Map req = new HashMap();
            req.put("match", match);
            req.put("organId", "");
            req.put("organName", organName);
            req.put("deptId", "");
            req.put("deptName", deptName);
            req.put("order", orderKey);
            req.put("filter", filterKey);
            // The filter object is nested under "req" inside the device-info map, which becomes
            // the JSON body.
            param.put("req", req);
            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject(gson.toJson(param));
            JsonObjectRequest jor = new JsonObjectRequest("http://www.clinic-server.example:8084//api/v2/app/doc/filter.json", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        int status = response.getInt("status");
                        if (status == 200) {
                            JSONObject object = response.getJSONObject("object");
                            JSONArray doctorinfos = object.getJSONArray("doctorinfos");
                            Gson gson1 = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                            items = gson1.fromJson(doctorinfos.toString(), new TypeToken<List<SearchDoctor>>() {}.getType());
                            mAdapter.notifyDataSetChanged();
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                        } else {
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_SHORT).show();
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
                    Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT).show();
                }
            });
            GlobalApp.addRequest(jor);
        } catch (Exception e) {
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    /**
     * Jumps straight to one department: it sets searching so the first list cannot overwrite the
     * result, clears every other criterion, and shows the department name on its tab.
     */
    public void getDoctorList(String str){
        try {
            searching = true;
            // resetFliter empties match, organName, orderKey and filterKey and resets all tab
            // labels, so the request below filters by department alone.
            resetFliter();
            deptName = str;
            // Tab position 2 is the department tab; it shows the given name instead of its header.
            mDropDownMenu.setTab(2, deptName);
            if (loading == null) {
                loading = LoadingUtil.createLoadingDialog(getActivity(), null);
            }
            Map param = GlobalApp.getDeviceInfo();
            Map req = new HashMap();
            // match is sent as a literal empty string, matching the match field that resetFliter
            // just cleared.
            req.put("match", "");
            req.put("organId", "");
            req.put("organName", organName);
            req.put("deptId", "");
            req.put("deptName", deptName);
            req.put("order", orderKey);
            req.put("filter", filterKey);
            param.put("req", req);
            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject(gson.toJson(param));
            JsonObjectRequest jor = new JsonObjectRequest("http://www.clinic-server.example:8084//api/v2/app/doc/filter.json", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        int status = response.getInt("status");
                        if (status == 200) {
                            JSONObject object = response.getJSONObject("object");
                            JSONArray doctorinfos = object.getJSONArray("doctorinfos");
                            Gson gson1 = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                            items = gson1.fromJson(doctorinfos.toString(), new TypeToken<List<SearchDoctor>>() {}.getType());
                            mAdapter.notifyDataSetChanged();
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                        } else {
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_SHORT).show();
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
                    Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT).show();
                }
            });
            GlobalApp.addRequest(jor);
        } catch (Exception e) {
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    /**
     * Text search on the search endpoint. The list is emptied at once, so the old rows disappear
     * while the request is pending.
     */
    public void search(String str){
        try {
            searching = true;
            items = new ArrayList<>();
            mAdapter.notifyDataSetChanged();
            // Writes the text into the search box so calls made from code (e.g. resetPage) keep
            // the box in step with the query.
            searchBarText.setText(str);
            if (loading == null) {
                loading = LoadingUtil.createLoadingDialog(getActivity(), null);
            }
            Map param = GlobalApp.getDeviceInfo();
            Map req = new HashMap();
            req.put("match", str);
            req.put("organId", "");
            // Hospital and department are always sent empty for a text search, whatever the menus
            // show; the order and filter keys below still apply.
            req.put("organName", "");
            req.put("deptId", "");
            req.put("deptName", "");
            req.put("order", orderKey);
            req.put("filter", filterKey);
            param.put("req", req);
            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject(gson.toJson(param));
            JsonObjectRequest jor = new JsonObjectRequest("http://www.clinic-server.example:8084//api/v2/app/doc/search.json", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        int status = response.getInt("status");
                        if (status == 200) {
                            JSONObject object = response.getJSONObject("object");
                            JSONArray doctorinfos = object.getJSONArray("doctorinfos");
                            Gson gson1 = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                            items = gson1.fromJson(doctorinfos.toString(), new TypeToken<List<SearchDoctor>>() {}.getType());
                            mAdapter.notifyDataSetChanged();
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                        } else {
                            LoadingUtil.closeDialog(loading);
                            loading = null;
                            Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_SHORT).show();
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
                    Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT).show();
                }
            });
            GlobalApp.addRequest(jor);
        } catch (Exception e) {
            e.printStackTrace();
            LoadingUtil.closeDialog(loading);
            loading = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.showSearchBtn:
                toggleSearchBar();
                break;
        }
    }

    /**
     * Switches the header between the title and the search bar. If the title is hidden the bar is
     * hidden and the title shown, and the reverse; when both are visible, neither branch matches
     * and nothing changes.
     */
    public void toggleSearchBar(){
        if (titleText.getVisibility() == View.GONE) {
            searchBarView.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
        } else if(searchBarView.getVisibility() == View.GONE) {
            titleText.setVisibility(View.GONE);
            searchBarView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adapter over the fragment's items field; inner class so it can read items and reach
     * getActivity and startActivityForResult.
     */
    public class CustomAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads the outer field on every call, so assigning a new list to items and then
            // calling notifyDataSetChanged is enough to show it.
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // Each row is inflated fresh and convertView is ignored, so the five stars added below
            // never pile up on a reused row.
            View view  = View.inflate(getActivity(), R.layout.list_search_doctor, null);
            try {
                TextView doctorName = (TextView) view.findViewById(R.id.doctorName);
                TextView fanNum = (TextView) view.findViewById(R.id.fanNum);
                TextView rate = (TextView) view.findViewById(R.id.rate);
                TextView deptName = (TextView) view.findViewById(R.id.deptName);
                TextView jobTitle = (TextView) view.findViewById(R.id.jobTitle);
                TextView organName = (TextView) view.findViewById(R.id.organName);
                TextView doctorIntro = (TextView) view.findViewById(R.id.doctorIntro);
                TextView speed = (TextView) view.findViewById(R.id.speed);
                // Any exception while filling the row, such as an unparsable rate, is caught
                // below. The partly filled row is still returned.
                if (items.get(position) != null) {
                    SearchDoctor item = items.get(position);
                    doctorName.setText(item.getName());
                    fanNum.setText(item.getFansNumber());
                    rate.setText(item.getRateNumber());
                    organName.setText(item.getHosp_Info());
                    deptName.setText(item.getDept_Info());
                    jobTitle.setText(item.getJob_Title());
                    // The doctor's "good at" text goes through StringUtil.getStringByLength with a
                    // limit of 12.
                    doctorIntro.setText(StringUtil.getStringByLength(item.getGood_At(), 12));
                    // Concatenating "" passes a String to setText, so the value is shown as text
                    // whatever type the getter returns.
                    speed.setText(item.getReturnSpeed() + "");

                    LinearLayout rateLayout = (LinearLayout)view.findViewById(R.id.rate_count);

                    // The rate is halved to map it onto five stars: a star is full while the
                    // remainder is at least 1. E.g. "7" gives 3.5, then 2.5, 1.5, 0.5, -0.5, so
                    // three full and two grey stars; any half point is dropped.
                    double rateCount = Double.parseDouble(item.getRateNumber()) / 2;
                    for (int i = 0; i < 5; i++) {
                        ImageView imageView = new ImageView(getActivity());
                        LinearLayout.LayoutParams ivLp = new LinearLayout.LayoutParams(
                                DensityUtil.dip2px(getActivity(), 14), //宽度
                                DensityUtil.dip2px(getActivity(), 15)); //高度
                        ivLp.setMargins(0, 0, DensityUtil.dip2px(getActivity(), 2), 0);
                        imageView.setLayoutParams(ivLp);
                        if (rateCount >= 1) {
                            imageView.setImageResource(R.drawable.xin);
                        }
                        else {
                            imageView.setImageResource(R.drawable.xinhui);
                        }
                        rateCount -= 1;
                        rateLayout.addView(imageView);
                    }

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), HomePageActivity.class);
                            // The row's SearchDoctor is passed as an extra, so it must be
                            // Serializable or Parcelable for putExtra to accept it. Request code 0
                            // is used for the result.
                            intent.putExtra("DOCTOR_ITEM", items.get(position));
                            startActivityForResult(intent, 0);
                        }
                    });

                    // The avatar is loaded only when NetworkUtil accepts the URL; otherwise the
                    // layout's own image stays. The same default drawable is used while loading
                    // and on load errors.
                    if (NetworkUtil.isImagesTrue(item.getPic_Url())) {
                        RoundImageView avatar = (RoundImageView) view.findViewById(R.id.doctorPost);
                        Glide.with(getActivity())
                                .load(item.getPic_Url())
                                .apply(new RequestOptions().placeholder(R.drawable.yishen_moren).error(R.drawable.yishen_moren))
                                .into(avatar);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return view;
        }
    }

    /**
     * Static reference to the fragment whose view was created most recently; it stays null until
     * onCreateView runs.
     */
    private static DoctorFragment instance = null;
    public static DoctorFragment getInstance() {
        return instance;
    }

    /**
     * Clears all five query fields and the search box and puts back the four header labels. The
     * checked rows in the popups are not reset here.
     */
    public void resetFliter(){
        match = "";
        organName = "";
        deptName = "";
        orderKey = "";
        filterKey = "";
        searchBarText.setText(match);
        // Positions 0, 2, 4 and 6 are the hospital, department, sort and filter tabs, i.e. twice
        // the header index.
        mDropDownMenu.setTab(0, headers[0]);
        mDropDownMenu.setTab(2, headers[1]);
        mDropDownMenu.setTab(4, headers[2]);
        mDropDownMenu.setTab(6, headers[3]);
    }
}
