/*
 * Stand-in for the Android Image Cropper library's crop screen: shows the image, lets the user
 * drag a crop rectangle (the whole image until dragged), and "Crop" writes the cropped image to a
 * file and returns its Uri. An image it can't read returns the error result code.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends Activity {

    private Bitmap image;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        try (InputStream in = getContentResolver().openInputStream(source)) {
            image = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            image = null;
        }
        if (image == null) {
            finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null,
                    new IOException("Can't read the image " + source));
            return;
        }

        // Offers only a drag rectangle and a Crop button; the library's screen also has rotate and
        // flip actions in its menu.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.DKGRAY);
        cropView = new CropView(this);
        layout.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button cropButton = new Button(this);
        cropButton.setText("Crop");
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                crop();
            }
        });
        layout.addView(cropButton);
        setContentView(layout);
    }

    private void crop() {
        Rect area = cropView.getCropRect();
        Bitmap cropped = Bitmap.createBitmap(image, area.left, area.top, area.width(), area.height());
        File file = new File(getCacheDir(), "cropped.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Saves a PNG at quality 100 as cropped.png in the cache folder; the library by
            // default saves a JPEG at quality 90 to a temporary cache file.
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            finishWith(RESULT_OK, Uri.fromFile(file), null);
        } catch (IOException e) {
            finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null, e);
        }
    }

    private void finishWith(int resultCode, Uri uri, Exception error) {
        Intent result = new Intent();
        result.putExtra(CropImage.EXTRA_RESULT_URI, uri);
        result.putExtra(CropImage.EXTRA_ERROR, error);
        setResult(resultCode, result);
        finish();
    }

    // the image fitted into the view, with the dragged rectangle drawn over it
    private class CropView extends View {

        private final Matrix toView = new Matrix();
        private final RectF selection = new RectF();
        private final RectF shown = new RectF();
        private final Paint frame = new Paint();
        private float startX, startY;

        CropView(Context context) {
            super(context);
            frame.setStyle(Paint.Style.STROKE);
            frame.setStrokeWidth(4);
            frame.setColor(Color.YELLOW);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            toView.setRectToRect(new RectF(0, 0, image.getWidth(), image.getHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
            shown.set(0, 0, image.getWidth(), image.getHeight());
            toView.mapRect(shown);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(image, toView, null);
            canvas.drawRect(selection.isEmpty() ? shown : selection, frame);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startX = event.getX();
                startY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                selection.set(Math.min(startX, event.getX()), Math.min(startY, event.getY()),
                        Math.max(startX, event.getX()), Math.max(startY, event.getY()));
                invalidate();
            }
            return true;
        }

        // the selection in the image's pixels, the whole image while nothing is dragged
        Rect getCropRect() {
            Rect whole = new Rect(0, 0, image.getWidth(), image.getHeight());
            // Until a drag, the crop is the whole image; the library opens with a crop window set
            // in from the image's edges.
            if (selection.isEmpty())
                return whole;
            Matrix toImage = new Matrix();
            toView.invert(toImage);
            RectF mapped = new RectF(selection);
            toImage.mapRect(mapped);
            Rect area = new Rect();
            mapped.round(area);
            if (!area.intersect(whole) || area.isEmpty())
                return whole;
            return area;
        }
    }
}
