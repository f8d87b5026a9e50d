package com.km.photomakeup.eyecolorchanger.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.km.photomakeup.R;
import com.km.photomakeup.eyecolorchanger.listener.EyeBallListener;

import java.util.ArrayList;

/**
 * The class responsible for managing the eye balls
 */
public class StickerPanel {
    public static ArrayList<ImageView> stickerViews;

    static {
        stickerViews = new ArrayList<>();
    }

    /**
     * Populates the panel with the available eye balls
     *
     * @param context   the context
     * @param container the views container
     * @param listener  the callback
     * @param ids       the resource ids of the eye balls
     */
    public static void populateStickers(Context context, LinearLayout container, final EyeBallListener listener, int[] ids) {
        // getDimension returns pixels; the value is truncated to int.
        int dimension = (int) context.getResources().getDimension(R.dimen.texture_view_size);

        // Clears earlier thumbnails so repopulating does not duplicate them.
        if (container != null)
            container.removeAllViewsInLayout();

        for (int i = 0; i < ids.length; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dimension, dimension);
            // Margins are in raw pixels, not dp.
            params.setMargins(5, 5, 5, 5);

            final ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(params);
            imageView.setImageResource(ids[i]);
            // The drawable id doubles as the view id, so the click handler can report which eye
            // ball was chosen.
            imageView.setId(ids[i]);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEyeBallSelected(imageView.getId());
                }
            });
            container.addView(imageView);
        }

    }

}
