/*
 * Lists eleven transport modes as selectable labels and returns the tapped one to the calling
 * activity. The constructor builds the fixed list in order, with each Same holding a name, a tagId
 * equal to its index and a highlighted drawable. It then marks as checked any entry whose name
 * equals that of the Same passed in. getView draws each row from its entry, choosing highlighted
 * or plain icons and colours by the check flag. A tap flips that flag, sends the entry back
 * through setResult with code 200 and finishes the activity.
 */
package com.miviren.voyager.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviren.voyager.R;
import com.miviren.voyager.bean.Same;

import java.util.ArrayList;
import java.util.LinkedList;

public class TraffictoolAdapter extends BaseAdapter {
	Same same;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The context passed in, cast once so rows can set the result and finish the screen; a context
	 * that is not an Activity throws ClassCastException here.
	 */
	private Activity activity;
	private LinkedList<Same> selectSames;
	/**
	 * Holds the eleven entries in display order; position, tagId and the switch cases in getView
	 * all depend on that order.
	 */
	private ArrayList<Same> sames;

	public TraffictoolAdapter(Context context, Same s) {
		this.context = context;
		activity = (Activity) context;
		inflater = LayoutInflater.from(context);
		selectSames = new LinkedList<Same>();
		sames = new ArrayList<Same>();

		// Each entry's id holds its highlighted drawable, though getView sets the icon again by
		// position.
		Same same = new Same();
		same.setName("飞机");
		same.setTagId(0);
		same.setId(R.drawable.feijio_click);
		same.setCheck(false);
		sames.add(same);
		Same same1 = new Same();
		same1.setId(R.drawable.gongjiaoo_click);
		same1.setTagId(1);
		same1.setName("长途汽车");
		same1.setCheck(false);
		sames.add(same1);
		Same same2 = new Same();
		same2.setId(R.drawable.huocheo_click);
		same2.setName("火车");
		same2.setTagId(2);
		same2.setCheck(false);
		sames.add(same2);
		Same same3 = new Same();
		same3.setId(R.drawable.zijiayou_click);
		same3.setName("自驾");
		same3.setTagId(3);
		same3.setCheck(false);
		sames.add(same3);
		Same same4 = new Same();
		same4.setId(R.drawable.gongjiaoo_click);
		same4.setName("公交");
		same4.setTagId(4);
		same4.setCheck(false);
		sames.add(same4);
		Same same6 = new Same();
		same6.setName("地铁");
		same6.setId(R.drawable.ditieo_click);
		same6.setTagId(5);
		same6.setCheck(false);
		sames.add(same6);
		Same same7 = new Same();
		same7.setName("轮船");
		same7.setId(R.drawable.lunchuano_click);
		same7.setTagId(6);
		same7.setCheck(false);
		sames.add(same7);
		Same same5 = new Same();
		same5.setId(R.drawable.motuoo_click);
		same5.setName("摩托车");
		same5.setTagId(7);
		same5.setCheck(false);
		sames.add(same5);
		Same same8 = new Same();
		same8.setId(R.drawable.qixingo_click);
		same8.setName("自行车");
		same8.setTagId(8);
		same8.setCheck(false);
		sames.add(same8);
		Same same9 = new Same();
		same9.setName("徒步");
		same9.setTagId(9);
		same9.setId(R.drawable.tubuo_click);
		same9.setCheck(false);
		sames.add(same9);
		Same same10 = new Same();
		same10.setName("其他");
		same10.setTagId(10);
		same10.setId(R.drawable.moreo_click);
		same10.setCheck(false);
		sames.add(same10);
		// 预先勾选与传入项同名的交通工具
		if (s != null) {
			for (int i = 0; i < sames.size(); i++) {
				// s must carry a non-null name, since equals is called on it. Names are compared
				// exactly, so "摩托" matches nothing while "摩托车" checks index 7.
				if (s.getName().equals(sames.get(i).getName())) {
					sames.get(i).setCheck(true);
				}
			}
		}

	}

	public int getCount() {
		return sames.size();
	}

