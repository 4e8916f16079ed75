/*
 * Builds a chat-style conversation by turning each PrivateLetter in a list into a row of child
 * views added to this layout. setSmsDetailListData first requests both avatars through the
 * AsyncImageLoader. It then adds, for each letter, a centred time line above a bubble row. That
 * row holds either expression-converted text or an image thumbnail, paired with an avatar. The
 * letter's state picks the side: state 0 puts the bubble first and the own avatar last, aligned
 * right, and any other state puts the partner's avatar first, aligned left. The loader callbacks
 * find their target ImageView through a tag that equals the fetched URL.
 */
package com.miviren.voyager.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviren.voyager.OnthewayActivity;
import com.miviren.voyager.PersonalDataActivity;
import com.miviren.voyager.R;
import com.miviren.voyager.bean.PrivateLetter;
import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.sql.PrivateLetterBiz;
import com.miviren.voyager.utils.AsyncImageLoader;
import com.miviren.voyager.utils.BitmapUtils;
import com.miviren.voyager.utils.FaceConversionUtil;
import com.miviren.voyager.utils.ImageHelper;
import com.miviren.voyager.utils.ImageUtil;

import java.io.File;
import java.util.List;

public class SmsDetailLayout extends LinearLayout {
	/**
	 * Side chosen for the row being built: 1 when state is 0, 2 otherwise. It is reassigned for
	 * every letter, so between calls it only holds the last row's side.
	 */
	int side = 0;
	Bitmap bm;
	SmsDetailLayout mSmsDetailLayout;
	Context mContext;
	String other_url, my_url;
	AsyncImageLoader loader;

	/**
	 * Inflation constructor: mContext, both URLs and loader stay unset. Because both URLs are
	 * null, the call below skips loading and returns at the null-list check without adding rows.
	 */
	public SmsDetailLayout(Context context, AttributeSet attr) {
		super(context, attr);
		setSmsDetailListData(null);
	}

	/**
	 * Stores both avatar URLs and creates the loader, which setSmsDetailListData needs before it
	 * can request a non-empty URL. Rows appear only when that method is later called with a list.
	 */
	public SmsDetailLayout(Context context, String other_url, String my_url) {
		super(context);
		this.mContext = context;
		this.other_url = other_url;
		this.my_url = my_url;
		loader = new AsyncImageLoader();

	}

	/**
	 * The loader calls this with the URL it fetched. findViewWithTag returns the first descendant
	 * whose tag equals that URL, and avatars carry my_url or other_url as tags. A non-null bitmap
	 * is scaled to 60x60 and rounded before being shown, while a missing view or a null bitmap
	 * changes nothing.
	 */
	AsyncImageLoader.Callback avatarCallback = new AsyncImageLoader.Callback() {
		@Override
		public void imageLoaded(String imageUrl, Bitmap bitmap) {
			ImageView iv = (ImageView) findViewWithTag(imageUrl);
			if (null == iv) {
				return;
			}
			if (bitmap != null) {
				Bitmap zoomBitmap = ImageUtil.zoomBitmap(bitmap, 60, 60);
				Bitmap roundbitBitmap = ImageHelper.getRoundedCornerBitmap(zoomBitmap);
				iv.setImageBitmap(roundbitBitmap);
			} else
				return;
		}
	};

	/**
	 * Same lookup as avatarCallback, but the bitmap is scaled to 150x200, the size used for
	 * image-letter thumbnails below.
	 */
	AsyncImageLoader.Callback photoCallback = new AsyncImageLoader.Callback() {
		@Override
		public void imageLoaded(String imageUrl, Bitmap bitmap) {
			ImageView iv = (ImageView) findViewWithTag(imageUrl);
			if (null == iv) {
				return;
			}
			if (bitmap != null) {
				Bitmap zoomBitmap = ImageUtil.zoomBitmap(bitmap, 150, 200);
				Bitmap roundbitBitmap = ImageHelper.getRoundedCornerBitmap(zoomBitmap);
				iv.setImageBitmap(roundbitBitmap);
			} else
				return;
		}
	};
	/**
	 * Sets the loaded bitmap at its own size on the view tagged with the URL.
	 */
	AsyncImageLoader.Callback plainCallback = new AsyncImageLoader.Callback() {
		@Override
		public void imageLoaded(String imageUrl, Bitmap bitmap) {
			ImageView iv = (ImageView) findViewWithTag(imageUrl);
			if (null == iv) {
				return;
			}
			if (bitmap != null) {
				ImageHelper.getRoundedCornerBitmap(bitmap);
				iv.setImageBitmap(bitmap);
			} else
				return;
		}
	};

