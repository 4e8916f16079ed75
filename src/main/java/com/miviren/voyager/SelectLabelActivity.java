/*
 * Lets the user pick trip labels from a list and hands the selection back to the caller. onCreate
 * takes any earlier selection from the "selectSames" extra and gives that list to LabelAdapter.
 * The OK handler later returns the same list object together with a short bracketed summary
 * string, using result code 201.
 */
package com.miviren.voyager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miviren.voyager.adapter.LabelAdapter;
import com.miviren.voyager.bean.Same;

import java.util.ArrayList;

/**
 * 行程标签选择
 */
public class SelectLabelActivity extends BaseActivity1 {
	private ListView lvLabel;
	private ImageView ivBack;
	private TextView tvOk;
	private LabelAdapter adapter;
	private ArrayList<Same> selectSames;
	private boolean isPlan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectlabel);
		lvLabel = (ListView) this.findViewById(R.id.lv);
		ivBack = (ImageView) this.findViewById(R.id.ivBack);
		
		tvOk = (TextView) this.findViewById(R.id.tvOk);
		selectSames = (ArrayList<Same>) getIntent().getSerializableExtra(
				"selectSames");
		// Defaults to true when the caller omits it, and is passed straight to LabelAdapter.
		isPlan = getIntent().getBooleanExtra("isPlan", true);
		// A missing extra becomes an empty list, so the adapter and the OK handler always have a
		// list to use.
		if (selectSames == null) {
			selectSames = new ArrayList<Same>();
		}
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The first four labels are each followed by two spaces; the fifth is followed by
				// "..." and the loop stops. Six labels a to f give "[a]  [b]  [c]  [d]  [e]...".
				String span = "";
				for (int i = 0; i < selectSames.size(); i++) {
					if (i == 4) {
						span += "[" + selectSames.get(i).getName() + "]"
								+ "...";
						break;
					}
					span += "[" + selectSames.get(i).getName() + "]" + "  ";
				}
				Intent intent=new Intent();
				intent.putExtra("selectSames", selectSames);
				intent.putExtra("span", span);
				// The caller reads "selectSames" and "span" from this result; tapping back
				// finishes without setting a result.
				setResult(201,intent);
				finish();
			}
		});
		adapter = new LabelAdapter(SelectLabelActivity.this, selectSames, isPlan);
		lvLabel.setAdapter(adapter);
	}
}
