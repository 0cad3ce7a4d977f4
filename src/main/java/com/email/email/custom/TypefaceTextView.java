/*
 * A TextView that reads a font asset path from the typefaceAsset XML attribute and applies the
 * loaded Typeface. Fonts are kept in a static map shared by every instance, so each path is
 * normally loaded from assets once per process and later views reuse the same Typeface object.
 */
package com.email.email.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.email.email.R;

import java.util.HashMap;
import java.util.Map;

public class TypefaceTextView extends TextView {

	/**
	 * Keyed by asset path. It is created lazily by the first constructor call and nothing here
	 * ever removes entries.
	 */
	private static Map<String, Typeface> typefaceCache;

	public TypefaceTextView(Context context, AttributeSet attrs) {

		this(context, attrs, 0);

	}

	public TypefaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {

		super(context, attrs, defStyleAttr);

		if (typefaceCache == null) {
			typefaceCache = new HashMap<String, Typeface>();
		}

		// typefaceAsset holds the asset path of the font; loaded fonts are cached
		final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.TypefaceTextView);
		if (styledAttrs != null) {
			try {
				final String typefaceAssetPath = styledAttrs.getString(R.styleable.TypefaceTextView_typefaceAsset);
				if (typefaceAssetPath != null) {
					Typeface typeface = null;
					if (typefaceCache.containsKey(typefaceAssetPath)) {
						typeface = typefaceCache.get(typefaceAssetPath);
					} else {
						// If this load throws, nothing is put in the cache, so the next view with
						// the same path tries again; the exception is printed and this view keeps
						// its default typeface.
						typeface = Typeface.createFromAsset(context.getAssets(), typefaceAssetPath);
						typefaceCache.put(typefaceAssetPath, typeface);
					}

					setTypeface(typeface);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				styledAttrs.recycle();
			}
		}
	}
}
