/*
 * A list of conversations that reloads from the local letter store each time it is shown and each
 * time a new-letter broadcast arrives. Every reload asks the store for one row per thread of the
 * logged-in account. It then asks again for each row's unread count, so the cost grows with the
 * number of threads. A tap on a row hands that row's name value and nickname to
 * PrivateLetterDetailActivity.
 */
package com.miviren.voyager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.miviren.voyager.adapter.PrivateMainListAdapter;
import com.miviren.voyager.bean.PrivateLetter;
import com.miviren.voyager.sql.PrivateLetterBiz;
import com.miviren.voyager.utils.ContastUtil;

import java.util.ArrayList;

/**
 * 我的私信列表: the letters tab of the main screen. One row per person I exchanged letters with, as
 * PrivateLetterBiz.findGroupByThread gives them (newest first), with the number of letters not yet
 * read; PrivateLetterService's privatedmain broadcast refreshes it, and a row opens the conversation.
 */
public class PrivateLetterMainActivity extends BaseActivity1 {
	ListView mListView;
	PrivateMainListAdapter mAdapter;
	PrivateLetterBiz plb;

	/**
	 * The receiver is registered in onCreate and unregistered in onDestroy, not in onResume and
	 * onPause. It therefore keeps refreshing the list while another screen covers this one.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.private_letter_main);
		plb = new PrivateLetterBiz(this);
		mListView = (ListView) findViewById(R.id.private_letter_main_list);
		// Starts with an empty list. onResume runs right after onCreate, so the first refresh
		// fills it.
		mAdapter = new PrivateMainListAdapter(this, mListView, new ArrayList<PrivateLetter>());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PrivateLetter pl = (PrivateLetter) mAdapter.getItem(position);
				Intent intent = new Intent(PrivateLetterMainActivity.this, PrivateLetterDetailActivity.class);
				// The conversation screen takes the other side's id as an int. The row's name
				// field holds it as a number, so intValue unboxes it.
				intent.putExtra("id", pl.name.intValue());
				intent.putExtra("nickName", pl.nickName);
				startActivity(intent);
			}
		});
		registerReceiver(receiver, new IntentFilter(ContastUtil.PRIVATE_MAIN_ACTION));
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void refresh() {
		// With no saved user id this is -1, and the store is queried with that value.
		int account = PreferenceManager.getDefaultSharedPreferences(this).getInt(ContastUtil.userManageId, -1);
		ArrayList<PrivateLetter> list = (ArrayList<PrivateLetter>) plb.findGroupByThread(account);
		for (PrivateLetter pl : list) {
			// One extra query per thread. For example, ten conversations mean ten count queries
			// after the grouping query.
			pl.noRead = plb.getCount(pl.name, account);
		}
		mAdapter.setListData(list);
		mAdapter.notifyDataSetChanged();
	}
}
