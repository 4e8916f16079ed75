/*
 * Keeps two fragments in one container and switches between them by showing and hiding rather than
 * replacing, so each keeps its view and state. The board fragment is added at once with the tag
 * "board"; the reply fragment is added only on the first switch to it, with the tag "reply". Both
 * are looked up by tag first, so that after recreation the restored ones are reused.
 */
package com.miviren.voyager;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.miviren.voyager.Fragment.MessageboardFragment;
import com.miviren.voyager.Fragment.RePlyFragment;
import com.miviren.voyager.utils.ContastUtil;

/**
 * One user's message board ("userid"). On the logged-in user's own board a second tab lists the
 * replies to the user's messages.
 */
public class MyMessageBoardActivity extends BaseFragmentActivity {
	private TextView tvJilu, tvHuifu;
	private Fragment board, reply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_messageboard);
		OnthewayApp.add(this);
		findViewById(R.id.myBoardBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvJilu = (TextView) findViewById(R.id.tvJilu);
		tvHuifu = (TextView) findViewById(R.id.tvHuifu);
		Intent intent = getIntent();
		int userid = intent.getIntExtra("userid", 0);
		// Defaults to -1 when no id is stored, which differs from the 0 given to a missing userid.
		int me = PreferenceManager.getDefaultSharedPreferences(this).getInt(ContastUtil.userManageId, -1);
		// The replies are fetched for the logged-in user, so they belong only on one's own board.
		if (userid != 0 && userid != me) {
			// A userid of 0, the value when the extra is absent, keeps the reply tab as on one's
			// own board.
			tvHuifu.setVisibility(View.GONE);
		}
		board = getSupportFragmentManager().findFragmentByTag("board");
		reply = getSupportFragmentManager().findFragmentByTag("reply");
		if (board == null) {
			Bundle b = new Bundle();
			// isMy is always true here, even on another user's board; only userid tells the two
			// apart.
			b.putBoolean("isMy", true);
			b.putInt("userid", userid);
			b.putBoolean("isFromPersonal", intent.getBooleanExtra("isFromPersonal", false));
			b.putInt("mePublish", intent.getIntExtra("mePublish", 0));
			board = new MessageboardFragment();
			board.setArguments(b);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.myBoardContainer, board, "board").commit();
		}
		tvJilu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select(false);
			}
		});
		tvHuifu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select(true);
			}
		});
		select(false);
	}

	/** Shows the replies (true) or the board (false); the replies load the first time they show. */
	private void select(boolean replies) {
		// One transaction per tap, so the show and hide steps are committed together.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (replies) {
			if (reply == null) {
				reply = new RePlyFragment();
				ft.add(R.id.myBoardContainer, reply, "reply");
			} else {
				ft.show(reply);
			}
			// board is not null here, because onCreate sets it before the first select.
			ft.hide(board);
		} else {
			ft.show(board);
			if (reply != null) {
				ft.hide(reply);
			}
		}
		ft.commit();
		// The chosen tab's label is black and the other is grey.
		tvJilu.setTextColor(replies ? Color.GRAY : Color.BLACK);
		tvHuifu.setTextColor(replies ? Color.BLACK : Color.GRAY);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OnthewayApp.remove(this);
	}
}
