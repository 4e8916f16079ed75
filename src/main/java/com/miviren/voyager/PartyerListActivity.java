/*
 * Shows two paged search-result lists for a trip: travel partners from searchPartners.action and
 * network entries from findNetworkFriend.action. The route, dates, sex filter and journey id come
 * from the launching Intent. A radio group switches which list is visible, and each list has a
 * footer view that loads its next page when clicked. Two AsyncTask subclasses build the JSON
 * request off the UI thread, then parse the reply on the UI thread. They append rows to the list
 * objects the adapters hold and advance that list's offset. The partnerSearch counter lets a
 * reload discard replies from partner requests started before it.
 */
package com.miviren.voyager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviren.voyager.adapter.SearchNetWorkResultAdapter;
import com.miviren.voyager.adapter.SearchResultAdapter;
import com.miviren.voyager.bean.FootPrint;
import com.miviren.voyager.bean.NetWorkUser;
import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.utils.ContastUtil;
import com.miviren.voyager.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartyerListActivity extends BaseActivity1{
    private ImageView mBackIB;
    private ListView mLV;
    private SearchResultAdapter adapter;
    private RadioGroup mRadioGroup;
    /**
     * Overwritten in initData, where a missing extra gives -1, meaning no sex filter is sent.
     */
    private int sex = 2;
    private String from,to;
    private ArrayList<FootPrint> fps;
    private RelativeLayout mFootView,mFootNetView;
    private TextView mLoadMoreTV,mLoadNetMoreTV;
    private int startIndex = 0,networkFriendId = 0;
    private int partnerSearch;// 每次回到行者页加一，之前的任务不再加入结果
    /**
     * Page size sent with every request; a reply shorter than this marks its list as complete.
     */
    private final int length = 18;
    /**
     * isFinished and isNetFinished stop footer clicks from requesting more; isLoading is true only
     * while a MyTask is between onPreExecute and a non-stale onPostExecute.
     */
    private boolean isFinished,isNetFinished ,isLoading;
    private ProgressBar mProgressBar,mNetProgressBar;
    private String  startTime,endTime;
    private  ArrayList<Usermanage> users;
    private int journeyId = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with OnthewayApp.remove in onDestroy.
        OnthewayApp.add(this);
        setContentView(R.layout.partyer_list);
        // initData must run first because initView hands the lists it creates to the adapters;
        // initListener needs the views found in initView; then the first partner page is
        // requested.
        initData();
        initView();
        initListener();
        // The argument is not read by MyTask.
        new MyTask().execute("");
    }

    protected void onDestroy(){
        super.onDestroy();
        OnthewayApp.remove(this);
    };
    
    @Override
    protected void onResume() {
        super.onResume();
        // Lifecycle calls are forwarded to MobclickAgent in both onResume and onPause.
        MobclickAgent.onResume(this);
    };
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    };

    private  void initData() {
        // Missing extras give -1 for sex, 0 for journeyId and null for the strings; MyTask leaves
        // null or empty strings out of the request.
        sex = getIntent().getIntExtra("sex", -1);
        from = getIntent().getStringExtra("from");
        to = getIntent().getStringExtra("to");
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");
        journeyId = getIntent().getIntExtra("journeyId", 0);
        fps = new ArrayList<FootPrint>();
        users = new ArrayList<Usermanage>();
        networkusers = new ArrayList<NetWorkUser>();
        
    }


    private ListView mNetWorkLV;
    private SearchNetWorkResultAdapter networkAdapter;
    ArrayList<NetWorkUser> networkusers;
    private void initView() {
        mLV = (ListView) findViewById(R.id.partyerList);
        mNetWorkLV = (ListView) findViewById(R.id.partyerNetWorkList);
        // Each ListView gets its own footer instance inflated from the same layout, so the two
        // lists show separate loading states.
        mFootNetView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.refresh_footer, null);
        mLoadNetMoreTV = (TextView) mFootNetView.findViewById(R.id.loadmore);
        mNetProgressBar = (ProgressBar) mFootNetView.findViewById(R.id.progress);
    
        mFootView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.refresh_footer, null);
        mLoadMoreTV = (TextView) mFootView.findViewById(R.id.loadmore);
        mProgressBar = (ProgressBar) mFootView.findViewById(R.id.progress);
       
        
        // Footers are added before setAdapter, which older Android versions require.
        mLV.addFooterView(mFootView);
        mNetWorkLV.addFooterView(mFootNetView);
        // The adapters receive the same list objects that the tasks later append to.
        adapter = new SearchResultAdapter(this, users, mLV, false);
        mLV.setAdapter(adapter);
        networkAdapter = new SearchNetWorkResultAdapter(this, networkusers,mNetWorkLV);
        mNetWorkLV.setAdapter(networkAdapter);
        
        
        mBackIB = (ImageView) findViewById(R.id.ivPartyer);
        mRadioGroup = (RadioGroup) findViewById(R.id.searchresultRG);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int checkedId) {
                
                // Choosing the partner tab always reloads from page one. Bumping partnerSearch
                // makes any MyTask still running drop its reply. For example, a task created at
                // counter 0 finishes after the switch to 1 and returns without touching users.
                if(checkedId == R.id.xingZheTongLuRB){
                    users.clear();
                    adapter.notifyDataSetChanged();
                    // the list is reloaded from its first page
                    startIndex = 0;
                    isFinished = false;
                    partnerSearch++;
                    new MyTask().execute("");
                    isClickxingZheTongLu = true;
                    mLV.setVisibility(View.VISIBLE);
                    mNetWorkLV.setVisibility(View.GONE);
                }else if(checkedId == R.id.yuntongluFansRB){
                    isClickxingZheTongLu = false;
                    mLV.setVisibility(View.GONE);
                    if(networkusers.size() == 0){
                        new MyNetWorkTask().execute("");
                    }
                    mNetWorkLV.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    /**
     * Records which tab was last chosen in the radio group.
     */
    private boolean isClickxingZheTongLu = true;

    private void initListener() {

        mLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Position indexes users directly, so rows line up with the list order that MyTask
                // builds.
                Usermanage user = users.get(position);
                // A totalLogNum of -1 opens PlanSearchInfoActivity; any other value opens
                // FootInfoActivity. Both receive the same user extra.
                if(user.totalLogNum == -1){
                    Intent intent = new Intent(PartyerListActivity.this,PlanSearchInfoActivity.class);
                    intent.putExtra("user", user);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(PartyerListActivity.this,FootInfoActivity.class);
                    intent.putExtra("user", user);
                    startActivity(intent);
                }
                
               
            }

        });
        mNetWorkLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Opens the entry's articleUrl in BrowserActivity, passing its title along.
                Intent it = new Intent(PartyerListActivity.this,BrowserActivity.class);
                it.putExtra("str_url", networkusers.get(position).articleUrl);
                it.putExtra("isfromSearch", true);
                it.putExtra("title", networkusers.get(position).title);
                startActivity(it);
            }

        });
        mBackIB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        mFootView.setOnClickListener(new View.OnClickListener(){ 
            @Override
            public void onClick(View  arg0) { 
                // Ignores taps while a page is loading or after a short page has ended the list.
                if(!isFinished && !isLoading)
                new MyTask().execute(""); 
            } 
           }); 
        mFootNetView.setOnClickListener(new View.OnClickListener(){ 
            @Override
            public void onClick(View  arg0) { 
                // isNetFinished is also true during a network request, so this guard blocks repeat
                // taps.
                if(!isNetFinished && !isLoading)
                new MyNetWorkTask().execute(""); 
            } 
           }); 
        
        
        
    }
    /**
     * Offset of the next network page; it is never reset because the network list is never
     * cleared.
     */
    private int startIndex1 = 0;
    class MyNetWorkTask extends AsyncTask<String, String, String> {     
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mNetProgressBar.setVisibility(View.VISIBLE);
            mLoadNetMoreTV.setText(R.string.jiazaizhong);
            // Setting isNetFinished here makes footer clicks ignored while a request is running.
            // onPostExecute sets it back to false, so a failed request can be retried.
            isNetFinished = true;
         }
         
        @Override
        protected String doInBackground(String... arg0) {
            // The local journeyId shadows the field. Both callers pass an empty string, so 0 is
            // sent.
            String result = null;
            int journeyId = 0;
            JSONObject json = new JSONObject();
            if(!"".equals(arg0[0])){
                journeyId = Integer.parseInt(arg0[0]);
            }
            try {
                json.put("startIndex", startIndex1);
                json.put("length", length);
                json.put("journeyId", journeyId);
                json.put("startAddress", from);
                json.put("endAddress", to);
                json.put("startDate", startTime);
                result = HttpUtils.getResult(PartyerListActivity.this,"findNetworkFriend.action",json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println("result>>>>"+result);
            // The retry state is set first and replaced only when the reply parses with error 0.
            mNetProgressBar.setVisibility(View.GONE);
            isNetFinished = false;
            mLoadNetMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
            // A null or empty reply, a nonzero error or a JSONException all leave the retry text
            // showing with the footer enabled.
            if(!"".equals(result) && result != null){
                try {
                    JSONObject obj = new JSONObject(result);;
                    if(obj.getInt("error") == 0){
                        isNetFinished = false;
                        mLoadNetMoreTV.setText(R.string.jiazaigengduo);
                        mNetProgressBar.setVisibility(View.GONE);
                        
                        JSONArray array = obj.getJSONArray("networkFriends");
                        // For example, pages of 18 then 5 entries leave startIndex1 at 23. The
                        // second page marks the list complete.
                        if(array.length() < length){
                            isNetFinished = true;
                            mLoadNetMoreTV.setText(R.string.jiazaiwanbi);
                            
                        }
                        for(int i= 0; i<array.length(); i++){
                            NetWorkUser user = new NetWorkUser();
                            JSONObject json = array.getJSONObject(i);
                            // Each key is optional; a missing key leaves that NetWorkUser field at
                            // its default.
                            if(json.has("userPicUrl")){
                                user.userPicUrl = json.getString("userPicUrl");
                            }
                            if(json.has("startDate")){
                                user.startDate = json.getString("startDate");
                            }
                            if(json.has("title")){
                                user.title = json.getString("title");
                            }
                              if(json.has("username")){
                                user.username = json.getString("username");
                            }
                              if(json.has("source")){
                                  user.source = json.getString("source");
                              }
                              if(json.has("networkFriendId")){
                                  user.networkFriendId = json.getInt("networkFriendId");
                              }
                              if(json.has("startAdress")){
                                  user.startAdress = json.getString("startAdress");
                              }
                              if(json.has("endDate")){
                                  user.endDate = json.getString("endDate");
                              }
                              if(json.has("endAdress")){
                                  user.endAdress = json.getString("endAdress");
                              }
                              if(json.has("userProfileUrl")){
                                  user.userProfileUrl = json.getString("userProfileUrl");
                              }
                              if(json.has("articleUrl")){
                                  user.articleUrl = json.getString("articleUrl");
                              }
                              networkusers.add(user);
                        }
                            // Advancing by the count actually received keeps the next request
                            // contiguous even when the page is short.
                            startIndex1 = startIndex1 + array.length();
                            networkAdapter.setData(networkusers);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
           
        }
    }
    
    
    class MyTask extends AsyncTask<String, String, String> {     
    /**
     * This field initializer runs when new MyTask() is called on the UI thread, so it captures the
     * counter value at the time the request is created.
     */
    private final int search = partnerSearch;
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressBar.setVisibility(View.VISIBLE);
        mLoadMoreTV.setText(R.string.jiazaizhong);
        // Footer clicks are blocked until this task's reply is handled. A stale task returns early
        // without clearing this flag, but the newer task clears it when it finishes.
        isLoading = true;
     }
     
    @Override
    protected String doInBackground(String... arg0) {
        String result = null;
        JSONObject json = new JSONObject();
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PartyerListActivity.this);
            // The requesting user's id is read from default SharedPreferences under
            // ContastUtil.userManageId; 0 is sent if none is stored.
            int uerid = sp.getInt(ContastUtil.userManageId, 0);
            json.put("requestUserId", uerid);
            
            // The address, sex and date filters are added only when they are set; journeyId,
            // startIndex and length are always sent.
            if(from!= null && !from.equals("")){
                json.put("startAddress", from);
            }
            if(to!= null && !to.equals("")){
                json.put("endAddress", to);
            }
            if(sex != -1){
                json.put("sex", sex);
            }
            if(startTime!= null && !startTime.equals("")){
                json.put("beginWithDate", startTime);
            }
            if(endTime != null && !"".equals(endTime)){
                json.put("endWithDate", endTime);
            }
            json.put("journeyId", journeyId);
            json.put("startIndex", startIndex);
            json.put("length", length);
            System.out.println("json++++++++++++++++++"+json.toString());
            result = HttpUtils.getResult(PartyerListActivity.this,"searchPartners.action",json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A stale reply is dropped before it changes the footer or users, because a newer task
        // owns them.
        if (search != partnerSearch) {
            return;
        }
        mProgressBar.setVisibility(View.GONE);
        isLoading = false;
        System.out.println(" result fansssssssssss: " + result);
        // On a null, empty or error reply, isFinished stays false, so tapping the footer retries
        // the same startIndex.
        if(!"".equals(result) && result != null){
            try {
                JSONObject obj = new JSONObject(result);;
                if(obj.getInt("error") == 0){
                    mLoadMoreTV.setText(R.string.jiazaigengduo);
                    JSONArray array = obj.getJSONArray("list");
                    // A short page ends paging: isFinished blocks further footer requests and the
                    // footer shows the completion text.
                    if(array.length() < length){
                        isFinished = true;
                        mLoadMoreTV.setText(R.string.jiazaiwanbi);
                    }
                    for(int i= 0; i<array.length(); i++){
                        Usermanage user = new Usermanage();
                        JSONObject json = array.getJSONObject(i);
                        if(json.has("travelContent")){
                            user.lastUpdateMileage = json.getString("travelContent");
                        }
                        if(json.has("userName")){
                            user.nickName = json.getString("userName");
                        }
                        if(json.has("userImage")){
                            user.photoUrl = json.getString("userImage");
                        }
                        if(json.has("city")){
                            user.city = json.getString("city");
                        }
                        if(json.has("startDate")){
                            user.startDate = json.getString("startDate");
                        }
                        if(json.has("sex")){
                            user.sex = json.getInt("sex");
                        }
                        if(json.has("userId")){
                            user.id = json.getInt("userId");
                        }
                        // This value drives which activity opens when the row is tapped.
                        if(json.has("totalNum")){
                            user.totalLogNum = json.getInt("totalNum");
                        }
                        if(json.has("journeyId")){
                            user.journeyId = json.getInt("journeyId");
                        }
                        users.add(user);
                    }
                        // For example, pages of 18 then 18 then 7 rows request offsets 0, 18 and
                        // 36. The last page sets isFinished.
                        startIndex += array.length();
                        // setData receives the same list it already holds; notifyDataSetChanged
                        // then redraws the appended rows.
                        adapter.setData(users);
                        adapter.notifyDataSetChanged();
                }else{
                    mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
                }
            } catch (JSONException e) {
               
                e.printStackTrace();
            }
        
        }else{
            mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
        }
    }
}
}
