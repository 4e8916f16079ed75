/*
 * Shows the booking options for a newly added trip and turns each tap into a server request that
 * opens HotelActivity with booking links. Trip data arrives through the launching intent and is
 * kept in fields that the labels, the listeners and the background tasks all read. Hotel and
 * scenic-spot taps first geocode the destination in one AsyncTask, then start a second task from
 * its onPostExecute with a reordered address string. Flight, train and vacation taps post the trip
 * fields directly. Each request task opens HotelActivity only when the JSON reply has "error"
 * equal to 0, while the participant row opens PartyerListActivity instead.
 */
package com.miviren.voyager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviren.voyager.utils.GoogleMapUtil;
import com.miviren.voyager.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTripFinishedActivity extends BaseActivity1 implements
		OnClickListener {

	private Context mContext;
	private String from;
	private String to;
	private String date;
	/**
	 * Defaults to 0 when the intent lacks the extra and is only forwarded to PartyerListActivity.
	 */
	private int journeyId;
    /**
     * Holds the intent value divided by 1000. A value of 0 (missing extra or under 1000) leaves
     * every option visible.
     */
    private int routedistance;
	private TextView mJiudianTV;
	private LinearLayout mJiudianLL;
	private ImageButton mBackIB;
	/**
	 * Only MyDuJiaTask shows and dismisses this dialog; the other tasks run without a progress
	 * indicator.
	 */
	ProgressDialog mDialog;
    private LinearLayout mFeijiLL;
    private TextView mFeijiTV;
    private TextView mJingdianTV;
    private LinearLayout mJingdianLL;
    private TextView mHuocheTV;
    private LinearLayout mHuocheLL;
    private LinearLayout mPeopleLL;
    private TextView mPeopleTV;
    private LinearLayout mDuJia;
    private TextView tvDujia;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trip_plain_add_finished);
		mContext = this;
		OnthewayApp.add(this);
		// initData must run first because initView builds labels from from and to and checks
		// routedistance. initListener must run last because it attaches to views that initView
		// looks up.
		initData();
		initView();
		initListener();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with OnthewayApp.add in onCreate, so the activity is registered only while it
		// exists.
		OnthewayApp.remove(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause so the Umeng analytics session covers only the time the
		// screen is in front.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initData() {
		from = getIntent().getStringExtra("startAddress");
		to = getIntent().getStringExtra("endAddress");
		date = getIntent().getStringExtra("date");
		journeyId = getIntent().getIntExtra("journeyId", 0);
        // The default passed is the field's initial 0, so a missing extra stays 0. Integer
        // division truncates: 249999 becomes 249, and 999 becomes 0.
        routedistance = getIntent().getIntExtra("routedistance", routedistance)/1000;
	}

	private void initView() {
		mBackIB = (ImageButton) this.findViewById(R.id.tripPlainAddTripPlainBack);
		mJiudianTV = (TextView) this.findViewById(R.id.jiudianTV);
		mJiudianLL = (LinearLayout) this.findViewById(R.id.jiudianLL);
        mDuJia = (LinearLayout) this.findViewById(R.id.DuJia);
        mFeijiTV = (TextView) this.findViewById(R.id.feijiTV);
		mFeijiLL = (LinearLayout) this.findViewById(R.id.feijiLL);
        tvDujia = (TextView) this.findViewById(R.id.tvDujia);
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("正在加载中...");
        // With 120 the flight row is hidden but trains stay; with 30 both rows are hidden by the
        // check below; with 0 neither is hidden.
        if(routedistance>0&&routedistance<250){
            mFeijiLL.setVisibility(View.GONE);
        }
        mJingdianLL = (LinearLayout) this.findViewById(R.id.jindianmenpiao);
        mHuocheLL = (LinearLayout) this.findViewById(R.id.huocheLL);
        if(routedistance>0&&routedistance<50){
            mHuocheLL.setVisibility(View.GONE);
        }
        mHuocheTV = (TextView) findViewById(R.id.huocheTV);
        mJingdianTV = (TextView) findViewById(R.id.jingdianTV);
        mPeopleLL = (LinearLayout) this.findViewById(R.id.peopleLL);
        mPeopleTV = (TextView) this.findViewById(R.id.peopleTV1);
		// Each label is a string resource prefix, a trip field and a suffix. A null from or to is
		// appended by StringBuilder as the text "null".
		mJiudianTV.setText(new StringBuilder().append(mContext.getString(R.string.yuding)).append(to).append(mContext.getString(R.string.dejiudian)).toString());
        // Unlike the other labels, this suffix is a literal string rather than a resource.
        tvDujia.setText(new StringBuilder().append(mContext.getString(R.string.yuding)).append(to).append("相关度假路线").toString());
		mFeijiTV.setText(new StringBuilder().append(mContext.getString(R.string.yuding)).append(from).append(mContext.getString(R.string.dao))
				.append(to).append(mContext.getString(R.string.dezhekoujipiao)).toString());
        mHuocheTV.setText(new StringBuilder().append(mContext.getString(R.string.yuding)).append(from).append(mContext.getString(R.string.dao))
                .append(to).append(mContext.getString(R.string.dehuochepiao)).toString());
        mPeopleTV.setText(new StringBuilder().append(mContext.getString(R.string.chakancong)).append(from).append(mContext.getString(R.string.dao))
                .append(to).toString());
        mJingdianTV.setText(new StringBuilder().append(mContext.getString(R.string.yuding)).append(to).append(mContext.getString(R.string.deJingdianmenpiao)).toString());
	}

	private void initListener() {
        mBackIB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
        mJiudianLL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                // The empty argument is ignored, because GetAddressTask geocodes the field to and
                // then starts MyHotelTask itself.
                new GetAddressTask().execute("");
			}
		});
        mFeijiLL.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                new MyPlaneTask().execute("");
			}
		});
        mJingdianLL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                new GetAddressJingdianTask().execute("");
            }
        });
        mHuocheLL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                new MyTrainTask().execute("");
			}
		});
        mPeopleLL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // journeyId is passed as read in initData, so it is 0 when the launching intent
                // had none.
                Intent it = new Intent(AddTripFinishedActivity.this,PartyerListActivity.class);
                it.putExtra("from",from);
                it.putExtra("to",to);
                it.putExtra("journeyId",journeyId);
                startActivity(it);
            }
        });
        mDuJia.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                new MyDuJiaTask().execute("");
            }
        });
	}

    class GetAddressJingdianTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // The geocoding call runs on the background thread. The reply is treated as a
            // comma-separated address, and a null or empty reply means no lookup result.
            String result = GoogleMapUtil.getAddr(to);
            return result;
        }

        @Override
        protected void onPostExecute(String result1) {
            super.onPostExecute(result1);
            // With no address the spot search still runs, with an empty argument, so
            // MyJingDianTask sends no city.
            if(result1 == null||"".equals(result1)){
                new MyJingDianTask().execute("");
            }else {
                // address parts: [1] city, [2] country, [3] administrative area
                String[] splits = result1.split(",");
                String countryCode = splits[0];
                String city1 = "";
                // With three or fewer parts the fourth part is absent and stays empty. With two or
                // fewer parts no spot request is started at all.
                if (splits.length > 2) {
                    String city = splits[1];
                    String countryCode1 = splits[2];
                    if (splits.length > 3) {
                        city1 = splits[3];
                    }
                    // Parts are reordered so that MyJingDianTask finds the city at index 2. For
                    // example, "A,B,C,D" becomes "C,D,B".
                    new MyJingDianTask().execute(new StringBuilder(countryCode1).append(",").append(city1).append(",").append(city).toString());
                }
            }
        }
    }



    class GetAddressTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            String result = GoogleMapUtil.getAddr(to);
            return result;
        }

        @Override
        protected void onPostExecute(String result1) {
            super.onPostExecute(result1);
            // An empty argument makes MyHotelTask post an empty JSON object, with no country, city
            // or date.
            if(result1 == null||"".equals(result1)){
                new MyHotelTask().execute("");
            }else {
                // address parts: [1] city, [2] country, [3] administrative area
                String[] splits = result1.split(",");
                String countryCode = splits[0];
                String city1 = "";
                if (splits.length > 2) {
                    String city = splits[1];
                    String countryCode1 = splits[2];
                    if (splits.length > 3) {
                        city1 = splits[3];
                    }
                    // For example, "A,B,C,D" becomes "C,D,B", and MyHotelTask then sends
                    // countryCode C and city B. With only "A,B,C" it becomes "C,,B", and split
                    // still keeps the empty middle part.
                    new MyHotelTask().execute(new StringBuilder(countryCode1).append(",").append(city1).append(",").append(city).toString());
                }
            }
        }
    }
    class MyPlaneTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null){
				try{
					// A reply that is not valid JSON throws JSONException, which is caught, so
					// nothing opens.
					JSONObject obj = new JSONObject(result);
					if(obj.has("error")){
						int error = obj.getInt("error");
						if(error == 0){
							Intent it = new Intent(mContext,HotelActivity.class);
                            // All three keys must be present. A missing one makes getString throw,
                            // the exception is caught, and no screen opens even though error was
                            // 0.
                            String[] urls = {obj.getString("ctripURL"),obj.getString("qunarURL"),obj.getString("tongchengURL")};
                            it.putExtra("urls",urls);
							startActivity(it);
						}
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			// The flight request carries a fixed language tag plus both addresses and the date. A
			// JSONException here only skips the remaining fields, and the request is still sent.
			JSONObject json = new JSONObject();
			try {
                json.put("systemLanguage","zh-Hans");
				json.put("startAddress", from);
				json.put("endAddress", to);
                json.put("date",date);
			} catch (JSONException e) {
				e.printStackTrace();
			}
            // The second argument names the server endpoint for HttpUtils. A null result means the
            // reply handling in onPostExecute is skipped.
            String result = HttpUtils.getResult(AddTripFinishedActivity.this,"airTicketURL", json);
            System.out.println("planeresult:"+result);
            return result;
		}

	}
    class MyDuJiaTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissing before the null check closes the dialog even when the request returned
            // nothing.
            mDialog.dismiss();
            if(result != null){
                try{
                    JSONObject obj = new JSONObject(result);
                    if(obj.has("error")){
                        int error = obj.getInt("error");
                        if(error == 0){
                            Intent it = new Intent(AddTripFinishedActivity.this,HotelActivity.class);
                            String[] urls = {obj.getString("ctripURL"),obj.getString("qunarURL"),obj.getString("tongchengURL")};
                            it.putExtra("urls",urls);
                            startActivity(it);
                        }
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before doInBackground starts and closed in onPostExecute.
            mDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            JSONObject json = new JSONObject();
            try {
                // The vacation request sends only the two addresses, with no date or language.
                json.put("startAddress", from);
                json.put("endAddress", to);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String result = HttpUtils.getResult(AddTripFinishedActivity.this,"GetVacationURL.action", json);
            System.out.println("planeresult:"+result);
            return result;
        }

    }
    class MyJingDianTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result != null){
                try{
                    JSONObject obj = new JSONObject(result);
                    if(obj.has("error")){
                        int error = obj.getInt("error");
                        if(error == 0){
                            Intent it = new Intent(mContext,HotelActivity.class);
                            String[] urls = {obj.getString("ctripURL"),obj.getString("qunarURL"),obj.getString("tongchengURL")};
                            it.putExtra("urls",urls);
                            startActivity(it);
                        }
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            JSONObject json = new JSONObject();
            // An empty argument comes from a failed address lookup. In that case even the date is
            // left out and an empty object is posted.
            if(!"".equals(arg0[0])){
                String[] ss =  arg0[0].split(",");
                try {
                    // Index 2 holds the city that GetAddressJingdianTask placed last, and only the
                    // city and date are sent, not the country.
                    if(ss.length>2&&ss[2]!=null) {
                        json.put("city", ss[2]);
                    }
                    json.put("date",date);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            System.out.println("json.tostring:"+json.toString());
            String result = HttpUtils.getResult(AddTripFinishedActivity.this,"spotsTicketUrl", json);
            System.out.println("hotelresult:"+result);
            return result;
        }

    }
    class MyTrainTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result != null){
                try{
                    JSONObject obj = new JSONObject(result);
                    if(obj.has("error")){
                        int error = obj.getInt("error");
                        if(error == 0){
                            Intent it = new Intent(mContext,HotelActivity.class);
                            // The train reply needs only these two keys, so the opened list has
                            // two links instead of three.
                            String[] urls = {obj.getString("ctripURL"),obj.getString("linkUrl")};
                            it.putExtra("urls",urls);
                            startActivity(it);
                        }
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            JSONObject json = new JSONObject();
            try {
                json.put("systemLanguage","zh-Hans");
                json.put("startAddress", from);
                json.put("endAddress", to);
                json.put("date",date);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String result = HttpUtils.getResult(AddTripFinishedActivity.this,"trainURL", json);
            System.out.println("planeresult:"+result);
            return result;
        }

    }
    class MyHotelTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null){
				try{
					JSONObject obj = new JSONObject(result);
					if(obj.has("error")){
						int error = obj.getInt("error");
						if(error == 0){
							Intent it = new Intent(mContext,HotelActivity.class);
                            String[] urls = {obj.getString("ctripURL"),obj.getString("qunarURL"),obj.getString("tongchengURL")};
                            it.putExtra("urls",urls);
							startActivity(it);
						}
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			JSONObject json = new JSONObject();
            // The argument is the "country,area,city" string built by GetAddressTask, or empty
            // when the lookup gave nothing.
            if(!"".equals(arg0[0])){
                String[] ss =  arg0[0].split(",");
                try {
                    // Index 0 is the country code, because GetAddressTask put the third address
                    // part first.
                    if(ss[0] != null) {
                        json.put("countryCode", ss[0]);
                    }
                    if(ss.length>2&&ss[2]!=null) {
                        json.put("city", ss[2]);
                    }
                    json.put("date",date);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            System.out.println("json.tostring:"+json.toString());
			String result = HttpUtils.getResult(AddTripFinishedActivity.this,"hotelURL.action", json);
            System.out.println("hotelresult:"+result);
            return result;
		}

	}

	@Override
	public void onClick(View arg0) {
	}

}
