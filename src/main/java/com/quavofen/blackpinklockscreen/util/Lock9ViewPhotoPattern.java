package com.quavofen.blackpinklockscreen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.quavofen.blackpinklockscreen.R;
import com.quavofen.blackpinklockscreen.activity.LockStylePreviewActivity;

/**
 * Lock9View for the photo pattern type. Only the node images differ: the shaped photos stored by
 * DesignPhotoPatternPasswordActivity, else the chosen photo shape. Lock9ViewPhotoPattern.CallBack
 * is the inherited Lock9View.CallBack.
 */
public class Lock9ViewPhotoPattern extends Lock9View {

    public Lock9ViewPhotoPattern(Context context) {
        super(context);
    }

    public Lock9ViewPhotoPattern(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Lock9ViewPhotoPattern(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Idle nodes show "set_pp_normal_shaped" and joined nodes "set_pp_light_shaped", falling back
     * to the "set_pp_shape_normal" and "set_pp_shape_light" drawables.
     */
    @Override
    protected void loadNodeImages() {
        nodeNormal = photoOrShape("set_pp_normal_shaped", "set_pp_shape_normal");
        nodeHighlight = photoOrShape("set_pp_light_shaped", "set_pp_shape_light");
    }

    /** The Base64 photo under photoKey if it decodes, else the drawable id under shapeKey. */
    private Drawable photoOrShape(String photoKey, String shapeKey) {
        String photo = Utils.getPref(getContext(), photoKey, (String) null);
        if (photo != null) {
            Bitmap bitmap = LockStylePreviewActivity.decodeBase64(photo);
            if (bitmap != null) {
                return new BitmapDrawable(getResources(), bitmap);
            }
        }
        return loadDrawable(Utils.getPref(getContext(), shapeKey, R.drawable.photo_shape_1));
    }
}
