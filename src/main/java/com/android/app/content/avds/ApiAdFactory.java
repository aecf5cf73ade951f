/*
 * Serves ads whose creative arrives with the socket message. load answers at once with the bean's
 * creative JSON, so BaseAvd.onLoaded fires before load returns and no network request is made.
 * makeView then builds a vertical column: the media fills the remaining height, followed by a
 * title line and a text line.
 */
package com.android.app.content.avds;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

/**
 * The app's own factory for API ads (platforms 1000 and up): the creative (image or video URL, title,
 * text, link, price) comes inside the socket message and is shown with plain views.
 */
public class ApiAdFactory extends AvdsFactory {
    @Override
    protected void load(BaseAvd ad, ParallelAdBean bean) {
        // Synchronous answer, so BaseAvd must already hold its callback, which BaseAvd.load sets
        // before calling here.
        ad.onLoaded(bean.getAdData());
    }

    @Override
    protected View makeView(BaseAvd ad, Context context) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        String image = ad.adData.optString("image");
        // A missing or empty image makes the creative a video; setting ad.video lets BaseAvd.play
        // start and pause it.
        if (TextUtils.isEmpty(image)) {
            ad.video = new VideoView(context);
            ad.video.setVideoURI(Uri.parse(ad.adData.optString("video")));
            // Height 0 with weight 1 gives the media all the height the two text lines leave.
            box.addView(ad.video, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        } else {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Loading through the application context keeps the Glide request from being tied to
            // an activity's lifecycle.
            Glide.with(context.getApplicationContext()).load(image).into(imageView);
            box.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
        // optString returns "" for a missing title or text, which shows as an empty line.
        for (String text : new String[]{ad.getTitle(), ad.getText()}) {
            TextView tv = new TextView(context);
            tv.setText(text);
            box.addView(tv);
        }
        return box;
    }
}
