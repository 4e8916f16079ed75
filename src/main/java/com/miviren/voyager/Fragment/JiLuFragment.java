/*
 * Shows three record tiles that open the plan, footprint and log editors, but only when a user id
 * is stored; otherwise each tile opens LoginActivity with "from" set to 3 instead.
 */
package com.miviren.voyager.Fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.miviren.voyager.AddFootActivity;
import com.miviren.voyager.AddLogActivity;
import com.miviren.voyager.AddPlanActivity;
import com.miviren.voyager.LoginActivity;
import com.miviren.voyager.R;
import com.miviren.voyager.utils.ContastUtil;

public class JiLuFragment extends Fragment {
	private View view;
	private RelativeLayout rlTianJiaJiHua,rlJiLuZuJi,rlTianJiaRiZhi;
	/**
	 * Default shared preferences, holding the user id under ContastUtil.userManageId that every
	 * tile checks.
	 */
	private SharedPreferences sp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.jiluframent, container, false);
		rlTianJiaJiHua=(RelativeLayout) view.findViewById(R.id.rlTianJiaJiHua);
		rlJiLuZuJi=(RelativeLayout) view.findViewById(R.id.rlJiLuZuJi);
		rlTianJiaRiZhi=(RelativeLayout) view.findViewById(R.id.rlTianJiariZhi);
		sp=PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The user id is read again on each tap, so a login made afterwards is seen
		// without the view being created again.
		rlTianJiaJiHua.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Only -1 counts as logged out, which is also the default when no id is stored.
				if(sp.getInt(ContastUtil.userManageId, -1)==-1){
					Intent intent=new Intent(getActivity(),LoginActivity.class);
					intent.putExtra("from", 3);
			    	startActivity(intent);
				}else{
					Intent intent=new Intent(getActivity(),AddPlanActivity.class);
					intent.putExtra("isFromJiLu", true);
			    	// Started through the host activity rather than the fragment, so request code
			    	// 123 and its result go to the activity's onActivityResult, not to this
			    	// fragment's.
			    	getActivity().startActivityForResult(intent, 123);
				}
				
			}
		});
		
		rlJiLuZuJi.setOnClickListener(new View.OnClickListener() {
			
		@Override	
		public void onClick(View v) {
			if(sp.getInt(ContastUtil.userManageId, -1)==-1){
				Intent intent=new Intent(getActivity(),LoginActivity.class);
				intent.putExtra("from", 3);
		    	startActivity(intent);
			}else{
				
				// The footprint editor is opened with no extras, while the plan and log editors
				// each get a boolean flag.
				Intent intent=new Intent(getActivity(),AddFootActivity.class);
		    	startActivity(intent);
			}
			
		}
	});
		
		rlTianJiaRiZhi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(sp.getInt(ContastUtil.userManageId, -1)==-1){
					Intent intent=new Intent(getActivity(),LoginActivity.class);
					intent.putExtra("from", 3);
			    	startActivity(intent);
				}else{
					Intent intent=new Intent(getActivity(),AddLogActivity.class);
					// The log editor is told it was opened from here through isFromRecommend set
					// to true.
					intent.putExtra("isFromRecommend", true);
			    	startActivity(intent);
				}
				
			}
		});
		return view;
	}

	
	
}
