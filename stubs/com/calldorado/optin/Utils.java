package com.calldorado.optin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import com.calldorado.Calldorado;
import com.calldorado.optin.model.LinkifyModel;

/**
 * Stand-in for the Calldorado opt-in library's text helpers.
 */
public class Utils {

    public static String getAppName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    /**
     * For each model in turn, the words between the next two of its markers become a link that
     * sends the model's stat and opens its URL; the markers are removed. A model whose markers are
     * missing leaves the text as it is.
     */
    public static CharSequence linkify(Context context, String text, LinkifyModel... models) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int from = 0;
        for (LinkifyModel model : models) {
            int start = builder.toString().indexOf(model.marker, from);
            int end = start < 0 ? -1 : builder.toString().indexOf(model.marker, start + model.marker.length());
            if (end < 0) continue;
            builder.delete(end, end + model.marker.length());
            builder.delete(start, start + model.marker.length());
            end -= model.marker.length();
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Calldorado.sendStat(context, model.stat);
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(model.url))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = end;
        }
        return builder;
    }
}
