/*
 * Shows a paged list of other travellers for one of several search modes chosen by the "from"
 * intent extra, and opens a detail screen when a row is tapped. onCreate reads the intent through
 * initData, builds the header, list and filter popups, then starts one AsyncTask whose endpoint
 * and request body depend on from. Each task posts a JSON body through HttpUtils.getResult on a
 * worker thread. Back on the UI thread it parses the reply into Usermanage rows, appends them to
 * the shared users list and hands that list to SearchResultAdapter. Paging state is shared by all
 * tasks: startIndex (or startIndex1 for the network-friend list) grows by each page's size,
 * isLoading blocks overlapping loads, and isFinished stops load-more once a page is shorter than
 * length. Picking a plan or a sex filter resets that state, clears users and reloads from offset
 * 0; in the plan modes a short last page chains into MyNetWorkTask, which appends network-friend
 * rows after a divider row.
 */
package com.miviren.voyager;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.miviren.refreshlistview.interf.OnRefreshListener;
import com.miviren.refreshlistview.view.RefreshListView;
import com.miviren.voyager.adapter.PopAdapter;
import com.miviren.voyager.adapter.SearchNetWorkResultAdapter;
import com.miviren.voyager.adapter.SearchResultAdapter;
import com.miviren.voyager.bean.FootPrint;
import com.miviren.voyager.bean.Hot;
import com.miviren.voyager.bean.NetWorkUser;
import com.miviren.voyager.bean.Same;
import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.utils.ContastUtil;
import com.miviren.voyager.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All paging and filter state lives in fields. The inner AsyncTask classes are non-static, so they
 * change these fields directly in onPreExecute and onPostExecute, while doInBackground reads
 * startIndex, sex and the intent values from its worker thread.
 */
public class SearchFormFirst extends BaseActivity1 {
	/**
	 * 同路人搜索结果
	 */
	private RefreshListView lvResult;
	/**
	 * 返回
	 */
	private ImageView ivBack;
	/**
	 * Created in initData and cleared when a plan is picked; no task in this class adds to it.
	 */
	private ArrayList<FootPrint> fps;// 脚迹数据
	/**
	 * The one row list behind the adapter. It holds partner, nearby or hot-spot users, plus
	 * network-friend rows whose netUser is set. Every task appends to it and then passes the same
	 * list to adapter.setData.
	 */
	private ArrayList<Usermanage> users;

	private ArrayList<NetWorkUser> networkusers;

	/**
	 * Destination text from the "to" extra. It appears in the mode-6 title and is sent as
	 * endAddress only when not empty.
	 */
	private String to;
	/**
	 * 精度
	 */
	private double precise;
	/**
	 * 当前城市纬度
	 */
	private String nowlat;
	/**
	 * 当前城市经度
	 */
	private String nowlon;

	private String nowCity;
	/**
	 * 跳转过来的经度
	 */
	private String lon;
	/**
	 * 跳转过来的纬度
	 */
	private String lat;

	/**
	 * Search mode from the "from" extra, default 0. Modes 0 and 1 query findSamePartnerList, 2
	 * findNearUserListV3, 6 searchPartners, and any other value findHotSpotsList (the nested
	 * hot-spot screen uses 3). Every load, click and title branch switches on it.
	 */
	int from;

	private SearchResultAdapter adapter;

	private SearchNetWorkResultAdapter netAdapter;

	private TextView tvLuCheng;
	/**
	 * Filter sent with every list request: 0 and 1 from the two gender options in the filter
	 * popup, 2 from the "all" option and as the starting value.
	 */
	private int sex = 2;

	/**
	 * Plan id for the partner and network-friend requests. It starts from the planId extra (0 if
	 * missing) and is replaced when a plan is picked in the plan popup; it is a different field
	 * from journeyId below.
	 */
	int journeyid = 0;
	/**
	 * 数据加载完成
	 */
	private boolean isFinished;

	/**
	 * Footer inflated from refresh_footer. Its loadmore text and progress bar are the load-state
	 * display that every paged task updates.
	 */
	private RelativeLayout mFootView;

	private ProgressDialog mProgressDialog;

	private TextView mLoadMoreTV;

	private ProgressBar mProgressBar;

	/**
	 * Page size for every paged request. A reply with fewer items marks the list finished: a page
	 * of 7 sets isFinished and moves startIndex from 20 to 27.
	 */
	private final int length = 10;
	// 弹出窗口布局
	private PopupWindow popupWindow;

	private RelativeLayout mainLayout;

	// 是否弹出窗口
	private boolean isPopShowing = false;

	/**
	 * Tapping it opens the plan popup only when none is showing and sames has entries; the popup's
	 * dismiss listener clears isPopShowing so it can open again.
	 */
	private RelativeLayout llPop;

	ImageView ivPop;
	// 下拉布局
	Spinner s;

	List<String> list;
	// 下拉适配器
	private PopAdapter spinnerAdapter;

	/**
	 * The user's own plans, filled only by MyDestTask. The sex filter clears it before MyDestTask
	 * refills it, and the plan popup's adapter is given this same list.
	 */
	private ArrayList<Same> sames;
	// 选择pop布局
	private LinearLayout popLinearLayout;

	private PopupWindow selectPop;
	// 选择按钮
	private ImageView selectImageView;
	// 请求索引
	private int startIndex = 0;

	// 引导提示
	private ImageView ivGuide;

	/**
	 * Shown and hidden together with ivGuide as the first-run guide overlay.
	 */
	private ImageView ivCutBack;
	// 热点人群参数
	private Hot hot;

	/**
	 * Read from the "HOT" extra only when that key is present, otherwise false. In the hot-spot
	 * modes it picks the title, the header behaviour, the row tap target and HotAddressTask's
	 * timeLine ("" sends 0, "1" sends 1).
	 */
	private boolean isHot;

