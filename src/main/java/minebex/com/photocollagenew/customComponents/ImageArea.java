package minebex.com.photocollagenew.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import minebex.com.photocollagenew.EditorActivity;
import minebex.com.photocollagenew.helpers.BitmapHelper;
import minebex.com.photocollagenew.helpers.MineBex;
import minebex.com.photocollagenew.helpers.PictureHolder;

/**
 * One picture holder of the editor. It draws its background colour and its photos, clipped by
 * the holder's mask when it has one. A touch selects it in the editor, a drag moves its photo and
 * a pinch scales it.
 */
public class ImageArea extends View {

    public interface OnSelectInterface {
        void onSelectImage(int currentImageId);
    }

    /**
     * When set, the next addImage takes the last image's position and scale instead of fitting
     * the new one to the holder, and clears the flag.
     */
    public static boolean lookAtLastValues = false;

    public ArrayList<Img> images = new ArrayList<Img>();

    // The background colour as "#RRGGBB".
    public String CURRENT_BACKGROUND = "#FFFFFF";

    EditorActivity editorActivity;
    PictureHolder pictureHolder;
    Bitmap finalMask;
    final Paint maskPaint = new Paint();

    float lastX, lastY, lastSpacing;

    public ImageArea(Context context) {
        super(context);
        setBackgroundColor(Color.parseColor(CURRENT_BACKGROUND));
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setEditorActivity(EditorActivity editorActivity) {
        this.editorActivity = editorActivity;
    }

    public void setPictureHolder(PictureHolder pictureHolder) {
        this.pictureHolder = pictureHolder;
    }

    /**
     * The mask, at the area's size: only where it is opaque do the photos show.
     */
    public void setFinalMask(Bitmap finalMask) {
        this.finalMask = finalMask;
    }

    /**
     * Adds the photo at path, decoded near the size of the holder's place, with a small copy of it
     * for the filter previews.
     */
    public void addImage(String path, PictureHolder holder) {
        Bitmap bitmap = BitmapHelper.decodeSampledBitmapFromResource(path, pixels(holder.width), pixels(holder.height));
        addImage(bitmap, holder);
        Img img = images.get(images.size() - 1);
        img.path = path;
        img.smallNativeBitmap = Bitmap.createScaledBitmap(bitmap, 100, Math.max(1, 100 * bitmap.getHeight() / bitmap.getWidth()), true);
    }

    /**
     * Adds bitmap centred and scaled to cover the holder's place; a null holder stands for this
     * area's own.
     */
    public void addImage(Bitmap bitmap, PictureHolder holder) {
        if (holder == null) {
            holder = pictureHolder;
        }
        Img img = new Img();
        img.b = bitmap;
        img.width = bitmap.getWidth();
        img.height = bitmap.getHeight();
        if (lookAtLastValues && !images.isEmpty()) {
            Img last = images.get(images.size() - 1);
            img.centerX = last.centerX;
            img.centerY = last.centerY;
            img.scaleX = last.scaleX;
            img.scaleY = last.scaleY;
        } else {
            img.centerX = pixels(holder.width) / 2f;
            img.centerY = pixels(holder.height) / 2f;
            img.scaleX = Math.max((float) pixels(holder.width) / img.width, (float) pixels(holder.height) / img.height);
            img.scaleY = img.scaleX;
        }
        lookAtLastValues = false;
        img.setBounds();
        images.add(img);
        invalidate();
    }

    /** A length on the 720 square in pixels of the editor's collage. */
    private int pixels(int length) {
        return length * editorActivity.centerContainer.getWidth() / 720;
    }

    public Img getImage(int index) {
        return images.get(index);
    }

    public int getNumOfImages() {
        return images.size();
    }

    public void removeImage(Img image) {
        images.remove(image);
        invalidate();
    }

    public void removeLastImage() {
        if (!images.isEmpty()) {
            removeImage(images.get(images.size() - 1));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (finalMask != null) {
            canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        }
        for (Img img : images) {
            img.draw(canvas);
        }
        if (finalMask != null) {
            canvas.drawBitmap(finalMask, 0, 0, maskPaint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                select();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpacing = spacing(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The pointer that stays down goes on dragging from where it is.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!images.isEmpty()) {
                    Img img = images.get(images.size() - 1);
                    if (event.getPointerCount() > 1) {
                        float spacing = spacing(event);
                        img.scaleX *= spacing / lastSpacing;
                        img.scaleY *= spacing / lastSpacing;
                        lastSpacing = spacing;
                    } else {
                        img.centerX += event.getX() - lastX;
                        img.centerY += event.getY() - lastY;
                    }
                    img.setBounds();
                    invalidate();
                }
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /**
     * Makes this the editor's selected area; with the filters panel open, a newly selected area
     * gets its own filter previews.
     */
    private void select() {
        boolean changed = editorActivity.selectedImageArea != this;
        editorActivity.selectedImageArea = this;
        editorActivity.onSelectImage(editorActivity.allAreas.indexOf(this));
        if (changed && EditorActivity.CURRENT_TYPE == MineBex.FILTERS) {
            editorActivity.callRefreshFilters();
        }
    }

    /**
     * A photo placed in the area: its centre, scale and bounds are in the area's pixels.
     * nativeBitmap keeps the unfiltered photo once a filter is applied.
     */
    public static class Img {

        static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        public String path;
        public Bitmap b;
        public Bitmap nativeBitmap;
        public Bitmap smallNativeBitmap;
        public float centerX, centerY;
        public float scaleX, scaleY;
        public int width, height;
        public float minX, minY, maxX, maxY;

        void setBounds() {
            float ws = (width / 2) * scaleX;
            float hs = (height / 2) * scaleY;
            minX = centerX - ws;
            minY = centerY - hs;
            maxX = centerX + ws;
            maxY = centerY + hs;
        }

        public void draw(Canvas canvas) {
            canvas.drawBitmap(b, null, new RectF(minX, minY, maxX, maxY), paint);
        }
    }
}
