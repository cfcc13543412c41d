/*
 * Provides the screen where the user sets up how a note appears over a wallpaper image, and stores
 * every choice in SharedPreferences. onCreate wires the controls: a panel that animates open and
 * closed, two seek bars that move the preview text and save its X and Y position, an image button
 * that asks for storage permission before choosing a source image, and colour views and checkboxes
 * that start ColorPicker. The chosen image is saved as a Base64 PNG under PRODUCT_PHOTO in
 * lwp_prefs. retrivesharedPreferences reads that image and the colour keys back into the preview;
 * it runs in onCreate, in onResume and after a checkbox is cleared, so changes saved elsewhere
 * show when the user returns. onPause closes the screen whenever hlp_pref holds a tessera value.
 */
package gr.lanvalin.notevault3lite.lwp;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import gr.lanvalin.notevault3lite.R;
import gr.lanvalin.notevault3lite.helpers.ObscuredSharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SetWallpaperActivity extends Activity {
    /**
     * Preview text view that the master switch shows or hides; it is looked up after the first
     * retrivesharedPreferences call, which finds its own views.
     */
    private TextView txtview_notepos;
    /**
     * Last image decoded from PRODUCT_PHOTO by retrivesharedPreferences; saveBitmap writes it
     * back, so it stays null until a stored image has been decoded.
     */
    private Bitmap bitmap;
    /**
     * Builds the whole screen in one pass. It shows the lite dialog, loads saved preferences into
     * the preview, then attaches every listener and restores the two saved seek bar positions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setwallpaper_activity_3);

        //screen metrix
        DisplayMetrics metrics = new DisplayMetrics();
        // The screen size in pixels sets both seek bar ranges and the expanded panel height.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int height = metrics.heightPixels;
        final int width = metrics.widthPixels;

        // The dialog is queued before any view setup, so it appears over the finished layout.
        LiteDialog();
        final ConstraintLayout con_lay_1 = findViewById(R.id.conLay2);
        final Button conf_panel_btn = findViewById(R.id.con_pan_btn);
        conf_panel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state records whether the panel is open, and each click
                // flips it. For example, on a 1920-pixel-tall screen the panel grows to 960 px in
                // 300 ms and shrinks back to 0.
                conf_panel_btn.setSelected(!conf_panel_btn.isSelected());
                if (conf_panel_btn.isSelected()) {
                    expand(con_lay_1,300,height/2);
                    conf_panel_btn.setText(R.string.conf_btn_collapse);
                } else {
                    collapse(con_lay_1,300,0);
                    conf_panel_btn.setText(R.string.conf_btn_expand);
                }
            }
        });
        //Get saved prefs
        retrivesharedPreferences();
        //textview and switch
        txtview_notepos = findViewById(R.id.areTextView);
        Switch masterSwitch = findViewById(R.id.lwp_master_switch);
        // INVISIBLE hides the text but keeps its layout space, so its saved X and Y still apply
        // when it is shown again.
        masterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean switchState) {
                        if (switchState) {
                            txtview_notepos.setVisibility(View.VISIBLE);
                            txtview_notepos.setVisibility(View.VISIBLE);
                        } else {
                            txtview_notepos.setVisibility(View.INVISIBLE);
                            txtview_notepos.setVisibility(View.INVISIBLE);
                        }
                    }
            });
        // The switch is checked after its listener is attached. If it starts unchecked, this fires
        // the listener and makes the text visible.
        masterSwitch.setChecked(true);

        //seekba
        final SeekBar seekbarx = findViewById(R.id.seekBar_X);
        // The range stops 100 px short of the screen width. For example, a 1080-px-wide screen
        // gives progress 0 to 980, and that value is used directly as the text's X in pixels.
        seekbarx.setMax(width - 100);
        SharedPreferences xAxisPrefs = getSharedPreferences("note_x_axis", Context.MODE_PRIVATE);
        int x_savedprogress = xAxisPrefs.getInt("x_position", 0);
        // The saved value is used both as the bar's progress and as the text's starting X, so the
        // preview opens where the note was last placed.
        seekbarx.setProgress(x_savedprogress);
        txtview_notepos.setX(x_savedprogress);

        seekbarx.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The listener looks up its own reference to the same text view when it is created.
            TextView txtview_notepos = findViewById(R.id.areTextView);

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekbar, int pos, boolean b) {
                // The text follows the thumb while it is dragged, but nothing is saved until
                // tracking stops.
                txtview_notepos.setX(pos);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
                // The position is written once per drag, when the finger lifts, using apply so the
                // write does not block the UI thread.
                SharedPreferences.Editor xAxisEditor = getSharedPreferences("note_x_axis", Context.MODE_PRIVATE).edit();
                xAxisEditor.putInt("x_position", seekbarx.getProgress());
                xAxisEditor.apply();
            }
        });
        final SeekBar seekbary = findViewById(R.id.seekBar_Y);
        // The Y axis works the same way as X, but is bounded by height minus 100.
        seekbary.setMax(height - 100);
        SharedPreferences yAxisPrefs = getSharedPreferences("note_y_axis",Context.MODE_PRIVATE);
        int y_savedprogress = yAxisPrefs.getInt("y_position",0);
        seekbary.setProgress(y_savedprogress);
        txtview_notepos.setY(y_savedprogress);
        seekbary.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            TextView txtview_notepos = findViewById(R.id.areTextView);
            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekbar, int pos, boolean b) {
                txtview_notepos.setY(pos);
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
                SharedPreferences.Editor yAxisEditor = getSharedPreferences("note_y_axis",Context.MODE_PRIVATE).edit();
                yAxisEditor.putInt("y_position",seekbary.getProgress());
                yAxisEditor.apply();
            }
        });
        final Button setimgbtn = findViewById(R.id.set_img_btn);
        setimgbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A missing tessera key reads as the empty string, and only then is the image
                // source choice offered. Any other value shows a warning dialog whose button just
                // closes it.
                SharedPreferences settings = getSharedPreferences("hlp_pref", 0);
                String licenseTXT = settings.getString("tessera", "");
                if (TextUtils.isEmpty(licenseTXT)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(SetWallpaperActivity.this,R.style.myDialog));
                    builder.setTitle(getResources().getString(R.string.selimg_title));
                    builder.setMessage(getResources().getString(R.string.selimg_sub));
                    // Each choice requests the same storage permission with a different request
                    // code: 1 leads to the gallery picker and 2 to reading the current wallpaper
                    // in onRequestPermissionsResult.
                    builder.setPositiveButton(getResources().getString(R.string.selimg_new),  new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(SetWallpaperActivity.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    1);
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.selimg_exis),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(SetWallpaperActivity.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    2);
                        }
                    });
                    builder.create().show();
                }else {
                    // The warning dialog leads to no picker and no permission request.
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(SetWallpaperActivity.this,R.style.myDialog));
                    builder.setTitle(getResources().getString(R.string.picker_warning_title));
                    builder.setMessage(getResources().getString(R.string.picker_warning_desc));
                    builder.setPositiveButton(getResources().getString(R.string.snackbar_gotit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.create().show();
                }
            }
        });
        ImageView txt_col_img = findViewById(R.id.txt_col_img);
        // The value 1 in cp_intent is sent from the text colour controls and 2 from the background
        // ones. CLEAR_TOP reuses an existing picker instead of stacking another one.
        txt_col_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent colorpicker_intent = new Intent(SetWallpaperActivity.this, ColorPicker.class);
                Bundle b = new Bundle();
                b.putInt("cp_intent", 1);
                colorpicker_intent.putExtras(b);
                colorpicker_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(colorpicker_intent);
            }
        });
        ImageView bgr_col_img = findViewById(R.id.bgr_col_img);
        bgr_col_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent colorpicker_intent = new Intent(SetWallpaperActivity.this, ColorPicker.class);
                Bundle b = new Bundle();
                b.putInt("cp_intent", 2);
                colorpicker_intent.putExtras(b);
                colorpicker_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(colorpicker_intent);
            }
        });
        final CheckBox overtxtcol = findViewById(R.id.over_txt_col);
        // Checking the box saves true and opens the text colour picker. Clearing it saves false,
        // removes lwp_note_txt_color and reloads, so the preview falls back to the default
        // #000000.
        overtxtcol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Is the view now checked?
                boolean checked = ((CheckBox) view).isChecked();
                if (checked) {
                    SharedPreferences.Editor editor = getSharedPreferences("lwp_prefs", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("override_checkbox", true);
                    editor.apply();
                    Intent colorpicker_intent = new Intent(SetWallpaperActivity.this, ColorPicker.class);
                    Bundle b = new Bundle();
                    b.putInt("cp_intent", 1);
                    colorpicker_intent.putExtras(b);
                    colorpicker_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(colorpicker_intent);
                } else {
                    SharedPreferences.Editor editor = getSharedPreferences("lwp_prefs", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("override_checkbox", false);
                    editor.remove("lwp_note_txt_color");
                    editor.apply();
                    // The reload applies the restored default colour at once, without waiting for
                    // onResume.
                    retrivesharedPreferences();
                }
            }
        });
        final CheckBox bgrcheck = findViewById(R.id.bgr_check);
        // Works like the text colour checkbox, but for bgr_checkbox and bgr_note_txt_color.
        // Clearing it restores the default background defined in retrivesharedPreferences.
        bgrcheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Is the view now checked?
                boolean checked = ((CheckBox) view).isChecked();
                if (checked) {
                    SharedPreferences.Editor editor = getSharedPreferences("lwp_prefs", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("bgr_checkbox", true);
                    editor.apply();
                    Intent colorpicker_intent = new Intent(SetWallpaperActivity.this, ColorPicker.class);
                    Bundle b = new Bundle();
                    b.putInt("cp_intent", 2);
                    colorpicker_intent.putExtras(b);
                    colorpicker_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(colorpicker_intent);
                } else {
                    SharedPreferences.Editor editor = getSharedPreferences("lwp_prefs", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("bgr_checkbox", false);
                    editor.remove("bgr_note_txt_color");
                    editor.apply();
                    retrivesharedPreferences();
                }
            }
        });
    }

    /**
     * Shows the lite dialog on the UI thread. Its positive button opens a store details page
     * through an ACTION_VIEW intent, and its negative button only closes the dialog.
     */
    private void LiteDialog() { //Freemium
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the dialog when the activity is already finishing, because a dialog cannot
                // be shown for a window that is being torn down.
                if (!isFinishing()) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(SetWallpaperActivity.this);
                    builder1.setTitle(R.string.lite_dialog_title)
                            .setMessage(R.string.lite_dialog_mess)
                            .setCancelable(true)
                            .setPositiveButton(R.string.lite_dialog_yes,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            Uri uri = Uri.parse("market://details?id=gr.lanvalin.notevault3");
                                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                            startActivity(goToMarket);
                                        }
                                    })
                            .setNegativeButton(R.string.lite_dialog_no,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                    AlertDialog alert = builder1.create();
                    alert.show();
                }
            }
        });
    }

    /**
     * Animates the view's layout height from its current height to targetHeight, writing each
     * frame into its LayoutParams and requesting layout again. The view must already have
     * LayoutParams, and it is made visible first so the growth can be seen.
     */
    public static void expand(final View v, int duration, int targetHeight) {

        int prevHeight = v.getHeight();

        v.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                v.getLayoutParams().height = (int) animation.getAnimatedValue();
                v.requestLayout();
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    /**
     * The reverse of expand: it animates the height from the current value down to targetHeight.
     * It leaves visibility unchanged, so at 0 the view takes no space but is still VISIBLE.
     */
    public static void collapse(final View v, int duration, int targetHeight) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(v.getHeight(), targetHeight);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                v.getLayoutParams().height = (int) animation.getAnimatedValue();
                v.requestLayout();
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    /**
     * Sends each storage permission result to the action behind its request code. A denial, or an
     * empty result array from a cancelled request, shows perm_error instead.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String permissions[], final int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickFromGallery();
                } else {
                    Toast.makeText(this, R.string.perm_error, Toast.LENGTH_SHORT).show();
                }
                break;
            // Reads the current wallpaper only once storage access is granted, like case 1.
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getCurrentWall();
                } else {
                    Toast.makeText(this, R.string.perm_error, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Shows a short toast with a plain string.
     */
    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }


    /**
     * Opens an image picker limited to JPEG and PNG. The result arrives in onActivityResult under
     * request code 123.
     */
    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        String[] mimeTypes = {"image/jpeg", "image/png"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        startActivityForResult(intent, 123);
    }

    /**
     * Reads the current system wallpaper by casting its drawable to BitmapDrawable, then stores it
     * in PRODUCT_PHOTO in the same Base64 form as a picked image. The preview updates on the next
     * retrivesharedPreferences call.
     */
    private void getCurrentWall() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        Bitmap bitmap = ((BitmapDrawable) wallpaperManager.getDrawable()).getBitmap();
        SharedPreferences.Editor editor = getSharedPreferences("lwp_prefs", Context.MODE_PRIVATE).edit();
        editor.putString("PRODUCT_PHOTO", encodeTobase64(bitmap)); //saves encoded the image
        editor.apply();
    }

    /**
     * Handles only a successful result for request code 123; any other code, or a cancelled pick,
     * changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        final ImageView preview = findViewById(R.id.preview);
        TextView areTextView = findViewById(R.id.areTextView);
        int pick_Gallery = 123;
        if (resultCode == RESULT_OK && requestCode == pick_Gallery) {

            Uri imageUri = data.getData();

            try {
                // The picked URI is read through the content resolver, decoded into a bitmap and
                // shown at once in the preview.
                InputStream inputStream = getContentResolver().openInputStream(imageUri); // getting input stream
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                preview.setImageBitmap(bitmap);
                // While a new image is being shown, the preview text is replaced with fixed sample
                // text; the saved note text comes back on the next retrivesharedPreferences call.
                areTextView.setText("\"Material is the metaphor."+"\"\n        " +
                        "\"\\n\\nA material metaphor is the unifying theory of a rationalized space and a system of motion."+"\"\n        " +
                        ""+"\"The material is grounded in tactile reality, inspired by the study of paper and ink, yet "+"\"\n        " +
                        "" +"\"technologically advanced and open to imagination and magic.\"");
                // The decoded bitmap is encoded and saved, so retrivesharedPreferences can rebuild
                // the preview later.
                SharedPreferences.Editor editor = getSharedPreferences("lwp_prefs", Context.MODE_PRIVATE).edit();
                editor.putString("PRODUCT_PHOTO", encodeTobase64(bitmap)); //saves encoded the image
                editor.apply();
            } catch (IOException e) {
            }

        }
    }

    // BASE64//
    public static String encodeTobase64(Bitmap image) {
        // Compresses the bitmap to PNG, where the quality value has no effect because PNG is
        // lossless, then returns the bytes as Base64. DEFAULT mode adds line breaks, which
        // Base64.decode with DEFAULT accepts in retrivesharedPreferences.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Rebuilds the preview from saved state. It restores both checkboxes and, when an image is
     * stored, decodes it and applies the note title and text, the text colour and the background
     * colour.
     */
    private void retrivesharedPreferences() {
        final ImageView preview = findViewById(R.id.preview);
        TextView areTextView = findViewById(R.id.areTextView);
        CheckBox overtxtcol = findViewById(R.id.over_txt_col);
        CheckBox bgrcheck = findViewById(R.id.bgr_check);
        ImageView bgr_col_img = findViewById(R.id.bgr_col_img);
        ImageView txt_col_img = findViewById(R.id.txt_col_img);
        SharedPreferences sharedPref = getSharedPreferences("lwp_prefs", Context.MODE_PRIVATE);
        // The default "photo" means no image has been saved yet. In that case only the checkboxes
        // are updated, and the text and colours stay as they are.
        String image = sharedPref.getString("PRODUCT_PHOTO", "photo");
        String note_txt = getResources().getString(R.string.note_pos_preview);
        String noteTXT = getSharedPreferences("lwp_note", Context.MODE_PRIVATE).getString("lwp_note", note_txt);
        // The title and the body each come from their own preference file, and both fall back to
        // the same note_pos_preview string.
        String noteTITLE = getSharedPreferences("lwp_note_t", Context.MODE_PRIVATE).getString("lwp_note_t", note_txt);

        SharedPreferences sh_prf = getSharedPreferences("lwp_prefs", Context.MODE_PRIVATE);
        Boolean override_checkbox = sh_prf.getBoolean("override_checkbox", false);
        Boolean bgr_checkbox = sh_prf.getBoolean("bgr_checkbox", false);
        // Colour strings go to Color.parseColor, so they must be #RRGGBB or #AARRGGBB.
        String lwp_note_txt_color = sh_prf.getString("lwp_note_txt_color", "#000000");
        // The alpha byte is 00, so by default the note background draws fully transparent.
        String bgr_note_def_color = "#00636363";
        String bgr_note_txt_color = sh_prf.getString("bgr_note_txt_color", bgr_note_def_color);

        overtxtcol.setChecked(override_checkbox);
        bgrcheck.setChecked(bgr_checkbox);
        if (!image.equals("photo")) {
            //Convert to byte array
            byte[] decodedString = Base64.decode(image, Base64.DEFAULT);
            InputStream inputStream = new ByteArrayInputStream(decodedString);

            bitmap = BitmapFactory.decodeStream(inputStream);
            preview.setImageBitmap(bitmap);
            // The title and the body are joined with the platform line separator, so the title
            // sits on its own line.
            areTextView.setText(noteTITLE + System.getProperty("line.separator") + noteTXT);
            // The same colour is applied to the text and to its colour view, so each view shows
            // the current choice.
            areTextView.setTextColor(Color.parseColor(lwp_note_txt_color)); //colorOnImage
            txt_col_img.setBackgroundColor(Color.parseColor(lwp_note_txt_color)); //colorOnImageButton
            areTextView.setBackgroundColor(Color.parseColor(bgr_note_txt_color)); //bgr_note_txt_color
            bgr_col_img.setBackgroundColor(Color.parseColor(bgr_note_txt_color));
        }
    }


    /**
     * Saves the bitmap field back to PRODUCT_PHOTO. It needs retrivesharedPreferences to have
     * decoded an image first.
     */
    private void saveBitmap() {
        SharedPreferences.Editor editor = getSharedPreferences("lwp_prefs", Context.MODE_PRIVATE).edit();
        editor.putString("PRODUCT_PHOTO", encodeTobase64(bitmap)); //saves encoded the image
        editor.apply();
    }

    /**
     * Reloading on resume picks up colours or images saved while another activity, such as
     * ColorPicker, was in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        retrivesharedPreferences();
    }

    /**
     * Each time the screen leaves the foreground, it reads tessera from hlp_pref through
     * ObscuredSharedPreferences.
     */
    @Override
    public void onPause() {
        super.onPause();
        // if a license exists, close this screen
        SharedPreferences prefs = ObscuredSharedPreferences.getPrefs(SetWallpaperActivity.this, "hlp_pref",
                Context.MODE_PRIVATE);
        String licenseTXT = prefs.getString("tessera", null);
        // Any stored value, even an empty one, closes this activity; only a missing key, which
        // reads as null here, keeps it open.
        if (licenseTXT != null) {
            finish();
        }
    }


}
