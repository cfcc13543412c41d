/*
 * Lets the user pick one of two colours kept in the "lwp_prefs" file, which the wallpaper service
 * reads when it draws the note. The int extra "cp_intent" chooses the mode: 1 edits the note text
 * colour and 2 edits the panel behind the note. The chosen mode loads its stored colour into the
 * picker and wires the Apply and Cancel buttons. Apply saves the picked colour. Cancel and Back
 * delete the saved colour and clear its checkbox flag before closing.
 */
package gr.lanvalin.notevault3lite.lwp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.rarepebble.colorpicker.ColorPickerView;

import gr.lanvalin.notevault3lite.R;

public class ColorPicker extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedinstance){
        super.onCreate(savedinstance);
        setContentView(R.layout.activity_color_picker);

        Intent cp_intent = getIntent();

        if(cp_intent!=null){

            // A missing extra reads as 0, which matches neither branch, so the buttons then get no
            // listeners.
            int i=cp_intent.getIntExtra("cp_intent",0);

            if(i==1){
                TXTcolor();
            }else if(i==2){
                BGRcolor();
            }
        }


    }


    /**
     * Wires the picker and buttons for the note text colour. It must run after setContentView,
     * because findViewById would otherwise return null.
     */
    private void TXTcolor(){

        SharedPreferences mysp;
        mysp= this.getSharedPreferences("lwp_prefs", Context.MODE_PRIVATE);
        // Color.parseColor accepts either #RRGGBB or #AARRGGBB, so any string stored by Apply
        // loads back unchanged.
        String note_txtcol = mysp.getString("lwp_note_txt_color","#FFFFFFFF");

        ColorPickerView picker= findViewById(R.id.colorPicker);
        picker.setColor(Color.parseColor(note_txtcol));

        Button cp_cancel = findViewById(R.id.button_cancel);
        cp_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences save_color;
                save_color= getSharedPreferences("lwp_prefs",Context.MODE_PRIVATE);
                SharedPreferences.Editor se = save_color.edit();
                // With "override_checkbox" false and the key removed, the wallpaper goes back to
                // drawing white text.
                se.putBoolean("override_checkbox",false);
                se.remove("lwp_note_txt_color");
                se.apply();

                finish();

            }
        });

        Button cp_apply = findViewById(R.id.button_apply);
        cp_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // %08X prints the full 32-bit ARGB value as unsigned hex, so a negative int such
                // as 0xFF112233 becomes "#FF112233" rather than a minus sign.
                String cp_color = String.format("#%08X", picker.getColor());
                SharedPreferences save_color;
                save_color= getSharedPreferences("lwp_prefs",Context.MODE_PRIVATE);
                SharedPreferences.Editor se = save_color.edit();
                se.putString("lwp_note_txt_color",cp_color);
                se.apply();

                finish();
            }
        });

    }


    /**
     * Same flow as TXTcolor, but for the panel colour under the "bgr_" keys.
     */
    private void BGRcolor(){

        SharedPreferences mysp;
        mysp= this.getSharedPreferences("lwp_prefs", Context.MODE_PRIVATE);
        String note_txtcol = mysp.getString("bgr_note_txt_color","#00636363");

        ColorPickerView picker= findViewById(R.id.colorPicker);
        picker.setColor(Color.parseColor(note_txtcol));

        Button cp_cancel = findViewById(R.id.button_cancel);
        cp_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences save_color;
                save_color= getSharedPreferences("lwp_prefs",Context.MODE_PRIVATE);
                SharedPreferences.Editor se = save_color.edit();
                se.putBoolean("bgr_checkbox",false);
                // The wallpaper tests contains("bgr_note_txt_color"), so removing the key makes it
                // use its default grey panel.
                se.remove("bgr_note_txt_color");
                se.apply();

                finish();

            }
        });

        Button cp_apply = findViewById(R.id.button_apply);
        cp_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String cp_color = String.format("#%08X", picker.getColor());
                SharedPreferences save_color;
                save_color= getSharedPreferences("lwp_prefs",Context.MODE_PRIVATE);
                SharedPreferences.Editor se = save_color.edit();
                se.putString("bgr_note_txt_color",cp_color);
                se.apply();

                finish();
            }
        });


    }

    @Override
    public void onBackPressed(){

        Intent prev_activity = getIntent();

        if(prev_activity!=null){

            // Back applies the same reset as Cancel for the current mode, so leaving this way
            // never keeps a newly picked colour.
            int i=prev_activity.getIntExtra("cp_intent",0);
            SharedPreferences save_color;

            if(i==1){
                save_color= getSharedPreferences("lwp_prefs",Context.MODE_PRIVATE);
                SharedPreferences.Editor se = save_color.edit();
                se.putBoolean("override_checkbox",false);
                se.remove("lwp_note_txt_color");
                se.apply();
                // Reloads the picker from the now-cleared preference and re-attaches the
                // listeners, just before finish() closes the activity.
                TXTcolor();
            }else if(i==2){
                save_color= getSharedPreferences("lwp_prefs",Context.MODE_PRIVATE);
                SharedPreferences.Editor se = save_color.edit();
                se.putBoolean("bgr_checkbox",false);
                se.remove("bgr_note_txt_color");
                se.apply();
                BGRcolor();
            }
        }

        finish();
    }



    /**
     * Shows a short toast.
     */
    private void toast(String a) { Toast.makeText(this, a, Toast.LENGTH_SHORT).show(); }
}
