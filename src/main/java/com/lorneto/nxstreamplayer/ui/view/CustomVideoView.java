/*
 * Stretches the VideoView so the video fills the requested area while keeping its aspect ratio,
 * and crops whatever overflows evenly on both sides. onMeasure computes the enlarged size and a
 * negative offset, and layout applies that offset to centre the view. For example, a 1280x720
 * measure inside a 1280x800 request becomes 1422 wide with offsetX of -71, so the layout runs from
 * l-71 to r+71.
 */
package com.lorneto.nxstreamplayer.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {
    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context) {
        super(context);
    }

    private int offsetX;
    private int offsetY;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int videoWidth = getMeasuredWidth();
        final int videoHeight = getMeasuredHeight();

        final int reqWidth = getDefaultSize(0, widthMeasureSpec);
        final int reqHeight = getDefaultSize(0, heightMeasureSpec);

        offsetX = 0;
        offsetY = 0;

        // When the parent width is already filled, the height is the short side, so the width is
        // scaled up to match the requested height.
        if (videoWidth == reqWidth) {
            // Width must be adjusted
            int newWidth = (int) ((float) videoWidth / videoHeight * reqHeight);

            setMeasuredDimension(newWidth, reqHeight);
            offsetX = -(newWidth - reqWidth) / 2;
        } else {
            // Height must be adjusted
            int newHeight = (int) ((float) videoHeight / videoWidth * reqWidth);

            setMeasuredDimension(reqWidth, newHeight);
            offsetY = -(newHeight - reqHeight) / 2;
        }
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        // Offsets are 0 or negative, so the view grows by twice the offset and stays centred on
        // the original bounds.
        super.layout(l + offsetX, t + offsetY, r - offsetX, b - offsetY);
    }
}
