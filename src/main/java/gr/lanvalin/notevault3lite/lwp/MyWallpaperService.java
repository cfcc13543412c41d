/*
 * Runs a live wallpaper whose engine draws the user's stored photo with a note panel on top, using
 * a Handler on the engine's thread. The engine draws once when created, again whenever it becomes
 * visible, and every 500 seconds while it stays visible. Hiding the wallpaper or destroying its
 * surface cancels the pending redraw. Each redraw reads its inputs fresh from several
 * SharedPreferences files: the note title and text, its X/Y position, and the photo and colours
 * written by ColorPicker. Changes made in those screens therefore show up on the next draw.
 */
package gr.lanvalin.notevault3lite.lwp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;

public class MyWallpaperService extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        return new MyWallpaperEngine(); }

    private class MyWallpaperEngine extends Engine {
        private final Handler handler = new Handler();
        /**
         * Posted and removed as one instance, so removeCallbacks can cancel whatever redraw is
         * pending.
         */
        private final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                draw(); } };
        private boolean visible = true;
        private int width;
        int height;
        int txt_col;

        public MyWallpaperEngine() {
            // Queues the first frame. Because it is posted rather than called, it runs after
            // construction, by which time a surface is usually ready.
            handler.post(drawRunner); }
        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                handler.post(drawRunner);
            } else {
                // Stops the redraw loop. draw() only reschedules itself while visible is true.
                handler.removeCallbacks(drawRunner); } }
        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            this.visible = false;
            handler.removeCallbacks(drawRunner); }
        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Records the surface size. draw() measures the display itself instead of using these
            // fields.
            this.width = width;
            this.height = height;
            super.onSurfaceChanged(holder, format, width, height); }

        @Override
        public void onTouchEvent(MotionEvent event) {
        }
        /**
         * Returns the height the system bars take up: the real display height minus the usable
         * height, for example 2400 − 2274 = 126 px. Below API 17 there is no getRealMetrics, so it
         * returns 0.
         */
        private int getNavigationBarHeight() {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getMetrics(metrics);
                int usableHeight = metrics.heightPixels;
                windowManager.getDefaultDisplay().getRealMetrics(metrics);
                int realHeight = metrics.heightPixels;
                if (realHeight > usableHeight) {
                    return realHeight - usableHeight;
                } else {
                    return 0;
                }
            }

            return 0; }

        /**
         * Renders one frame. The note's X/Y position comes from two slider preference files, its
         * title and body from two note files, and the photo and colours from "lwp_prefs". The
         * photo is center-cropped to fill the screen, then a coloured panel and the wrapped text
         * are drawn on top.
         */
        private void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            Point screenSize = new Point();
            display.getSize(screenSize);
            int width = screenSize.x;
            // Adds the navigation bar to the usable height, so the photo also covers the area
            // behind the bar.
            int height = screenSize.y+ getNavigationBarHeight();

            SharedPreferences do_x_axis;
            do_x_axis = getSharedPreferences("note_x_axis", Context.MODE_PRIVATE);
            // The note sits where the X and Y sliders put it; until they are moved it is anchored
            // at one third of the width and half the height, e.g. (360, 1200) on 1080x2400.
            int note_x = do_x_axis.getInt("x_position", width/3);

            SharedPreferences do_y_axis;
            do_y_axis = getSharedPreferences("note_y_axis", Context.MODE_PRIVATE);
            int note_y = do_y_axis.getInt("y_position", height/2);

            SharedPreferences read_note;
            read_note = getSharedPreferences("lwp_note", Context.MODE_PRIVATE);
            // An empty note still produces a layout holding just the title and a line break.
            String note = read_note.getString("lwp_note", "");

            SharedPreferences read_note_t;
            read_note_t = getSharedPreferences("lwp_note_t", Context.MODE_PRIVATE);
            String note_t = read_note_t.getString("lwp_note_t", "");


            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {

                    SharedPreferences lwp_prefs = getSharedPreferences("lwp_prefs",Context.MODE_PRIVATE);
                    String photo = lwp_prefs.getString("PRODUCT_PHOTO","photo");
                    // Without a stored photo nothing is drawn, but redrawing stays scheduled
                    if (!photo.equals("photo")){

                        // The photo is stored as a Base64 string and is decoded back to bytes and
                        // then to a Bitmap on every frame.
                        byte[] photoByteArray = Base64.decode(photo,Base64.DEFAULT);

                        Bitmap picture = BitmapFactory.decodeStream( new ByteArrayInputStream( photoByteArray ));

                        Bitmap bg= Bitmap.createBitmap(width,height,picture.getConfig());
                        canvas.drawBitmap(bg,0,0,null); //The first parameter is the bitmap to be drawn.  The second parameter is the position of the left side of the bitmap being drawn and the third parameter is the position of the top side of the bitmap being drawn.  The fourth parameter is the Paint object being used.


                        int iwidth = picture.getWidth();
                        int iheight = picture.getHeight();

                        float xScale = ((float) width) / iwidth;
                        float yScale = ((float) height) / iheight;
                        // The larger of the two scales makes the image cover the whole screen and
                        // crops the overflow. For a 1000x1000 photo on 1080x2400, scale is 2.4,
                        // giving 2400x2400 drawn at left −660, top 0.
                        float scale = Math.max(xScale, yScale);
                        float scaledWidth = scale * iwidth;
                        float scaledHeight = scale * iheight;
                        float left = (width - scaledWidth) / 2;
                        float top = (height - scaledHeight) / 2;

                        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
                        canvas.drawBitmap(picture, null, targetRect, null);

                        SharedPreferences user_option_color;
                        user_option_color = getSharedPreferences("lwp_prefs", Context.MODE_PRIVATE);
                        Boolean Gradient = true;
                        String bg_txt_color = user_option_color.getString("bgr_note_txt_color", "#00636363");
                        String g_txt_color = user_option_color.getString("lwp_note_txt_color", "#636363");
                        // Only when this flag is true does the stored text colour replace white.
                        Boolean override = user_option_color.getBoolean("override_checkbox", false);



                        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                        // The text is white at size 50 unless the user's text colour is on.
                        textPaint.setColor(Color.parseColor(override ? g_txt_color : "#ffffff"));
                        textPaint.setTextSize(50);

                        final StaticLayout staticLayout;

                        int padding = 0;

                        final StaticLayout.Builder staticLayoutBuilder = StaticLayout.
                                Builder.obtain(note, 0, note.length(), textPaint, width / 2 - padding);
                        staticLayoutBuilder
                                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                                .setLineSpacing(0f, 0.8f)
                                .setText(note_t + System.getProperty("line.separator") +
                                        note);
                        staticLayout = staticLayoutBuilder.setIncludePad(false).build();

                        // Get the max width of the lines
                        int maxWidth = -1;
                        for (int n = 0; n < staticLayout.getLineCount(); n++) {
                            if (maxWidth < staticLayout.getLineWidth(n)) {
                                // Tracks the widest wrapped line, so the panel fits the text
                                // rather than the full wrap width.
                                maxWidth = Math.round(staticLayout.getLineWidth(n));
                            }
                        }
                        // The total height of all wrapped lines, used as the panel's text height.
                        int max = staticLayout.getHeight();

                        if (Gradient) {
                            Paint panel = new Paint();
                            // The chosen background colour, or a translucent grey while none is.
                            panel.setColor(Color.parseColor(user_option_color.contains("bgr_note_txt_color")
                                    ? bg_txt_color : "#37252525"));
                            // The panel extends 50 px past the text on every side.
                            canvas.drawRect(note_x - 50, note_y - 50, note_x + maxWidth + 50, note_y + max + 50, panel);
                            canvas.save();
                            // StaticLayout always draws from (0,0), so the canvas is moved to the
                            // note position and restored afterwards.
                            canvas.translate(note_x, note_y);

                            staticLayout.draw(canvas);
                            canvas.restore();
                        } else {
                            Paint panel = new Paint();
                            panel.setColor(Color.parseColor("#00636363"));
                            // This panel spans the full wrap width and the text height, with no
                            // margin.
                            canvas.drawRect(note_x, note_y, width / 2 + note_x, note_y + max, panel);
                            canvas.save();
                            canvas.translate(note_x, note_y);

                            staticLayout.draw(canvas);
                            canvas.restore();


                        }
                    }
                }
            } finally {
                if (canvas != null) {
                    // Running this in finally releases the locked surface even if decoding or
                    // drawing throws.
                    holder.unlockCanvasAndPost(canvas); }
            }
            // Removing before posting leaves at most one redraw queued, even when draw() is also
            // triggered by a visibility change.
            handler.removeCallbacks(drawRunner);
            if (visible) {
                // The delay is 500,000 ms, so while visible the frame is redrawn about every 8.3
                // minutes.
                handler.postDelayed(drawRunner, 500000); }
        }

    }
}
