/*
 * Builds one of two fixed sets of eleven Same tags, chosen by isPlan, and shows them as selectable
 * rows. Each row has an icon, a name, a coloured divider and a hook mark when checked. The
 * caller's selectSames list is held by reference: the constructor checks tags whose names appear
 * in it, and each row click toggles a tag's flag and adds it to or removes it from that same list
 * before redrawing. Row icons, hook colours and divider colours are picked by list position. They
 * match the right tag only while the constructor's insertion order agrees with the switch
 * statements and ranges in getView.
 */
package com.miviren.voyager.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviren.voyager.R;
import com.miviren.voyager.bean.Same;

import java.util.ArrayList;

/**
 * 标签设置选择适配器
 *
 */
@SuppressLint("ResourceAsColor")
public class LabelAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * sames is the full tag set owned by this adapter. selectSames is the caller's list of chosen
     * tags and is changed in place by row clicks.
     */
    private ArrayList<Same> sames, selectSames;
    Same same;
    /**
     * Picks the tag set in the constructor and the pressed icons and colour bands in getView.
     */
    boolean isPlan = true;//是否是计划标签

    public LabelAdapter(Context context, ArrayList<Same> selectSames, boolean isPlan) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.isPlan = isPlan;
        this.selectSames = selectSames;
        // The order of the adds below fixes each tag's position, and getView chooses the pressed
        // icon and colours by that position. tagId values do not follow position order, so any
        // change in order must be matched in getView. Each Same gets its normal icon's drawable id
        // through setId and starts unchecked.
        if (!isPlan) {
            sames = new ArrayList<Same>();
            Same same = new Same();
            same.setName("差旅");
            same.setId(R.drawable.travellabel);
            same.setCheck(false);
            same.setTagId(11);
            sames.add(same);
            Same same1 = new Same();
            same1.setName("度假");
            same1.setTagId(10);
            same1.setId(R.drawable.holiday);
            same1.setCheck(false);
            sames.add(same1);
            Same same2 = new Same();
            same2.setName("跟团");
            same2.setId(R.drawable.group);
            same2.setTagId(9);
            same2.setCheck(false);
            sames.add(same2);
            Same same3 = new Same();
            same3.setName("穷游");
            same3.setTagId(8);
            same3.setId(R.drawable.qiongyou);
            same3.setCheck(false);
            sames.add(same3);
            Same same4 = new Same();
            same4.setName("文化");
            same4.setTagId(7);
            same4.setId(R.drawable.culture);
            same4.setCheck(false);
            sames.add(same4);
            Same same6 = new Same();
            same6.setName("美食");
            same6.setTagId(5);
            same6.setId(R.drawable.food);
            same6.setCheck(false);
            sames.add(same6);
            Same same7 = new Same();
            same7.setName("购物");
            same7.setTagId(4);
            same7.setId(R.drawable.shopping);
            same7.setCheck(false);
            sames.add(same7);
            Same same5 = new Same();
            same5.setName("摄影");
            same5.setTagId(6);
            same5.setId(R.drawable.photography);
            same5.setCheck(false);
            sames.add(same5);
            Same same8 = new Same();
            same8.setName("自驾");
            same8.setTagId(3);
            same8.setId(R.drawable.drive);
            same8.setCheck(false);
            sames.add(same8);
            Same same9 = new Same();
            same9.setId(R.drawable.riding);
            same9.setTagId(2);
            same9.setName("骑行");
            same9.setCheck(false);
            sames.add(same9);
            Same same10 = new Same();
            same10.setName("徒步");
            same10.setTagId(1);
            same10.setId(R.drawable.footlabel);
            same10.setCheck(false);
            sames.add(same10);
        } else {
            // Plan tags are built the same way, from cengchi at position 0 to juhui at position
            // 10.
            sames = new ArrayList<Same>();
            Same same = new Same();
            same.setName("蹭吃");
            same.setId(R.drawable.cengchi);
            same.setTagId(11);
            same.setCheck(false);
            sames.add(same);
            Same same1 = new Same();
            same1.setName("蹭游");
            same1.setId(R.drawable.cengyou);
            same1.setTagId(7);
            same1.setCheck(false);
            sames.add(same1);
            Same same2 = new Same();
            same2.setName("蹭玩");
            same2.setTagId(3);
            same2.setId(R.drawable.cengwan);
            same2.setCheck(false);
            sames.add(same2);
            Same same3 = new Same();
            same3.setName("同吃");
            same3.setTagId(10);
            same3.setId(R.drawable.tongchi);
            same3.setCheck(false);
            sames.add(same3);
            Same same4 = new Same();
            same4.setName("同行");
            same4.setTagId(6);
            same4.setId(R.drawable.tongxing);
            same4.setCheck(false);
            sames.add(same4);
            Same same6 = new Same();
            same6.setName("同玩");
            same6.setTagId(2);
            same6.setId(R.drawable.tongwan);
            same6.setCheck(false);
            sames.add(same6);
            Same same7 = new Same();
            same7.setName("捡人");
            same7.setTagId(9);
            same7.setId(R.drawable.jianren);
            same7.setCheck(false);
            sames.add(same7);
            Same same5 = new Same();
            same5.setName("求捡");
            same5.setId(R.drawable.qioujian);
            same5.setCheck(false);
            same5.setTagId(5);
            sames.add(same5);
            Same same8 = new Same();
            same8.setName("结伴");
            same8.setId(R.drawable.jieban);
            same8.setTagId(1);
            same8.setCheck(false);
            sames.add(same8);
            Same same9 = new Same();
            same9.setId(R.drawable.pingche);
            same9.setTagId(8);
            same9.setName("拼车");
            same9.setCheck(false);
            sames.add(same9);
            Same same10 = new Same();
            same10.setId(R.drawable.juhui);
            same10.setTagId(4);
            same10.setName("聚会");
            same10.setCheck(false);
            sames.add(same10);
        }
        // Checks every tag whose name equals the name of a selected entry. Matching is by name, so
        // the selected entries may be separate Same objects, and selected names that are not in
        // the set are ignored.
        if (selectSames.size() > 0) {
            for (int i = 0; i < selectSames.size(); i++) {
                Same same1 = selectSames.get(i);
                for (int j = 0; j < sames.size(); j++) {
                    if (same1.getName().equals(sames.get(j).getName())) {
                        sames.get(j).setCheck(true);
                    }
                }

            }
        }
    }

    @Override
    public int getCount() {

        // Both tag sets hold eleven entries, so this returns 11.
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

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is not reused, so no view state
        // carries over between positions.
        View view = inflater.inflate(R.layout.labelitem, null);
        ImageView ivLabel = (ImageView) view.findViewById(R.id.ivLabel);
        TextView tvLabel = (TextView) view.findViewById(R.id.tvLabel);
        ImageView ivHook = (ImageView) view.findViewById(R.id.ivHook);
        View view1 = view.findViewById(R.id.line);
        Same same = sames.get(position);
        ivLabel.setImageResource(same.getId());
        tvLabel.setText(same.getName());
        // The row's tag holds its Same, so the click listener toggles the exact object stored in
        // sames.
        view.setTag(same);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Same s = (Same) v.getTag();
                // On uncheck, s is removed if contains finds it. Otherwise entries with the same
                // name are removed, which covers entries that came in through the constructor. On
                // check, s is appended, so selectSames then holds the adapter's own object.
                if (s.isCheck()) {
                    s.setCheck(false);
                    if (selectSames.contains(s))
                        selectSames.remove(s);
                    else {
                        for (int i = 0; i < selectSames.size(); i++) {
                            if (selectSames.get(i).getName()
                                    .equals(s.getName())) {
                                selectSames.remove(i);
                            }
                        }
                    }
                } else {
                    s.setCheck(true);
                    selectSames.add(s);
                }
                // Redraws every row so the hook and pressed icon follow the new flag.
                notifyDataSetChanged();
            }
        });
        ivHook.setVisibility(View.VISIBLE);
        // Checked rows switch to the _click icon for their position and show a hook whose colour
        // follows the row's band.
        if (same.isCheck()) {
            ivHook.setVisibility(View.VISIBLE);
            if (isPlan) {
                // Cases 0 to 10 follow the plan order built in the constructor.
                switch (position) {
                    case 0:
                        ivLabel.setImageResource(R.drawable.cengchi_click);
                        break;
                    case 1:
                        ivLabel.setImageResource(R.drawable.cengyou_click);
                        break;
                    case 2:
                        ivLabel.setImageResource(R.drawable.cengwan_click);
                        break;
                    case 3:
                        ivLabel.setImageResource(R.drawable.tongchi_click);
                        break;
                    case 4:
                        ivLabel.setImageResource(R.drawable.tongxing_click);
                        break;
                    case 5:
                        ivLabel.setImageResource(R.drawable.tongwan_click);
                        break;
                    case 6:
                        ivLabel.setImageResource(R.drawable.jianren_click);
                        break;
                    case 7:
                        ivLabel.setImageResource(R.drawable.qioujian_click);
                        break;
                    case 8:
                        ivLabel.setImageResource(R.drawable.jieban_click);
                        break;
                    case 9:
                        ivLabel.setImageResource(R.drawable.pingche_click);
                        break;
                    case 10:
                        ivLabel.setImageResource(R.drawable.juhui_click);
                        break;
                }
                // Plan hook bands are 0–2 powderhook, 3–5 yellowhook, 6–8 bluehook and 9–10
                // grayhook. For example, position 4, tongxing, gets yellowhook.
                if (position <= 2)
                    ivHook.setImageResource(R.drawable.powderhook);
                else if (position > 2 && position <= 5)
                    ivHook.setImageResource(R.drawable.yellowhook);
                else if (position > 5 && position <= 8)
                    ivHook.setImageResource(R.drawable.bluehook);
                else
                    ivHook.setImageResource(R.drawable.grayhook);
            } else {
                // Same mapping for the non-plan order, from travellabel at 0 to footlabel at 10.
                switch (position) {
                    case 0:
                        ivLabel.setImageResource(R.drawable.travellabel_click);
                        break;
                    case 1:
                        ivLabel.setImageResource(R.drawable.holiday_click);
                        break;
                    case 2:
                        ivLabel.setImageResource(R.drawable.group_click);
                        break;
                    case 3:
                        ivLabel.setImageResource(R.drawable.qiongyou_click);
                        break;
                    case 4:
                        ivLabel.setImageResource(R.drawable.culture_click);
                        break;
                    case 5:
                        ivLabel.setImageResource(R.drawable.food_click);
                        break;
                    case 6:
                        ivLabel.setImageResource(R.drawable.shopping_click);
                        break;
                    case 7:
                        ivLabel.setImageResource(R.drawable.photography_click);
                        break;
                    case 8:
                        ivLabel.setImageResource(R.drawable.drive_click);
                        break;
                    case 9:
                        ivLabel.setImageResource(R.drawable.riding_click);
                        break;
                    case 10:
                        ivLabel.setImageResource(R.drawable.footlabel_click);
                        break;

                }
                // Non-plan bands run the other way: 0–3 bluehook, 4–6 yellowhook, 7–10 powderhook.
                if (position <= 3)
                    ivHook.setImageResource(R.drawable.bluehook);
                else if (position > 3 && position <= 6)
                    ivHook.setImageResource(R.drawable.yellowhook);
                else
                    ivHook.setImageResource(R.drawable.powderhook);
            }
        } else {
            // Unchecked rows hide the hook and keep the normal icon set from same.getId().
            ivHook.setVisibility(View.GONE);
        }
        // The divider is coloured on every row, checked or not, using the same bands as the hook:
        // red, yellow, blue, then gray for plans, and blue, yellow, then red otherwise. Position
        // 3, for example, is yellow in a plan list and blue in the other.
        if (isPlan) {
            if (position <= 2) {
                view1.setBackgroundColor(context.getResources().getColor(R.color.linered));
            } else if (position > 2 && position <= 5) {
                view1.setBackgroundColor(context.getResources().getColor(R.color.lineyellow));
            } else if (position > 5 && position <= 8) {
                view1.setBackgroundColor(context.getResources().getColor(R.color.lineblue));
            } else {
                view1.setBackgroundColor(context.getResources().getColor(R.color.gray));
            }
        } else {
            if (position <= 3) {
                view1.setBackgroundColor(context.getResources().getColor(R.color.lineblue));
            } else if (position > 3 && position <= 6) {
                view1.setBackgroundColor(context.getResources().getColor(R.color.lineyellow));
            } else {
                view1.setBackgroundColor(context.getResources().getColor(R.color.linered));
            }
        }
        return view;
    }

}
