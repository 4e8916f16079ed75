/*
 * Replaces bracketed expression names in a text with inline pictures. getExpressionString fills
 * the name-to-file table from assets on its first call, then asks getFace for each bracketed run
 * it finds; getFace decodes each picture file once and keeps it in faceBitmaps. Both maps belong
 * to the one shared instance, last as long as it does, and are filled on whichever thread makes
 * the call.
 */
package com.miviren.voyager.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows expressions such as [微笑] in a text as their pictures. The table is the asset
 * face/face.txt, one "[name],picture.png" a line, the pictures being beside it in face/; it is read
 * on first use. A [name] not in the table stays as text.
 */
public class FaceConversionUtil {
	private static final String FACE_DIR = "face/";
	/**
	 * A "[" followed by one or more characters that are not brackets, then "]". In "[a[b]" only
	 * "[b]" matches, and "[]" never matches.
	 */
	private static final Pattern FACE = Pattern.compile("\\[[^\\[\\]]+\\]");
	private static FaceConversionUtil mFaceConversionUtil;

	/** [name] to picture file. */
	private HashMap<String, String> faceFiles;
	private HashMap<String, Bitmap> faceBitmaps = new HashMap<String, Bitmap>();

	public static FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/**
	 * The text with each known [name] drawn as its picture, 20dp square.
	 */
	public SpannableString getExpressionString(Context context, String str) {
		// A null text gives an empty result instead of failing.
		SpannableString spannableString = new SpannableString(str == null ? "" : str);
		// The table is read only once. If the asset cannot be read, the table stays empty for
		// every later call and no text gets pictures.
		if (faceFiles == null) {
			faceFiles = readTable(context);
		}
		// The 20dp side is turned into pixels here, once per call, and every picture is drawn at
		// that size.
		int size = DensityUtil.dip2px(context, 20);
		Matcher matcher = FACE.matcher(spannableString);
		while (matcher.find()) {
			Bitmap bitmap = getFace(context, matcher.group());
			if (bitmap != null) {
				BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
				drawable.setBounds(0, 0, size, size);
				spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(),
						matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}

	/**
	 * Returns null for a name that is not in the table and for a file that cannot be decoded. A
	 * failed file is not remembered, so it is tried again on the next call.
	 */
	private Bitmap getFace(Context context, String name) {
		String file = faceFiles.get(name);
		if (file == null) {
			return null;
		}
		Bitmap bitmap = faceBitmaps.get(file);
		if (bitmap == null) {
			try {
				InputStream in = context.getAssets().open(FACE_DIR + file);
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (bitmap != null) {
				faceBitmaps.put(file, bitmap);
			}
		}
		return bitmap;
	}

	private static HashMap<String, String> readTable(Context context) {
		HashMap<String, String> table = new HashMap<String, String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open(FACE_DIR + "face.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// The line is split at its last comma, so a name may itself contain commas:
				// "[a,b],x.png" gives "[a,b]" and "x.png". A line with no comma, or with its only
				// comma at the start, is skipped.
				int comma = line.lastIndexOf(',');
				if (comma > 0) {
					table.put(line.substring(0, comma).trim(), line.substring(comma + 1).trim());
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return table;
	}
}