	private String startTime;

	private String endTime;

	/**
	 * Only null-checked, in MyTask: coordinates and destCity are sent only when lon, lat and city
	 * are all present.
	 */
	private String city;

	/**
	 * Destination from the extra. It appears in the plan-mode titles, is sent as destCity to
	 * findSamePartnerList and as endAddress to findNetworkFriend.
	 */
	private String destCity;

	/**
	 * Only read, by the hot-spot header, which passes it as planId to the nested screen.
	 */
	private int journeyId;

	/**
	 * False until the footer listener installed by MyNetWorkTask is tapped. While it is false,
	 * MyNetWorkTask adds a divider row before its items; a plan pick or a sex filter sets it back
	 * to false.
	 */
	private boolean isClickNet;

	private int networkFriendId = 0;

	/**
	 * Offset into the network-friend list. It is kept apart from startIndex so the two lists page
	 * independently, and both are reset together.
	 */
	private int startIndex1 = 0;

	/**
	 * Set in each paged task's onPreExecute and cleared when a page arrives or a load fails. The
	 * guarded load-more paths check it so two requests never ask for the same offset.
	 */
	private boolean isLoading;

	/**
	 * Builds the screen and then starts the first load for the current mode. initData has to run
	 * before the adapter is attached and before any task starts, since it sets from, the adapter
	 * and the request inputs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchfromfirst);
		// 创建进度框
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("数据加载中...");
		mProgressDialog.setCancelable(false);// 设置进度条是否可以按退回键取消
		mProgressDialog.setIndeterminate(false);
		// Cancel is disabled, so the back key is caught here instead: pressing it while the dialog
		// shows closes the whole activity, not only the dialog.
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				if (mProgressDialog.isShowing() && arg1 == KeyEvent.KEYCODE_BACK
						&& arg2.getAction() == KeyEvent.ACTION_DOWN) {
					finish();
					return true;
				}
				return false;
			}
		});

		// The blocking dialog stays up until the first page arrives. The paged tasks dismiss it in
		// onPostExecute; MyDestTask and MyNetWorkTask do not.
		mProgressDialog.show();
		lvResult = (RefreshListView) findViewById(R.id.lvSearchResult);
		llPop = (RelativeLayout) findViewById(R.id.llPop);
		ivPop = (ImageView) findViewById(R.id.ivIsPop);
		ivGuide = (ImageView) findViewById(R.id.ivGuide);
		ivCutBack = (ImageView) findViewById(R.id.ivCutBack);
		selectImageView = (ImageView) findViewById(R.id.select);
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		selectImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopWindow();

			}
		});
		ivGuide.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ivGuide.setVisibility(View.GONE);
				ivCutBack.setVisibility(View.GONE);
			}
		});
		llPop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isPopShowing) {
					// sames stays empty until MyDestTask returns, and it stays empty outside modes
					// 0 and 1, where MyDestTask never runs, so the popup does not open there.
					if (sames.size() > 0) {
						isPopShowing = true;
						showPopUp();
					}

				}

			}
		});
		sames = new ArrayList<Same>();
		ivBack = (ImageView) findViewById(R.id.ivback);
		mFootView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.refresh_footer, null);
		mLoadMoreTV = (TextView) mFootView.findViewById(R.id.loadmore);
		tvLuCheng = (TextView) findViewById(R.id.tvLuCheng);
		mProgressBar = (ProgressBar) mFootView.findViewById(R.id.progress);
		// initData sets from, the title, the adapter and any header row; the mode checks below and
		// setAdapter rely on it.
		initData();
		// The guide overlay appears only in mode 0 and only once. The flag is written as soon as
		// the overlay is shown, so every later start reads true and skips it.
		if (from == 0) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SearchFormFirst.this);
			boolean isfirst = sp.getBoolean("SearchFormFirst", false);
			if (!isfirst) {
				ivGuide.setVisibility(View.VISIBLE);
				ivCutBack.setVisibility(View.VISIBLE);
				Editor editor = sp.edit();
				editor.putBoolean("SearchFormFirst", true);
				editor.commit();
			}
		}

		// Attached after initData has added any header view.
		lvResult.setAdapter(adapter);

		ivBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lvResult.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row index inside users after the header rows. With one header, a tap at position
				// 3 gives row 2.
				int row = position - lvResult.getHeaderViewsCount();
				if (users.size() > row) {
					// Rows with netUser set come from MyNetWorkTask. Its divider row has id -1 and
					// opens nothing; real entries open their article in BrowserActivity with the
					// entry's title.
					if (users.get(row).netUser != null) {
						if (users.get(row).id != -1) {
							Intent it = new Intent(SearchFormFirst.this, BrowserActivity.class);
							it.putExtra("str_url", users.get(row).netUser.articleUrl);
							it.putExtra("isfromSearch", true);
							it.putExtra("title", users.get(row).netUser.title);
							startActivity(it);
						}

					} else {
						// For partner and nearby rows the detail screen depends on the mode. These
						// three branches index users by position as given, while the remaining
						// modes subtract one for their header row.
						if (from == 1) {
							Intent intent = new Intent(SearchFormFirst.this, FootInfoActivity.class);
							Usermanage user = users.get(position);
							intent.putExtra("user", user);
							startActivity(intent);
						} else if (from == 2) {
							Intent intent = new Intent(SearchFormFirst.this, PersonalDataActivity.class);
							intent.putExtra("user", users.get(position));
							startActivity(intent);
						} else if (from == 0) {
							Intent intent = new Intent(SearchFormFirst.this, PlanSearchInfoActivity.class);
							Usermanage user = users.get(position);
							intent.putExtra("user", user);
							startActivity(intent);
						} else {
							// Hot-spot and destination modes: isHot picks FootInfoActivity,
							// otherwise PlanSearchInfoActivity.
							if (isHot) {
								Intent intent = new Intent(SearchFormFirst.this, FootInfoActivity.class);
								Usermanage user = users.get(position - 1);
								intent.putExtra("user", user);
								startActivity(intent);
							} else {
								Intent intent = new Intent(SearchFormFirst.this, PlanSearchInfoActivity.class);
								Usermanage user = users.get(position - 1);
								intent.putExtra("user", user);
								startActivity(intent);
							}

						}
					}

				} else {
					// Only positions past the rows get here. The position - 1 check keeps the
					// lookup in range, and the footer row still falls through without opening
					// anything.
					Intent intent = new Intent(SearchFormFirst.this, PlanSearchInfoActivity.class);
					if (users.size() > (position - 1)) {

						System.out.println("OK");
						Usermanage user = (users.get(position - 1));
						intent.putExtra("user", user);
						startActivity(intent);
					}

				}

			}
		});
		// Pull-up load-more, routed to the same task that made the first load for this mode. The
		// guarded branches skip the call while a load runs or after the last page; the hot-spot
		// branch starts HotAddressTask without those checks.
		lvResult.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onLoadingMore() {
				if (from == 2) {
					if (!isFinished && !isLoading)
						new NearUserTask().execute("");
				} else {
					if (from == 0 || from == 1) {

						// A journeyid of 0 goes out as an empty string, which MyTask parses back
						// to 0, so both calls send the same journeyId.
						if (!isFinished && !isLoading) {
							// 查询计划
							if (journeyid == 0)
								new MyTask().execute("");
							else
								new MyTask().execute(journeyid + "");
						}
					} else {
						// 去哪
						if (from == 6) {
							if (!isFinished && !isLoading) {
								new MySearchTask().execute("");
							}
						} else {
							if (isHot) {
								new HotAddressTask().execute("");
							} else {
								new HotAddressTask().execute("1");
							}
						}

					}

				}

			}
		});
		// Tapping the footer repeats the onLoadingMore routing until MyNetWorkTask replaces this
		// listener.
		mFootView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (from == 2) {
					if (!isFinished && !isLoading)
						new NearUserTask().execute("");
				} else {
					if (from == 0 || from == 1) {
						if (!isFinished && !isLoading) {
							// 查询计划
							if (journeyid == 0)
								new MyTask().execute("");
							else
								new MyTask().execute(journeyid + "");
						}
					} else {
						// 去哪
						if (from == 6) {
							if (!isFinished && !isLoading) {
								new MySearchTask().execute("");
							}
						} else {
							if (isHot) {
								new HotAddressTask().execute("");
							} else {
								new HotAddressTask().execute("1");
							}
						}

					}

				}

			}
		});

		// First load for the mode. Modes 0 and 1 also fetch the user's plan list for the plan
		// popup at the same time.
		if (from == 2) {
			// 附近的人
			new NearUserTask().execute("");
		} else {
			if (from == 0 || from == 1) {
				// 查询计划
				new MyTask().execute(journeyid + "");
				// MyDestTask only fills sames; it touches neither users nor the dialog.
				new MyDestTask().execute("");
			} else {
				// 去哪
				if (from == 6) {
					new MySearchTask().execute("");
				} else {
					if (isHot) {
						new HotAddressTask().execute("");
					} else {
						new HotAddressTask().execute("1");
					}
				}

			}

		}

	}

	/**
	 * 显示计划
	 */
	private void showPopUp() {
		// A new popup and list are built on every opening. The window is 300 by 600 units scaled
		// by OnthewayApp.density, so 900 by 1800 pixels at density 3, and it drops down under the
		// title.
		popLinearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popway, null);
		ListView lv = (ListView) popLinearLayout.findViewById(R.id.lvWay);
		popupWindow = new PopupWindow(popLinearLayout, (int) (300 * OnthewayApp.density),
				(int) (600 * OnthewayApp.density));
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Marks only the picked plan as checked, so PopAdapter can show the choice, and
				// puts its name into the title with the prefix for the current plan mode.
				for (int i = 0; i < sames.size(); i++) {
					if (i == position) {
						sames.get(i).setCheck(true);
						if (from == 0) {
							tvLuCheng.setText("计划去  " + sames.get(i).getName());
						} else {
							tvLuCheng.setText("曾去过  " + sames.get(i).getName());
						}

					} else {
						sames.get(i).setCheck(false);
					}
				}
				// Switching plan restarts both lists at offset 0 and drops the old rows before
				// MyTask loads the first page for the new journeyid. isClickNet is cleared so the
				// next network-friend batch gets its divider again.
				startIndex = 0;
				startIndex1 = 0;
				isClickNet = false;
				journeyid = sames.get(position).getId();
				isFinished = false;
				users.clear();
				fps.clear();
				adapter.setData(users);
				new MyTask().execute(journeyid + "");
				spinnerAdapter.setData(sames);
				popupWindow.dismiss();
			}
		});
		// 加载数据
		spinnerAdapter = new PopAdapter(this, sames);
		lv.setAdapter(spinnerAdapter);
		// Focusable and outside-touchable with a background drawable, so a tap outside or the back
		// key closes the popup and fires the listener that clears isPopShowing.
		popupWindow.setFocusable(true);
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			@SuppressLint({ "NewApi", "ResourceAsColor" })
			public void onDismiss() {
				isPopShowing = false;

			}
		});
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(tvLuCheng);
	}

	/**
	 * Reads every search input from the launching intent; missing string extras stay null and
	 * numeric ones fall back to 0. It then sets the title and the adapter, and for modes 6 and
	 * above a header row.
	 */
	private void initData() {
		fps = new ArrayList<FootPrint>();
		from = getIntent().getIntExtra("from", 0);
		lon = getIntent().getStringExtra("lon");
		lat = getIntent().getStringExtra("lat");
		to = getIntent().getStringExtra("to");
		nowlon = getIntent().getStringExtra("nowlng");
		nowlat = getIntent().getStringExtra("nowlat");
		city = getIntent().getStringExtra("city");
		journeyid = getIntent().getIntExtra("planId", 0);
		destCity = getIntent().getStringExtra("destCity");
		nowCity = getIntent().getStringExtra("nowCity");
		precise = getIntent().getDoubleExtra("precise", 0);
		hot = (Hot) getIntent().getSerializableExtra("hot");
		// isHot keeps its default false unless the HOT extra is present.
		if (getIntent().getExtras().containsKey("HOT"))
			isHot = getIntent().getBooleanExtra("HOT", false);
		users = new ArrayList<Usermanage>();
		networkusers = new ArrayList<NetWorkUser>();
		if (from == 0) {
			tvLuCheng.setText("计划去  " + destCity);
			// Only nearby mode passes true as the adapter's last argument.
			adapter = new SearchResultAdapter(this, users, lvResult, false);
		} else if (from == 1) {
			tvLuCheng.setText("曾去过  " + destCity);
			adapter = new SearchResultAdapter(this, users, lvResult, false);
		} else if (from == 2) {
			tvLuCheng.setText("附近的人");
			adapter = new SearchResultAdapter(this, users, lvResult, true);
			ivPop.setVisibility(View.GONE);
			selectImageView.setImageResource(R.drawable.index_shai_xuan);
		} else if (from == 6) {
			tvLuCheng.setText("行程→" + to);
			adapter = new SearchResultAdapter(this, users, lvResult, false);
			ivPop.setVisibility(View.GONE);
			// Destination mode adds a header; its advanced-search link to SearchActivity is wired
			// only when isHot is false.
			LinearLayout mHeadView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.aboutmore, null);
			TextView tvAboutMore = (TextView) mHeadView.findViewById(R.id.tvAboutMore);
			tvAboutMore.setText(" 高级搜索");
			if (!isHot)
				mHeadView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SearchFormFirst.this, SearchActivity.class);
						startActivity(intent);
					}
				});
			// Added with the plain overload, so the header is an ordinary list position and shifts
			// every row down by one.
			lvResult.addHeaderView(mHeadView);
		} else {

			// The remaining values of from are the hot-spot modes. hot must have been passed,
			// since its hotCity is read here.
			if (isHot) {
				tvLuCheng.setText("曾去过 " + hot.hotCity);
			} else {
				tvLuCheng.setText(nowCity + "周边→" + hot.hotCity);
			}

			adapter = new SearchResultAdapter(this, users, lvResult, false);
			ivPop.setVisibility(View.GONE);
			LinearLayout mHeadView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.aboutmore, null);
			// numberTextView is assigned only here; HotAddressTask writes the total into it when
			// isHot.
			numberTextView = (TextView) mHeadView.findViewById(R.id.tvAboutMore);
			// The nested hot-spot screen shows a running total in a header that ignores taps.
			if (isHot) {
				numberTextView.setText("总人数:0");
				mHeadView.setClickable(false);
				mHeadView.setFocusable(false);
				mHeadView.setFocusableInTouchMode(false);
				numberTextView.setClickable(false);
			} else {
				numberTextView.setText("看看谁去过" + hot.hotCity);
				// Otherwise a header tap opens this activity again in mode 3 with HOT set and the
				// hot spot as destination, so the new screen lists its users through
				// HotAddressTask with timeLine 0.
				mHeadView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SearchFormFirst.this, SearchFormFirst.class);
						intent.putExtra("lon", hot.hotlng + "");
						intent.putExtra("lat", hot.hotlat + "");
						intent.putExtra("city", hot.hotCity);
						intent.putExtra("nowCity", nowCity);
						intent.putExtra("nowlat", nowlat + "");
						intent.putExtra("nowlng", nowlon + "");
						intent.putExtra("precise", precise);
						intent.putExtra("hot", hot);
						intent.putExtra("HOT", true);
						intent.putExtra("planId", journeyId);
						intent.putExtra("from", 3);
						intent.putExtra("destCity", hot.hotCity);
						startActivity(intent);

					}
				});
			}

			// Added as not selectable, so the list's item listener ignores the header.
			lvResult.addHeaderView(mHeadView, null, false);

		}

	}

	private TextView numberTextView;

	/**
	 * 筛选
	 */
	private void showPopWindow() {
		// Filter sheet with three sex options and a cancel button, anchored bottom-centre of
		// mainLayout; a new window is built on every opening.
		LinearLayout popLinearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.select_pop_layout,
				null);
		LinearLayout grilLayout = (LinearLayout) popLinearLayout.findViewById(R.id.gril);
		LinearLayout boyLayout = (LinearLayout) popLinearLayout.findViewById(R.id.boy);
		LinearLayout allLayout = (LinearLayout) popLinearLayout.findViewById(R.id.all);
		Button cancleButton = (Button) popLinearLayout.findViewById(R.id.cancle);
		grilLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each option sets sex and then runs the same reset and reload; only the value
				// differs: 0 here, 1 and 2 in the two handlers below.
				sex = 0;
				// A new sex filter clears the results and the plan list, then reloads both from
				// offset 0. fps is left as it is.
				startIndex = 0;
				startIndex1 = 0;
				isClickNet = false;
				isFinished = false;
				users.clear();
				selectPop.dismiss();
				// sames is cleared as well, and only modes 0 and 1 rerun MyDestTask to refill it.
				sames.clear();
				// The blocking dialog shows again until the first filtered page arrives.
				mProgressDialog.show();
				if (from == 0 || from == 1) {

					new MyTask().execute(journeyid + "");
					new MyDestTask().execute("");
				} else {
					if (from == 2) {
						// 附近的人
						new NearUserTask().execute("");
					} else {
						// 去哪
						if (from == 6) {
							new MySearchTask().execute("");
						} else {
							if (isHot) {
								new HotAddressTask().execute("");
							} else {
								new HotAddressTask().execute("1");
							}

						}

					}
				}

			}
		});
		boyLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				sex = 1;
				startIndex = 0;
				startIndex1 = 0;
				isClickNet = false;
				isFinished = false;
				users.clear();
				selectPop.dismiss();
				sames.clear();
				mProgressDialog.show();
				if (from == 0 || from == 1) {

					new MyTask().execute(journeyid + "");
					new MyDestTask().execute("");
				} else {
					if (from == 2) {
						// 附近的人
						new NearUserTask().execute("");
					} else {
						// 去哪
						if (from == 6) {
							new MySearchTask().execute("");
						} else {
							if (isHot) {
								new HotAddressTask().execute("");
							} else {
								new HotAddressTask().execute("1");
							}

						}

					}
				}

			}
		});
		allLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 2 is also the value the activity starts with.
				sex = 2;
				startIndex = 0;
				startIndex1 = 0;
				isClickNet = false;
				isFinished = false;
				users.clear();
				selectPop.dismiss();
				sames.clear();
				mProgressDialog.show();
				if (from == 0 || from == 1) {

					new MyTask().execute(journeyid + "");
					new MyDestTask().execute("");
				} else {
					if (from == 2) {
						// 附近的人
						new NearUserTask().execute("");
					} else {
						// 去哪
						if (from == 6) {
							new MySearchTask().execute("");
						} else {
							if (isHot) {
								new HotAddressTask().execute("");
							} else {
								new HotAddressTask().execute("1");
							}

						}

					}
				}

			}
		});
		cancleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectPop.dismiss();
			}
		});
		// Full width and as tall as its content. A background drawable with focus and outside
		// touch enabled lets a tap outside or the back key close it.
		selectPop = new PopupWindow(popLinearLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		selectPop.setFocusable(true);
		selectPop.setOutsideTouchable(true);
		selectPop.setBackgroundDrawable(new BitmapDrawable());
		selectPop.showAtLocation(mainLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Reports a spinner choice in a long toast showing the item's toString, or a notice when
	 * nothing is selected.
	 */
	class SpinnerListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			String selected = parent.getItemAtPosition(position).toString();
			Toast.makeText(SearchFormFirst.this, "what you selected is :" + selected, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			Toast.makeText(SearchFormFirst.this, "you have selected nothing", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 热点人群
	 */
	class HotAddressTask extends AsyncTask<String, String, String> {

		/**
		 * Runs on the UI thread inside execute, before the request: shows the footer spinner and
		 * marks a load as running.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressBar.setVisibility(View.VISIBLE);
			mLoadMoreTV.setText(R.string.jiazaizhong);
			isLoading = true;
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject json = new JSONObject();
			int timeLine = 0;
			// The parameter is the timeLine flag: an empty string sends 0, otherwise the text is
			// parsed, so "1" sends 1.
			if (!"".equals(params[0])) {
				timeLine = Integer.parseInt(params[0]);
			}
			String result = null;
			try {
				// findHotSpotsList body: page offset and size, the user's current city and
				// position, the hot spot from the intent, timeLine and the sex filter.
				json.put("startIndex", startIndex);
				json.put("length", length);
				json.put("nowCity", nowCity);// 当前城市
				json.put("nowlat", nowlat);// 当前位置的纬度
				json.put("nowlng", nowlon);
				json.put("precise", precise);
				json.put("hotlat", hot.hotlat);
				json.put("hotlng", hot.hotlng);
				json.put("hotCity", hot.hotCity);
				json.put("timeLine", timeLine);
				json.put("sex", sex);
				// The network call runs on this worker thread, and its reply string is handed to
				// onPostExecute.
				result = HttpUtils.getResult(SearchFormFirst.this, "findHotSpotsList.action", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("result>>>>" + result);
			// Null or empty replies skip parsing, but the dialog and footer are still cleaned up
			// below.
			if (!"".equals(result) && result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					int error = obj.getInt("error");
					int totalnum = 0;
					// When isHot, searchNum is read before the error check; if it is missing,
					// getInt throws and the catch skips the whole page.
					if (isHot) {
						totalnum = obj.getInt("searchNum");
						numberTextView.setText("总人数:" + totalnum);
					}
					if (error == 0) {
						isLoading = false;
						mLoadMoreTV.setText(R.string.jiazaigengduo);
						mProgressBar.setVisibility(View.GONE);
						JSONArray array = obj.getJSONArray("list");
						// A page shorter than length ends the list: 10 asked and 4 returned sets
						// isFinished and shows the finished text.
						if (array.length() < length) {
							isFinished = true;
							mLoadMoreTV.setText(R.string.jiazaiwanbi);
						}
						for (int i = 0; i < array.length(); i++) {
							Usermanage user = new Usermanage();
							JSONObject json = array.getJSONObject(i);

							if (json.has("travelContent")) {
								user.lastUpdateMileage = json.getString("travelContent");
							}
							if (json.has("userName")) {
								user.nickName = json.getString("userName");
							}
							if (json.has("userImage")) {
								user.photoUrl = json.getString("userImage");
							}
							if (json.has("city")) {
								user.city = json.getString("city");
							}
							if (json.has("startDate")) {
								user.startDate = json.getString("startDate");
							}
							if (json.has("sex")) {
								user.sex = json.getInt("sex");
							}
							if (json.has("userId")) {
								user.id = json.getInt("userId");
							}
							if (json.has("totalNum")) {
								user.totalLogNum = json.getInt("totalNum");
							}
							if (json.has("journeyId")) {
								user.journeyId = json.getInt("journeyId");
							}
							if (json.has("age")) {
								user.age = json.getInt("age");
							}

							users.add(user);
						}
						// The offset advances by what actually arrived, so the next request starts
						// right after the last row received.
						startIndex += array.length();
						adapter.setData(users);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// The dialog from onCreate or the sex filter is dismissed after every reply, failed
			// ones included.
			mProgressDialog.dismiss();
			lvResult.hideFooterView();
		}

	}

	/** A page that failed to load: the footer stops its spinner and offers to load again. */
	private void showLoadFailed() {
		// Clearing isLoading lets the guarded footer and load-more paths run again at the same
		// startIndex, which a failed page never advanced.
		isLoading = false;
		mProgressBar.setVisibility(View.GONE);
		mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
	}

	/**
	 * Loads same-route partners for the plan id in params[0] from findSamePartnerList. When those
	 * run out, it starts MyNetWorkTask to append network-friend rows.
	 */
	class MyTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressBar.setVisibility(View.VISIBLE);
			mLoadMoreTV.setText(R.string.jiazaizhong);
			isLoading = true;
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject json = new JSONObject();
			int journeyId = 0;
			// An empty string gives journeyId 0; otherwise the text is parsed, so "42" gives 42.
			if (!"".equals(params[0])) {
				journeyId = Integer.parseInt(params[0]);
			}
			try {
				json.put("startIndex", startIndex);
				json.put("length", length);
				json.put("journeyId", journeyId);// 自己的journeyid
				json.put("sex", sex);
				// Coordinates are parsed and sent only when lon, lat and city are all non-null;
				// otherwise 200 goes out for both and destCity is empty.
				if (lon != null && lat != null && city != null) {
					json.put("longitude", Double.parseDouble(lon));
					json.put("latitude", Double.parseDouble(lat));
					json.put("destCity", destCity);
				} else {
					json.put("longitude", 200);
					json.put("latitude", 200);
					json.put("destCity", "");
				}
				// Mode 0 sends timeLine 1 and mode 1 sends 0; this is the only difference between
				// the two plan modes' requests.
				if (from == 0) {
					json.put("timeLine", 1);
				} else {
					json.put("timeLine", 0);
				}
				String result = HttpUtils.getResult(SearchFormFirst.this, "findSamePartnerList.action", json);
				return result;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (!"".equals(result) && result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					Log.e("total", obj.toString());
					int error = obj.getInt("error");
					if (error == 0) {
						isLoading = false;
						mLoadMoreTV.setText(R.string.jiazaigengduo);
						mProgressBar.setVisibility(View.GONE);
						JSONArray array = obj.getJSONArray("list");
						// On a short page MyTask does not show the finished text; it starts
						// MyNetWorkTask instead. That task's onPreExecute runs at once inside
						// execute, setting isLoading again and replacing the footer listener. Its
						// rows arrive in a later onPostExecute, so this page's partners are
						// appended first.
						if (array.length() < length) {
							isFinished = true;
							// 如果完事了 去网红数据
							new MyNetWorkTask().execute(journeyid + "");

						}
						for (int i = 0; i < array.length(); i++) {
							Usermanage user = new Usermanage();
							JSONObject json = array.getJSONObject(i);
							if (json.has("travelContent")) {
								user.lastUpdateMileage = json.getString("travelContent");
							}
							if (json.has("userName")) {
								user.nickName = json.getString("userName");
							}
							if (json.has("userImage")) {
								user.photoUrl = json.getString("userImage");
							}
							if (json.has("city")) {
								user.city = json.getString("city");
							}
							if (json.has("startDate")) {
								user.startDate = json.getString("startDate");
							}
							if (json.has("sex")) {
								user.sex = json.getInt("sex");
							}
							if (json.has("userId")) {
								user.id = json.getInt("userId");
							}
							if (json.has("totalNum")) {
								user.totalLogNum = json.getInt("totalNum");
							}
							if (json.has("journeyId")) {
								user.journeyId = json.getInt("journeyId");
							}
							if (json.has("age")) {
								user.age = json.getInt("age");
							}

							users.add(user);
						}
						// startIndex counts partner rows only; network rows advance startIndex1.
						startIndex += array.length();
						adapter.setData(users);
					} else {
						// A non-zero error code also ends in showLoadFailed, so the footer offers
						// a retry.
						showLoadFailed();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showLoadFailed();
				}
			}

			mProgressDialog.dismiss();
			lvResult.hideFooterView();
		}

	}

	/**
	 * 去哪搜索人群
	 */
	class MySearchTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressBar.setVisibility(View.VISIBLE);
			mLoadMoreTV.setText(R.string.jiazaizhong);
			isLoading = true;
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject json = new JSONObject();
			try {
				// Reads the user id stored under ContastUtil.userManageId in default preferences,
				// 0 when absent, and sends it as requestUserId.
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SearchFormFirst.this);
				int uerid = sp.getInt(ContastUtil.userManageId, 0);
				json.put("requestUserId", uerid);
				// 目的城市
				if (to != null && !to.equals("")) {
					// endAddress is left out of the body entirely when to is null or empty.
					json.put("endAddress", to);
				}
				json.put("sex", sex);
				json.put("startIndex", startIndex);
				json.put("length", length);
				System.out.println("json++++++++++++++++++" + json.toString());
				String result = HttpUtils.getResult(SearchFormFirst.this, "searchPartners.action", json);
				return result;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (!"".equals(result) && result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					int error = obj.getInt("error");
					if (error == 0) {
						isLoading = false;
						mLoadMoreTV.setText(R.string.jiazaigengduo);
						mProgressBar.setVisibility(View.GONE);
						JSONArray array = obj.getJSONArray("list");
						// Same end-of-list rule as the other paged tasks: fewer than length items
						// sets isFinished.
						if (array.length() < length) {
							isFinished = true;
							mLoadMoreTV.setText(R.string.jiazaiwanbi);
						}
						for (int i = 0; i < array.length(); i++) {
							Usermanage user = new Usermanage();
							JSONObject json = array.getJSONObject(i);

							if (json.has("travelContent")) {
								user.lastUpdateMileage = json.getString("travelContent");
							}
							if (json.has("userName")) {
								user.nickName = json.getString("userName");
							}
							if (json.has("userImage")) {
								user.photoUrl = json.getString("userImage");
							}
							if (json.has("city")) {
								user.city = json.getString("city");
							}
							if (json.has("startDate")) {
								user.startDate = json.getString("startDate");
							}
							if (json.has("sex")) {
								user.sex = json.getInt("sex");
							}
							if (json.has("userId")) {
								user.id = json.getInt("userId");
							}
							if (json.has("totalNum")) {
								user.totalLogNum = json.getInt("totalNum");
							}
							if (json.has("journeyId")) {
								user.journeyId = json.getInt("journeyId");
							}
							if (json.has("age")) {
								user.age = json.getInt("age");
							}

							users.add(user);
						}
						startIndex += array.length();
						adapter.setData(users);
					} else {
						// A failed or empty response clears isLoading, so a tap on the footer's
						// retry text loads again.
						isLoading = false;
						mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A null or empty reply also clears isLoading and shows the retry text.
				isLoading = false;
				mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
			}

			mProgressDialog.dismiss();
			lvResult.hideFooterView();
		}

	}

	/**
	 * Fetches the first 10 of the user's valid plans from findValidPlanlistOfUser and appends them
	 * to sames for the plan popup. It has no paging and leaves the dialog, footer and isLoading
	 * alone.
	 */
	class MyDestTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject json = new JSONObject();
			try {
				json.put("startIndex", 0);
				json.put("length", 10);
				String result = HttpUtils.getResult(SearchFormFirst.this, "findValidPlanlistOfUser.action", json);
				return result;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (!"".equals(result) && result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					Log.e("1", obj.toString());
					int error = obj.getInt("error");
					if (error == 0) {
						JSONArray array = obj.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							Same same = new Same();
							JSONObject json = array.getJSONObject(i);
							if (json.has("journeyId")) {
								same.setId(json.getInt("journeyId"));
							}
							if (json.has("destination")) {
								same.setName(json.getString("destination"));
							}
							// Every plan starts unchecked; a pick in the popup checks the chosen
							// one.
							same.setCheck(false);
							sames.add(same);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * 附近的人
	 */
	class NearUserTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressBar.setVisibility(View.VISIBLE);
			mLoadMoreTV.setText(R.string.jiazaizhong);
			isLoading = true;
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject json = new JSONObject();
			try {
				// Unlike MyTask, the coordinates go out as the original strings and only lon and
				// lat are checked; 200 is sent for both when either is missing.
				if (lon != null && lat != null) {
					json.put("longitude", lon);
					json.put("latitude", lat);

				} else {
					json.put("longitude", 200);
					json.put("latitude", 200);

				}
				json.put("startIndex", startIndex);
				json.put("length", length);
				json.put("sex", sex);
				String result = HttpUtils.getResult(SearchFormFirst.this, "findNearUserListV3.action", json);
				return result;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("resultNear>>>>>>>>>>>" + result);
			if (!"".equals(result) && result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					int error = obj.getInt("error");
					Log.e("FUJI", obj.toString());
					if (error == 0) {
						isLoading = false;
						mLoadMoreTV.setText(R.string.jiazaigengduo);
						mProgressBar.setVisibility(View.GONE);
						JSONArray array = obj.getJSONArray("list");
						if (array.length() < length) {
							isFinished = true;
							mLoadMoreTV.setText(R.string.jiazaiwanbi);
						}
						for (int i = 0; i < array.length(); i++) {
							// Nearby rows carry profile counters and distance instead of the trip
							// fields the other tasks read. A key missing from an item leaves that
							// field as a new Usermanage has it.
							Usermanage user = new Usermanage();
							JSONObject json = array.getJSONObject(i);
							// 性别
							if (json.has("sex")) {
								user.sex = json.getInt("sex");
							}
							// 签名
							if (json.has("motto")) {
								user.motto = json.getString("motto");
							}
							// 昵称
							if (json.has("nickName")) {
								user.nickName = json.getString("nickName");
							}
							// 用户ID
							if (json.has("userId")) {
								user.id = json.getInt("userId");
							}
							// 经度
							if (json.has("longitude")) {
								user.longitude = json.getDouble("longitude");
							}
							// 粉丝数
							if (json.has("fansNum")) {
								user.fansNum = json.getInt("fansNum");
							}
							// 纬度
							if (json.has("latitude")) {
								user.latitude = json.getDouble("latitude");
							}
							// 里程数
							if (json.has("mileageNum")) {
								user.mileageNum = json.getDouble("mileageNum");
							}
							// 关注数
							if (json.has("attentionNum")) {
								user.attentionNum = json.getInt("attentionNum");
							}
							// 计划数
							if (json.has("totalPlanNum")) {
								user.totalPlanNum = json.getInt("totalPlanNum");
							}
							// 距离
							if (json.has("diffDistance")) {
								user.diffDistance = json.getString("diffDistance");
							}
							// 动态数
							if (json.has("totalTravelNum")) {
								user.totalTravelNum = json.getInt("totalTravelNum");

							}
							if (json.has("totalLikeNum")) {
								user.totalLikeNum = json.getInt("totalLikeNum");
							}
							// 留言数
							if (json.has("totalLeaveMessageNum")) {
								user.totalLeaveMessageNum = json.getInt("totalLeaveMessageNum");
							}
							// 最近动态
							if (json.has("lastUpdateMileage")) {
								user.lastUpdateMileage = json.getString("lastUpdateMileage");
							}
							// 所在城市
							if (json.has("city")) {
								user.city = json.getString("city");
							}
							// 生日
							if (json.has("birthday")) {
								user.birthday = json.getString("birthday");
							}
							// 用户图像路径
							if (json.has("photoUrl")) {
								user.photoUrl = json.getString("photoUrl");
							}
							// 年龄
							if (json.has("age")) {
								user.age = json.getInt("age");
							}
							if (json.has("totalBrowsedNum")) {
								user.totalBrowsedNum = json.getInt("totalBrowsedNum");
							}
							users.add(user);
						}
						startIndex += array.length();
						adapter.setData(users);
					} else {
						showLoadFailed();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showLoadFailed();
				}
			}

			// The progress dialog is dismissed whenever it is up, the last short page included;
			// the footer is hidden.
			if (SearchFormFirst.this != null) {
				if (mProgressDialog.isShowing()) {
					try {
						mProgressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			lvResult.hideFooterView();
		}

	}

	/**
	 * Loads network-friend entries for the plan and destination from findNetworkFriend and appends
	 * them as rows whose netUser holds the data; tapping one opens its articleUrl.
	 */
	class MyNetWorkTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// From here on the footer only reloads through MyTask with isClickNet set, not through
			// the mode routing from onCreate. MyTask chains back into this task on a short page,
			// so later batches arrive without a divider.
			mFootView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isLoading) {
						isClickNet = true;
						if (journeyid == 0)
							new MyTask().execute("");
						else
							new MyTask().execute(journeyid + "");
					}
				}
			});
			mProgressBar.setVisibility(View.VISIBLE);
			mLoadMoreTV.setText(R.string.jiazaizhong);
			isLoading = true;
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject json = new JSONObject();
			int journeyId = 0;
			if (!"".equals(params[0])) {
				journeyId = Integer.parseInt(params[0]);
			}

			try {
				// startIndex1 is this list's own offset, and endAddress is destCity from the
				// intent.
				json.put("startIndex", startIndex1);
				json.put("length", length);
				json.put("journeyId", journeyId);// 自己的journeyid
				json.put("endAddress", destCity);
				String result = HttpUtils.getResult(SearchFormFirst.this, "findNetworkFriend.action", json);
				return result;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// This task never dismisses the dialog or hides the footer; MyTask's onPostExecute
			// does that for the page that started it.
			if (!"".equals(result) && result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					int error = obj.getInt("error");
					Log.e("2", obj.toString());
					if (error == 0) {
						isLoading = false;
						mLoadMoreTV.setText(R.string.jiazaigengduo);
						mProgressBar.setVisibility(View.GONE);
						// Items are read from networkFriends, not from list as in the other tasks.
						JSONArray array = obj.getJSONArray("networkFriends");
						if (array.length() < length) {
							isFinished = true;
							mLoadMoreTV.setText(R.string.jiazaiwanbi);
						}
						// The first automatic batch after a plan load or reset gets a divider row:
						// netUser set with no fields filled and id -1, which the item listener
						// skips.
						if (!isClickNet) {
							Usermanage usernet = new Usermanage();
							usernet.netUser = new NetWorkUser();
							usernet.id = -1;
							users.add(usernet);
						}
						for (int i = 0; i < array.length(); i++) {
							Usermanage user = new Usermanage();
							user.netUser = new NetWorkUser();
							JSONObject json = array.getJSONObject(i);
							// 用户头像
							if (json.has("userPicUrl")) {
								user.netUser.userPicUrl = json.getString("userPicUrl");
							}
							// 活动开始日期
							if (json.has("startDate"))
								user.netUser.startDate = json.getString("startDate");
							// 活动标题
							if (json.has("title"))
								user.netUser.title = json.getString("title");
							// 用户名
							if (json.has("username"))
								user.netUser.username = json.getString("username");
							// 数据来源
							if (json.has("source"))
								user.netUser.source = json.getString("source");

							if (json.has("networkFriendId"))
								user.netUser.networkFriendId = json.getInt("networkFriendId");

							// 出发城市
							if (json.has("startAdress"))
								user.netUser.startAdress = json.getString("startAdress");
							// 活动结束日期
							if (json.has("endDate"))
								user.netUser.endDate = json.getString("endDate");
							// 到达城市
							if (json.has("endAdress")) {
								user.netUser.endAdress = json.getString("endAdress");
							}
							// 用户主页url
							if (json.has("userProfileUrl")) {
								user.netUser.userProfileUrl = json.getString("userProfileUrl");
							}
							// 文章url
							if (json.has("articleUrl")) {
								user.netUser.articleUrl = json.getString("articleUrl");
							}

							users.add(user);
						}
						// Only startIndex1 advances; the partner offset stays where MyTask left
						// it.
						startIndex1 += array.length();
						adapter.setData(users);
					} else {
						showLoadFailed();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showLoadFailed();
				}
			}

		}

	}
}
