/*
 * Renders chosen tags as icons only. changeData replaces the list and redraws, and each row's
 * image is picked from its tag id. The isPlan flag, fixed at construction, chooses between two
 * icon sets that both cover ids 1 to 11, so the same id shows a different icon depending on which
 * screen built the adapter.
 */
package com.miviren.voyager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.miviren.voyager.R;
import com.miviren.voyager.bean.Same;

import java.util.LinkedList;

public class AddPlanFinishAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	Same same;
	private Context context;
	private LinkedList<Same> sames;
	/**
	 * True selects the plan icon set, whose ids match those AddPlanAdapter assigns; false selects
	 * the second set.
	 */
	boolean isPlan;
	public AddPlanFinishAdapter(Context context,boolean ispPlan) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.isPlan = ispPlan;
		sames = new LinkedList<Same>();
		
	}
	
	public void changeData(LinkedList<Same> sames){
		this.sames = sames;	
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return sames.size();
	}

	@Override
	public Object getItem(int position) {
		return sames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_label, null);
		ImageView tvaddGV = (ImageView) view.findViewById(R.id.lable);
		same = sames.get(position);
		// The switch is keyed on getTagId. With isPlan true and id 8, for example, pingche_click
		// is shown.
		if (isPlan) {
			switch (same.getTagId()) {
			case 11:tvaddGV.setImageResource(R.drawable.cengchi_click);
				break;
			case 10:tvaddGV.setImageResource(R.drawable.tongchi_click);
				break;
			case 9://捡人
				tvaddGV.setImageResource(R.drawable.jianren_click);
				break;
			case 8://拼车
				tvaddGV.setImageResource(R.drawable.pingche_click);
				break;
			case 7://蹭游
				tvaddGV.setImageResource(R.drawable.cengyou_click);
				break;
			case 6://同行
				tvaddGV.setImageResource(R.drawable.tongwan_click);
				break;
			case 5://求捡
				tvaddGV.setImageResource(R.drawable.qioujian_click);
				break;
			case 4://聚会
				tvaddGV.setImageResource(R.drawable.juhui_click);;
				break;
			case 3://蹭玩
				tvaddGV.setImageResource(R.drawable.cengwan_click);
				break;
			case 2://同玩
				tvaddGV.setImageResource(R.drawable.tongwan_click);;
				break;
			case 1://结伴
				tvaddGV.setImageResource(R.drawable.jieban_click);
				break;

			// Ids outside 1–11 set no image, leaving whatever the item_label layout defines.
			default:
				break;
			}
		}else {
			switch (same.getTagId()) {
			
			case 11://行摄
				tvaddGV.setImageResource(R.drawable.travellabel_click);
				break;
			case 10://假日
				tvaddGV.setImageResource(R.drawable.holiday_click);
				break;
			case 9://结伴
				tvaddGV.setImageResource(R.drawable.group_click);
				break;
			case 8://穷游
				tvaddGV.setImageResource(R.drawable.qiongyou_click);
				break;
			case 7://文化
				tvaddGV.setImageResource(R.drawable.culture_click);
				break;
			case 6://人像
				tvaddGV.setImageResource(R.drawable.photography_click);
				break;
			case 5://美食
				tvaddGV.setImageResource(R.drawable.food_click);
				break;
			case 4://血拼
				tvaddGV.setImageResource(R.drawable.shopping_click);;
				break;
			case 3:
				tvaddGV.setImageResource(R.drawable.drive_click);
				break;
			case 2://骑行
				tvaddGV.setImageResource(R.drawable.riding_click);;
				break;
			case 1://徒步
				tvaddGV.setImageResource(R.drawable.footlabel_click);
				break;

			// As in the plan set, an unknown id leaves the layout's own image in place.
			default:
				break;
			}
		}
		
		// The item is stored as the row's tag, so code holding the row can get its Same back.
		view.setTag(same);
		return view;
	}
	

}