	public Object getItem(int position) {
		return sames.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is built per call, and the entry is attached as its tag so the click handler
		// can find which entry was tapped.
		View view = inflater.inflate(R.layout.labelitem, null);
		ImageView ivLabel = (ImageView) view.findViewById(R.id.ivLabel);
		TextView tvLabel = (TextView) view.findViewById(R.id.tvLabel);
		ImageView ivHook = (ImageView) view.findViewById(R.id.ivHook);
		Same same = sames.get(position);
		ivLabel.setImageResource(same.getId());
		tvLabel.setText(same.getName());
		view.setTag(same);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the entry back from the view's tag instead of from the position.
				Same same = (Same) v.getTag();
				if (same.isCheck()) {
					same.setCheck(false);
				} else {
					same.setCheck(true);
				}
				// Flipping the flag changes the entry held in sames, and the redraw runs just
				// before the activity is closed.
				notifyDataSetChanged();
				Intent intent = new Intent();
				System.out.println();
				intent.putExtra("same", same);
				// The caller receives the entry under the "same" extra with result code 200;
				// putExtra accepts it only because Same is Serializable or Parcelable.
				activity.setResult(200, intent);
				activity.finish();
			}
		});
		// Checked rows get a visible blue hook, blue text and the *_click icon; unchecked rows get
		// black text, the plain icon and a hidden hook.
		if (same.isCheck()) {
			ivHook.setVisibility(View.VISIBLE);
			tvLabel.setTextColor(context.getResources().getColor(R.color.blue));
			ivHook.setImageResource(R.drawable.bluehook);
			// Cases follow constructor order, so positions 1 and 4 both use the gongjiaoo icons.
			switch (position) {
			case 0:// 飞机
				ivLabel.setImageResource(R.drawable.feijio_click);
				break;
			case 1:// 长途汽车
				ivLabel.setImageResource(R.drawable.gongjiaoo_click);
				break;
			case 2:// 火车
				ivLabel.setImageResource(R.drawable.huocheo_click);
				break;
			case 3:// 自驾
				ivLabel.setImageResource(R.drawable.zijiayou_click);
				break;
			case 4:// 公交
				ivLabel.setImageResource(R.drawable.gongjiaoo_click);
				break;
			case 5:// 地铁
				ivLabel.setImageResource(R.drawable.ditieo_click);
				break;
			case 6:// 轮船
				ivLabel.setImageResource(R.drawable.lunchuano_click);
				break;
			case 7:// 摩托
				ivLabel.setImageResource(R.drawable.motuoo_click);
				break;
			case 8:// 骑行
				ivLabel.setImageResource(R.drawable.qixingo_click);
				break;
			case 9:// 步行
				ivLabel.setImageResource(R.drawable.tubuo_click);
				break;
			case 10:// 其他
				ivLabel.setImageResource(R.drawable.moreo_click);
				break;

			default:
				break;
			}
		} else {
			tvLabel.setTextColor(context.getResources()
					.getColor(R.color.black));
			switch (position) {
			case 0:// 飞机
				ivLabel.setImageResource(R.drawable.feijio);
				break;
			case 1:// 长途汽车
				ivLabel.setImageResource(R.drawable.gongjiaoo);
				break;
			case 2:// 火车
				ivLabel.setImageResource(R.drawable.huocheo);
				break;
			case 3:// 自驾
				ivLabel.setImageResource(R.drawable.zijiayou);
				break;
			case 4:// 公交
				ivLabel.setImageResource(R.drawable.gongjiaoo);
				break;
			case 5:// 地铁
				ivLabel.setImageResource(R.drawable.ditieo);
				break;
			case 6:// 轮船
				ivLabel.setImageResource(R.drawable.lunchuano);
				break;
			case 7:// 摩托
				ivLabel.setImageResource(R.drawable.motuoo);
				break;
			case 8:// 骑行
				ivLabel.setImageResource(R.drawable.qixingo);
				break;
			case 9:// 步行
				ivLabel.setImageResource(R.drawable.tubuo);
				break;
			case 10:// 其他
				ivLabel.setImageResource(R.drawable.moreo);
				break;

			default:
				break;
			}
			ivHook.setVisibility(View.GONE);
		}

		return view;
	}

}
