/*
 * Shows a grid of image files from a list of path strings. Each cell decodes its file through
 * ImageHelper.compressImageFromFile and has a delete button that removes the path, updates or
 * hides the tvNum count and refreshes the grid. The list is the caller's own object, so deletions
 * change it for the caller too. Paths come from the constructor or setData overload that takes a
 * trailing byte, which only selects the overload. imgUrl must be set before the grid asks for its
 * count.
 */
package com.miviren.voyager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviren.voyager.R;
import com.miviren.voyager.utils.ImageHelper;

import java.util.ArrayList;

public class MessageBoardGvAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;
	ArrayList<String> imgUrl;
	TextView tvNum;

	public MessageBoardGvAdapter(Context context, ArrayList<byte[]> users,TextView tvNum)
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.tvNum = tvNum;
	}
	public MessageBoardGvAdapter(Context context, ArrayList<String> imgUrl, TextView tvNum,byte by)
	{
		this.context = context;
		this.imgUrl = imgUrl;
		inflater = LayoutInflater.from(context);
		this.tvNum = tvNum;
	}
	public void setData(ArrayList<String> imgUrl,byte by)
	{
		// A null list is ignored and the previous paths stay shown.
		if (imgUrl != null)
		{
			this.imgUrl = imgUrl;
			notifyDataSetChanged();
		}
	}
	public void setData(ArrayList<byte[]> users)
	{
		if (users != null)
		{
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount()
	{
		return imgUrl.size();
	}

	@Override
	public Object getItem(int position)
	{
		return imgUrl.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewholder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.gvboarditem, null);
			viewholder = new ViewHolder();
			viewholder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
			viewholder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
			convertView.setTag(viewholder);
		}
		else
		{
			viewholder = (ViewHolder) convertView.getTag();
		}
		// The file is decoded again on every bind, with no caching in this adapter.
		viewholder.ivPic.setImageBitmap(ImageHelper.compressImageFromFile(imgUrl.get(position)));
		viewholder.ivDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// The index is captured at bind time; notifyDataSetChanged rebinds the cells, so
				// later taps use the new indices. Deleting one of three paths leaves tvNum showing
				// "2".
				imgUrl.remove(position);
				if(imgUrl.size()==0){
					tvNum.setVisibility(View.GONE);
					
				}else{
					tvNum.setText(""+imgUrl.size());
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	class ViewHolder
	{
		ImageView ivDelete;
		ImageView ivPic;
	}
}
