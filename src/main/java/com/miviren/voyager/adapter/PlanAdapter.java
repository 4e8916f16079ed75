/*
 * Renders each FootPrint trip as a card. A card shows a one-based trip number, start and end
 * addresses, the first tag, a note, a travel time, and the first travel mode as text and icon.
 * changeData swaps the list and refreshes, and getItem returns the FootPrint itself. The card
 * background rotates with position and the tag background with the tag id, both modulo 4.
 */
package com.miviren.voyager.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviren.voyager.R;
import com.miviren.voyager.bean.FootPrint;

import java.util.ArrayList;

/**
 * 行程列出的适配器
 *
 */
public class PlanAdapter extends BaseAdapter {
	private ArrayList<FootPrint> listData;
	private LayoutInflater inflater;
	private Context context;
	
	public PlanAdapter(Context context,ArrayList<FootPrint> listData){
		
		this.context = context;
		this.listData = listData;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return listData.size();
	}

	/**
	 * Replaces the list and triggers a redraw at once.
	 */
	public void changeData(ArrayList<FootPrint> listData){
		this.listData= listData;
		notifyDataSetChanged();
	}
	
	public Object getItem(int position) {
		return listData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("position.........."+position);
		ViewHolder viewHolder = null;
		// 每次都重新创建视图，不复用convertView
		if (true) {
			convertView = inflater.inflate(R.layout.planitem, null);
			viewHolder = new ViewHolder();
			viewHolder.tvPlanNum = (TextView) convertView
					.findViewById(R.id.tvPlanNum);
			viewHolder.tvStartAdress = (TextView) convertView
					.findViewById(R.id.tvStartAdress);
			viewHolder.tvEndAdress = (TextView) convertView
					.findViewById(R.id.tvEndAdress);
			viewHolder.tvChuXingFangShi = (TextView) convertView
					.findViewById(R.id.tvChuXingFangShi);
			viewHolder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
			viewHolder.tvBiaoQian = (TextView) convertView
					.findViewById(R.id.tvBiaoQian);
			viewHolder.tvPlanTime = (TextView) convertView
					.findViewById(R.id.tvPlanTime);
			viewHolder.ivChuXingFangShi = (ImageView) convertView
					.findViewById(R.id.ivChuXingFangShi);
			viewHolder.tvShenglue = (TextView) convertView
					.findViewById(R.id.tvShenglue);
			viewHolder.planitem = (LinearLayout) convertView.findViewById(R.id.planitem);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The background cycles by position: 0 and 3 use planair, 1 uses planair1 and 2 uses
		// planair2, e.g. position 5 gives 5 % 4 = 1, so planair1.
		if(position % 4 == 0){
			viewHolder.planitem.setBackgroundResource(R.drawable.planair);
		}else if(position % 4 == 1){
			viewHolder.planitem.setBackgroundResource(R.drawable.planair1);
		}else if(position % 4 == 2){
			viewHolder.planitem.setBackgroundResource(R.drawable.planair2);
		}else if(position % 4 == 3){
			viewHolder.planitem.setBackgroundResource(R.drawable.planair);
		}
		FootPrint fp = listData.get(position);
		// The shown number is one-based: position 0 shows number 1.
		viewHolder.tvPlanNum.setText("行程" + (position + 1)); // 行程号
		viewHolder.tvStartAdress.setText(fp.startAddress);		// 出发地
																
		viewHolder.tvEndAdress.setText(fp.endAddress);			//目的地
		// Only the first tag is shown; a second or later tag just reveals the ellipsis view. With
		// no tags, the tag view is hidden but keeps its space.
		if(fp.sames.length>0){
		viewHolder.tvBiaoQian.setText(fp.sames[0].getName());   //标签
		
		if(fp.sames.length>1){       
			viewHolder.tvShenglue.setVisibility(View.VISIBLE);//判断省略号的显示
		}
		//按标签id选择背景
		if(fp.sames[0].getId() % 4 == 1){
			viewHolder.tvBiaoQian.setBackgroundResource(R.drawable.planred);
		}else if(fp.sames[0].getId() % 4 == 2){
			viewHolder.tvBiaoQian.setBackgroundResource(R.drawable.plangreen);
		}else if(fp.sames[0].getId() % 4 == 3){
			viewHolder.tvBiaoQian.setBackgroundResource(R.drawable.planblue);
		}else if(fp.sames[0].getId() % 4 == 0){
			viewHolder.tvBiaoQian.setBackgroundResource(R.drawable.planyellow);
		}
		}else{
			viewHolder.tvBiaoQian.setVisibility(View.INVISIBLE); 
		}
		// The note is trimmed; a null note leaves the layout's default text.
		if(fp.beizhu!=null){
			viewHolder.tvDesc.setText(fp.beizhu.trim());//备注
		}
		String time = "";
		// Time is chosen in order of priority: a weekly repeat replaces everything, else the
		// set-off date is used, else the buqueding string.
		if(fp.setOffDate!=null&&!"".equals(fp.setOffDate)){
			time =fp.setOffDate;
		}else{
			time = context.getString(R.string.buqueding);
		}
		// Builds meizhou followed by one string per day code, e.g. [1, 3] gives meizhou + yi +
		// san; codes outside 0 to 6 add nothing.
		if(fp.weekRpeateDays!=null&&fp.weekRpeateDays.length>0){
			time = context.getString(R.string.meizhou);
			for(int i=0; i<fp.weekRpeateDays.length;i++){
				switch(fp.weekRpeateDays[i]){
				case 0:
					time +=context.getString(R.string.ri);
					break;
				case 1:
					time +=context.getString(R.string.yi);
					break;
				case 2:
					time +=context.getString(R.string.er);
					break;
				case 3:
					time +=context.getString(R.string.san);
					break;
				case 4:
					time +=context.getString(R.string.si);
					break;
				case 5:
					time +=context.getString(R.string.wu);
					break;
				case 6:
					time +=context.getString(R.string.liu);
					break;
				}
			}
		}
		context.getString(R.string.buqueding);
		
		viewHolder.tvPlanTime.setText(time);//时间
		// Only the first travel form decides the text and icon, and codes outside 0 to 10 leave
		// the layout defaults. Code 4 reuses the changtuqiche image but has its own text.
		if(fp.travelForms!=null){
		switch (fp.travelForms[0]) {
		case 0:
			viewHolder.tvChuXingFangShi.setText(R.string.feiji);	
			viewHolder.ivChuXingFangShi
					.setImageResource(R.drawable.feiji);
			break;
		case 1:
			viewHolder.tvChuXingFangShi.setText(R.string.changtuqiche);
			viewHolder.ivChuXingFangShi.setImageResource(R.drawable.changtuqiche);
			break;
		case 2:
			viewHolder.tvChuXingFangShi.setText(R.string.huoche);
			viewHolder.ivChuXingFangShi.setImageResource(R.drawable.huoche);
			break;

		case 3:
			viewHolder.tvChuXingFangShi.setText(R.string.zijiache);
			viewHolder.ivChuXingFangShi.setImageResource(R.drawable.zijiache);
			break;
		case 4:
			viewHolder.tvChuXingFangShi.setText(R.string.gongjiao);
			viewHolder.ivChuXingFangShi.setImageResource(R.drawable.changtuqiche);
			break;
		case 5:
			viewHolder.tvChuXingFangShi.setText(R.string.ditie);
			viewHolder.ivChuXingFangShi.setImageResource(R.drawable.ditie);
			break;
		case 6:
			viewHolder.tvChuXingFangShi.setText(R.string.lunchuan);
			viewHolder.ivChuXingFangShi.setImageResource(R.drawable.lunchuan);
			break;
		case 7:
			viewHolder.tvChuXingFangShi.setText(R.string.motuoche);
			viewHolder.ivChuXingFangShi.setImageResource(R.drawable.motuoche);
			break;
		case 8:
			viewHolder.tvChuXingFangShi.setText(R.string.zixingche);
			viewHolder.ivChuXingFangShi.setImageResource(R.drawable.zixingche);
			break;
		case 9:
			viewHolder.tvChuXingFangShi.setText(R.string.buxing);
			viewHolder.ivChuXingFangShi.setImageResource(R.drawable.buxing);
			break;
		case 10:
			viewHolder.tvChuXingFangShi.setText(R.string.qita);
			viewHolder.ivChuXingFangShi.setImageResource(R.drawable.other);
			break;
		
		}
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvPlanNum;				//行程号
		LinearLayout planitem;
		
		TextView tvStartAdress;			//起始地址
		
		TextView tvEndAdress;			//目的地地址	
		
		TextView tvChuXingFangShi;		//出行方式	
		TextView tvDesc; 				//备注
		
		TextView tvBiaoQian;			//标签
		
		TextView tvPlanTime;			//出行时间
		ImageView ivChuXingFangShi;     //出行图片显示
		TextView tvShenglue;			//省略号的显示
		
	}

}