	/**
	 * Appends one row per letter in list order. Existing children are not removed, so calling it
	 * twice adds the list again after the earlier rows.
	 */
	public void setSmsDetailListData(List<PrivateLetter> smsListData) {
		Bitmap myBM = null;
		Bitmap otherBM = null;
		// Each non-empty URL is requested once, before the list is checked. A non-null returned
		// bitmap is reused for every avatar on that side; otherwise each avatar starts with the z
		// drawable.
		if ((my_url != null) && !my_url.equals("")) {
			myBM = loader.loadImage(my_url, avatarCallback);
		}

		if ((other_url != null) && !other_url.equals("")) {
			otherBM = loader.loadImage(other_url, avatarCallback);
		}

		if (smsListData == null) {
			return;
		}

		// Each row is ly, holding lytop with the centred date and then lybottom with the bubble
		// and avatar. params gives ly a 16-pixel margin on every side.
		for (int i = 0; i < smsListData.size(); i++) {
			// A fresh Usermanage per row is captured by that row's click listeners, so an avatar
			// tap opens the profile for its own letter's id.
			final Usermanage user = new Usermanage();
			final LinearLayout ly = new LinearLayout(getContext());
			ly.setOrientation(LinearLayout.VERTICAL);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			LayoutParams paramstop = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			LayoutParams paramsbottom = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			params.setMargins(16, 16, 16, 16);

			LinearLayout lytop = new LinearLayout(getContext());
			lytop.setGravity(Gravity.CENTER);

			LinearLayout lybottom = new LinearLayout(getContext());
			final byte[] bytes = smsListData.get(i).mContent;
			final String path = smsListData.get(i).letterImagePath;
			// A letter with neither image bytes nor an image path is drawn as text; any other
			// letter becomes an image row.
			if ((bytes == null) && (path == null)) {
				final TextView tvBody = new TextView(getContext());
				final TextView tvDate = new TextView(getContext());

				tvBody.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				// A null letterContext leaves the bubble empty. Otherwise FaceConversionUtil
				// converts the text into a spannable with expressions.
				if (smsListData.get(i).letterContext != null) {
					SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(mContext,
							smsListData.get(i).letterContext);
					tvBody.setText(spannableString);
				}
				tvBody.setTextColor(Color.rgb(0, 0, 0));
				tvBody.setTextSize(16);
				tvDate.setGravity(Gravity.CENTER);
				tvDate.setText(smsListData.get(i).letterTime);
				// Caps the bubble at about two thirds of OnthewayActivity.width. For example, 720
				// - 720/3 = 480, and integer division makes 1000 give 1000 - 333 = 667.
				tvBody.setMaxWidth(OnthewayActivity.width - (OnthewayActivity.width / 3));

				if (smsListData.get(i).state == 0) {
					side = 1;
					user.id = smsListData.get(i).account;
				} else {
					side = 2;
					user.id = smsListData.get(i).name;
				}
				switch (side) {
				// Side 1: the bubble comes first with the sms_message_bg_left background, then the
				// own avatar, and lybottom is aligned right.
				case 1:
					tvBody.setBackgroundResource(R.drawable.sms_message_bg_left);
					tvBody.setPadding(20, 5, 25, 10);
					lybottom.addView(tvBody);

					final ImageView iv = new ImageView(getContext());
					iv.setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(View view) {
							Intent intent = new Intent(mContext, PersonalDataActivity.class);
							intent.putExtra("user", user);
							intent.putExtra("isNeedLogin", true);
							mContext.startActivity(intent);

						}
					});
					// Avatars are square at one eighth of the width, for example 720 / 8 = 90
					// pixels.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(OnthewayActivity.width / 8,
							OnthewayActivity.width / 8);
					iv.setLayoutParams(lp);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// The tag must equal the URL string passed to the loader, because
					// avatarCallback finds its target by this tag.
					iv.setTag(my_url);

					if (myBM != null) {
						Bitmap roundbitBitmap = ImageHelper.getRoundedCornerBitmap(ImageUtil.zoomBitmap(myBM, 60, 60));
						iv.setImageBitmap(roundbitBitmap);
					} else {
						Bitmap roundbitBitmap = ImageHelper.getRoundedCornerBitmap(BitmapFactory.decodeResource(
								mContext.getResources(), R.drawable.z));
						iv.setImageBitmap(roundbitBitmap);
					}

					lybottom.addView(iv);
					paramsbottom.gravity = Gravity.RIGHT;
					break;
				// Side 2 mirrors side 1: the partner's avatar, tagged other_url, comes before the
				// bubble and the row is aligned left.
				case 2:
					paramsbottom.gravity = Gravity.LEFT;
					tvBody.setBackgroundResource(R.drawable.sms_message_bg_right);
					tvBody.setPadding(20, 5, 25, 10);
					final ImageView iv1 = new ImageView(getContext());
					LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(OnthewayActivity.width / 8,
							OnthewayActivity.width / 8);
					iv1.setLayoutParams(lp1);
					iv1.setTag(other_url);
					iv1.setScaleType(ImageView.ScaleType.CENTER_CROP);

					iv1.setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(View view) {
							Intent intent = new Intent(mContext, PersonalDataActivity.class);
							intent.putExtra("user", user);
							intent.putExtra("isNeedLogin", true);
							mContext.startActivity(intent);
						}
					});
					if (otherBM != null) {
						Bitmap roundbitBitmap = ImageHelper.getRoundedCornerBitmap(ImageUtil
								.zoomBitmap(otherBM, 60, 60));
						iv1.setImageBitmap(roundbitBitmap);
					} else {
						Bitmap roundbitBitmap = ImageHelper.getRoundedCornerBitmap(BitmapFactory.decodeResource(
								mContext.getResources(), R.drawable.z));
						iv1.setImageBitmap(roundbitBitmap);
					}
					lybottom.addView(iv1);
					lybottom.addView(tvBody);
					break;

				default:
					break;
				}
				// The params are applied only now because paramsbottom.gravity is set inside the
				// switch above.
				ly.setLayoutParams(params);
				lytop.setLayoutParams(paramstop);
				lybottom.setLayoutParams(paramsbottom);
				lytop.addView(tvDate);
				ly.addView(lytop);
				ly.addView(lybottom);
				addView(ly);
			} else {
				// An image letter reuses the bubble layout with an ImageView in place of text.
				// Tapping it opens a Transparent dialog that shows the bitmap read from path, or
				// uplaodfaild when that decode returns null. Tapping the image inside the dialog
				// cancels it.
				final ImageView tvBody = new ImageView(getContext());
				tvBody.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View view) {
						final LayoutInflater inflater = LayoutInflater.from(mContext);
						final Dialog dialog = new Dialog(mContext, R.style.Transparent);
						ImageView img = (ImageView) inflater.inflate(R.layout.dialog_photo_entry, null);
						Bitmap bm = BitmapUtils.getBitmap(path);
						if (bm != null) {
							img.setImageBitmap(bm);
						} else {
							img.setImageResource(R.drawable.uplaodfaild);
						}
						dialog.setContentView(img);
						dialog.show();
						img.setOnClickListener(new android.view.View.OnClickListener() {
							public void onClick(View view) {
								dialog.cancel();
							}
						});
					}
				});
				final TextView tvDate = new TextView(getContext());
				// As in text rows, the linked user id comes from account for state 0 and from
				// name otherwise.
				if (smsListData.get(i).state == 0) {
					side = 1;
					user.id = smsListData.get(i).account;
				} else {
					side = 2;
					user.id = smsListData.get(i).name;
				}
				// In-memory bytes take priority over the path. When isOk is true they are decoded
				// to a 150x200 thumbnail. When it is false, the record for path is deleted through
				// PrivateLetterBiz, the file at path is removed if it exists, and uplaodfaild is
				// shown.
				if (smsListData.get(i).mContent != null) {
					if (smsListData.get(i).isOk == true) {
						tvBody.setImageBitmap(BitmapUtils.getBitmap(smsListData.get(i).mContent, 150, 200));
					} else {
						PrivateLetterBiz pb = new PrivateLetterBiz(this.getContext());
						pb.delete(path);
						if (path != null) {
							File file = new File(path);
							if (file.exists()) {
								file.delete();
							}
						}
						tvBody.setImageResource(R.drawable.uplaodfaild);
					}
				} else {
					// With no bytes, path must be non-null here because the text branch took the
					// case where both are null, so the thumbnail is decoded from that file at
					// 150x200.
					Bitmap bm = BitmapUtils.getBitmap(smsListData.get(i).letterImagePath, 150, 200);
					if (bm != null) {
						tvBody.setImageBitmap(bm);
					} else {
						tvBody.setImageResource(R.drawable.uplaodfaild);
					}
				}
				tvDate.setGravity(Gravity.CENTER);
				tvDate.setText(smsListData.get(i).letterTime);
				// The same two-thirds width cap as text bubbles, applied to the thumbnail.
				tvBody.setMaxWidth(OnthewayActivity.width - (OnthewayActivity.width / 3));
				switch (side) {
				case 1:
					tvBody.setBackgroundResource(R.drawable.sms_message_bg_left);
					lybottom.addView(tvBody);
					ImageView iv = new ImageView(getContext());
					iv.setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(View view) {
							Intent intent = new Intent(mContext, PersonalDataActivity.class);
							intent.putExtra("user", user);
							intent.putExtra("isNeedLogin", true);
							mContext.startActivity(intent);
						}
					});
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(OnthewayActivity.width / 8,
							OnthewayActivity.width / 8);
					iv.setLayoutParams(lp);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					iv.setTag(my_url);
					if (myBM != null) {
						Bitmap roundbitBitmap = ImageHelper.getRoundedCornerBitmap(ImageUtil.zoomBitmap(myBM, 60, 60));
						iv.setImageBitmap(roundbitBitmap);
					} else {
						Bitmap roundbitBitmap = ImageHelper.getRoundedCornerBitmap(BitmapFactory.decodeResource(
								mContext.getResources(), R.drawable.z));
						iv.setImageBitmap(roundbitBitmap);
					}

					lybottom.addView(iv);
					paramsbottom.gravity = Gravity.RIGHT;
					break;
				case 2:
					paramsbottom.gravity = Gravity.LEFT;
					tvBody.setBackgroundResource(R.drawable.sms_message_bg_right);
					final ImageView iv1 = new ImageView(getContext());
					iv1.setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(View view) {
							Intent intent = new Intent(mContext, PersonalDataActivity.class);
							intent.putExtra("user", user);
							intent.putExtra("isNeedLogin", true);
							mContext.startActivity(intent);
						}
					});
					LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(OnthewayActivity.width / 8,
							OnthewayActivity.width / 8);
					iv1.setLayoutParams(lp1);
					iv1.setTag(other_url);
					iv1.setScaleType(ImageView.ScaleType.CENTER_CROP);

					iv1.setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(View view) {
						}
					});
					if (otherBM != null) {
						Bitmap roundbitBitmap = ImageHelper.getRoundedCornerBitmap(ImageUtil
								.zoomBitmap(otherBM, 60, 60));
						iv1.setImageBitmap(roundbitBitmap);
					} else {
						Bitmap roundbitBitmap = ImageHelper.getRoundedCornerBitmap(BitmapFactory.decodeResource(
								mContext.getResources(), R.drawable.z));
						iv1.setImageBitmap(roundbitBitmap);
					}
					lybottom.addView(iv1);
					lybottom.addView(tvBody);
					break;

				default:
					break;
				}
				ly.setLayoutParams(params);
				lytop.setLayoutParams(paramstop);
				lybottom.setLayoutParams(paramsbottom);
				lytop.addView(tvDate);
				ly.addView(lytop);
				ly.addView(lybottom);
				addView(ly);
			}

		}
	}
}
