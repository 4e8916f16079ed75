/*
 * Binds each FootPrint in the list to a recycled row. The row shows a shortened from-to route, the
 * departure date, a year badge, a two-digit month.day label, the distance, an optional description
 * and up to three thumbnails loaded through the universal ImageLoader singleton. getView reuses
 * rows through ViewHolder tags, so every field it touches is reset on each call, including the
 * thumbnail strip, which is emptied and rebuilt. The plan marker's visibility per position is
 * cached in isShow, and setListData clears that cache when it replaces the list. getMonth and
 * getAddress are string helpers called from getView.
 */
package com.miviren.voyager.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miviren.voyager.OnthewayApp;
import com.miviren.voyager.R;
import com.miviren.voyager.bean.FootPrint;
import com.miviren.voyager.utils.AsyncImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * 足迹里的listview适配器
 *
 */
public class FootAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<FootPrint> listData;
    private LayoutInflater inflater;
    AsyncImageLoader loader;
    ImageLoader imageLoader;
    ImageLoadingListener animateFirstListener;
    DisplayImageOptions options;
    ListView lv;
    SparseBooleanArray isShow;//保存计划按钮
    SparseBooleanArray isShowMiaoShu;

    /**
     * Initialises the process-wide ImageLoader with its default configuration for this context.
     * options and animateFirstListener are handed to every displayImage call, and lv is kept so
     * callback can find rows by tag.
     */
    public FootAdapter(Context context, ListView lv,
                       ArrayList<FootPrint> listData,
                       DisplayImageOptions options,
                       ImageLoadingListener animateFirstListener) {
        this.context = context;
        this.listData = listData;
        this.inflater = LayoutInflater.from(context);
        loader = new AsyncImageLoader();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        this.animateFirstListener = animateFirstListener;
        this.options = options;
        this.lv = lv;
        isShow = new SparseBooleanArray();
        isShowMiaoShu = new SparseBooleanArray();
    }

    /**
     * Replaces the backing list and drops the cached plan-marker flags, because they are keyed by
     * position and would otherwise be applied to different items; notifyDataSetChanged then
     * redraws the rows.
     */
    public void setListData(ArrayList<FootPrint> listData) {
        this.listData = listData;
        isShow.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Puts a loaded bitmap into whichever ImageView in lv currently carries imagePath as its tag.
     * If no such view is attached, for example because the row was scrolled away, the bitmap is
     * not shown.
     */
    AsyncImageLoader.Callback callback = new AsyncImageLoader.Callback() {

        @Override
        public void imageLoaded(String imagePath, Bitmap bitmap) {
            ImageView iv = (ImageView) lv.findViewWithTag(imagePath);
            if (iv != null) {
                iv.setImageBitmap(bitmap);
            }
        }
    };

    @Override
    public View getView(final int positon, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }
        // Child lookups are done and stored in a ViewHolder only for a newly inflated row; a
        // recycled row reuses the holder kept in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.footlistitem, null);
            viewholder = new ViewHolder();
            viewholder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            viewholder.tvXingCheng = (TextView) convertView.findViewById(R.id.tvXingCheng);
            viewholder.tvTotalJuLi = (TextView) convertView.findViewById(R.id.tvTotalJuLi);
            viewholder.tvMiaoShu = (TextView) convertView.findViewById(R.id.tvMiaoShu);
            viewholder.hs = (LinearLayout) convertView.findViewById(R.id.hs);
            viewholder.ivPlan = (TextView) convertView.findViewById(R.id.ivPlan);
            viewholder.tv_foot_year = (TextView) convertView.findViewById(R.id.tv_foot_year);
            viewholder.tv_foot_month = (TextView) convertView.findViewById(R.id.tv_foot_month);
            viewholder.tv_nian = (TextView) convertView.findViewById(R.id.tv_nian);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        final FootPrint fp = listData.get(positon);
        // travelContent must hold origin and destination separated by " - ", since address[1] is
        // read without a check.
        String[] address = fp.travelContent.split(" - ");
        viewholder.tvXingCheng.setText(getAddress(address[0], address[1]));
        // A setOffDate of "0" shows the localised wangjile string and "1" shows 不确定. Any other
        // value is shown with dashes turned into dots, and null shows as empty text.
        String forget = context.getString(R.string.wangjile);
        String startTime = null;
        if ("0".equals(fp.setOffDate))
            startTime = forget;
        else if ("1".equals(fp.setOffDate)) {
            startTime = "不确定";
        } else {
            startTime = fp.setOffDate;
        }

        if (forget.equals(startTime) || "不确定".equals(startTime))
            viewholder.tvTime.setText(startTime);
        else
            viewholder.tvTime.setText(startTime == null ? "" : startTime.replace("-", "."));
        // "-1" and "0年" hide both the year number and its 年 label. Other values must contain 年,
        // and only the part before it is shown, so "3年" displays "3".
        if ("-1".equals(fp.year) || "0年".equals(fp.year)) {
            viewholder.tv_foot_year.setVisibility(View.GONE);
            viewholder.tv_nian.setVisibility(View.GONE);
        } else {
            viewholder.tv_foot_year.setText(fp.year.substring(0, fp.year.indexOf('年')));
            viewholder.tv_nian.setVisibility(View.VISIBLE);
            viewholder.tv_foot_year.setVisibility(View.VISIBLE);
        }
        viewholder.tv_foot_month.setText(getMonth(fp.startDate));
        // The first time a position is rendered, the plan marker is set from whether it has
        // images, and that result is kept for the position until setListData clears it.
        if (isShow.indexOfKey(positon) > -1) {
            if (isShow.get(positon))
                viewholder.ivPlan.setVisibility(View.VISIBLE);
            else
                viewholder.ivPlan.setVisibility(View.INVISIBLE);
        } else {
            if (fp.logImages != null && fp.logImages.size() > 0) {
                isShow.put(positon, true);
                viewholder.ivPlan.setVisibility(View.VISIBLE);
            } else {
                isShow.put(positon, false);
                viewholder.ivPlan.setVisibility(View.INVISIBLE);
            }
        }

        // Shows footPrintXingcheng divided by 1000 with a km suffix.
        viewholder.tvTotalJuLi.setText(fp.footPrintXingcheng / 1000 + "km");

        // The description is hidden when logContent is null or only whitespace.
        if (fp.logContent != null && !"".equals(fp.logContent.trim())) {
            viewholder.tvMiaoShu.setVisibility(View.VISIBLE);
        } else {
            viewholder.tvMiaoShu.setVisibility(View.GONE);
        }
        // With thumbnails below it, the description is cut to one line ending in an ellipsis;
        // without them it wraps in full. Both branches set single-line and ellipsize because a
        // recycled row may still carry the other mode.
        if (fp.logImages != null && fp.logImages.size() > 0) {
            viewholder.tvMiaoShu.setSingleLine();
            viewholder.tvMiaoShu.setEllipsize(TextUtils.TruncateAt.END);
            viewholder.tvMiaoShu.setText(fp.logContent);
        } else {
            viewholder.tvMiaoShu.setSingleLine(false);
            viewholder.tvMiaoShu.setEllipsize(null);
            viewholder.tvMiaoShu.setText(fp.logContent);
        }
        // The strip is made non-focusable so a tap on the row still reaches the ListView's item
        // click. It is emptied first because a recycled row keeps the previous item's thumbnails.
        viewholder.hs.setFocusable(false);
        viewholder.hs.setFocusableInTouchMode(false);
        viewholder.hs.removeAllViews();
        LinearLayout ll = new LinearLayout(convertView.getContext());

        if (fp.logImages != null) {
            // At most the first three images are shown. Each is 86 scaled by OnthewayApp.density
            // pixels square and is followed by a spacer layout at least 5 pixels wide.
            for (int i = 0; i < (fp.logImages.size() > 3 ? 3

                    : fp.logImages.size()); i++) {
                ImageView iv = (ImageView) inflater.inflate(R.layout.imageview, null);
                String url = fp.logImages.get(i);
                // A URL carrying the -720x720 suffix is rewritten to -240x240, so name-720x720.jpg
                // becomes name-240x240.jpg before loading.
                if (url != null && url.contains("-720x720")) {
                    url = url.replace("-720x720", "-240x240");
                }
                iv.setFocusable(false);
                iv.setFocusableInTouchMode(false);
                imageLoader.displayImage(url, iv, options, animateFirstListener);
                LinearLayout ll_h = new LinearLayout(convertView.getContext());
                ll_h.setMinimumWidth(5);
                ll.addView(iv, (int) (86 * OnthewayApp.density), (int) (86 * OnthewayApp.density));
                ll.addView(ll_h);

            }
        }

        viewholder.hs.addView(ll);
        return convertView;
    }

    /**
     * Zero-pads both parts of a month.day string, so "3.7" becomes "03.07" and "12.15" stays
     * "12.15". "0.0" yields " ... ". Any other input must contain a dot with text on both sides
     * for md[1] to exist.
     */
    private String getMonth(String month) {
        String s = null;
        if ("0.0".equals(month)) {
            s = " ... ";
        } else {
            String[] md = month.split("\\.");
            if (md[0].length() != 2)
                month = "0" + md[0];
            else
                month = md[0];
            if (md[1].length() != 2)
                s = month + ".0" + md[1];
            else
                s = month + "." + md[1];
        }
        return s;
    }

    class ViewHolder {
        TextView tvMiaoShu, tvXingCheng, tvTotalJuLi;
        TextView tvTime;
        LinearLayout hs;
        TextView ivPlan;
        TextView tv_foot_year, tv_foot_month, tv_nian;
    }

    /**
     * Shortens each side longer than five characters to its first five plus "..." and joins the
     * two sides with a single dash. flag records which sides are shortened: 0 both, 1 from only, 2
     * to only, 3 neither. For example, "ABCDEFGH" and "XY" give flag 1 and "ABCDE...-XY".
     */
    private String getAddress(String from, String to) {
        int flag = -1;
        if (from.length() > 5) {
            if (to.length() > 5) {
                flag = 0;
            } else {
                flag = 1;
            }
        } else {
            if (to.length() > 5) {
                flag = 2;
            } else {
                flag = 3;
            }
        }
        if (flag == 0) {
            from = from.substring(0, 5) + "...";
            to = to.substring(0, 5) + "...";
        }
        if (flag == 1) {
            from = from.substring(0, 5) + "...";
        }
        if (flag == 2) {
            to = to.substring(0, 5) + "...";
        }

        return from + "-" + to;
    }
}
