/*
 * Builds an about screen in code with the AboutPage library and makes it the whole content view in
 * onCreate. Each helper method returns one row with its own click action: opening the intro
 * slides, showing a license dialog, composing a bug-report email, opening the store listing, or
 * showing a toast. The licenser field holds the list of bundled libraries and their licenses. It
 * is turned into HTML only when the license row is tapped.
 */
package gr.lanvalin.notevault3lite.helpers;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.marcoscg.licenser.License;
import com.marcoscg.licenser.Licenser;

import gr.lanvalin.notevault3lite.R;

import java.util.Calendar;

import mehdi.sakout.aboutpage.AboutPage;
import mehdi.sakout.aboutpage.Element;

public class AbtScreen extends AppCompatActivity {
    /**
     * This is built once per activity instance, with one chained setLibrary call per bundled
     * library. The license dialog reads getHTMLContent() from it, so a new library only appears
     * there once it is added to this chain.
     */
    Licenser licenser = new Licenser()
            .setCustomNoticeTitle("Notices for files:")
            .setLibrary(new com.marcoscg.licenser.Library("Android Support Libraries","https://developer.android.com/topic/libraries/support-library/index.html",License.APACHE))
            .setLibrary(new com.marcoscg.licenser.Library("Android About Page","https://github.com/medyo/android-about-page",License.MIT))
            .setLibrary(new com.marcoscg.licenser.Library("Licenser","https://github.com/marcoscgdev/Licenser",License.MIT))
            .setLibrary(new com.marcoscg.licenser.Library("Otto","https://github.com/square/otto", License.APACHE))
            .setLibrary(new com.marcoscg.licenser.Library("HSV-Alpha Color Picker for Android","https://github.com/martin-stone/hsv-alpha-color-picker-android", License.APACHE))
            .setLibrary(new com.marcoscg.licenser.Library("NavigationTabBar","https://github.com/Devlight/NavigationTabBar", License.APACHE))
            .setLibrary(new com.marcoscg.licenser.Library("Material Components For Android","https://mvnrepository.com/artifact/com.google.android.material/material", License.APACHE))
            .setLibrary(new com.marcoscg.licenser.Library("Android Material Intro Screen","https://github.com/TangoAgency/material-intro-screen", License.MIT))
            .setLibrary(new com.marcoscg.licenser.Library("java-aes-crypto","https://github.com/tozny/java-aes-crypto", License.MIT));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rows appear in the order of the addItem calls. Rows added after addGroup sit under the
        // contact heading. The version label is the localized prefix with the literal "1.3"
        // appended, so it has to be edited here on each release.
        View aboutPage = new AboutPage(this)
                .isRTL(false)
                .setImage(R.mipmap.ic_launcher)
                .setDescription(getString(R.string.about_desc_3))
                .addItem(new Element().setTitle(getString(R.string.about_version) + "1.3"))
                .addItem(entryElement())
                .addItem(licenseElement())
                .addGroup(getString(R.string.about_contact))
                .addItem(getBugElement())
                .addItem(getStoreElement())
                .addItem(getCopyRightsElement())
                .create();
        // The generated view is the only content; no layout resource is inflated.
        setContentView(aboutPage);
    }

    /**
     * Tapping opens EntryAbt, the intro slide sequence. When that sequence finishes it starts
     * MainActivity.
     */
    Element entryElement() {
        Element element = new Element();
        element.setTitle(getString(R.string.about_entry));
        element.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AbtScreen.this, EntryAbt.class));
            }
        });
        return element;
    }

    Element licenseElement() {
        Element element = new Element();
        element.setTitle(getString(R.string.about_license));
        element.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new WebView is created on every tap, so the HTML is rendered fresh each time.
                // The MIME string declares UTF-8 so non-ASCII characters in license text display
                // correctly.
                WebView webView = new WebView(AbtScreen.this);
                webView.loadData(licenser.getHTMLContent(), "text/html; charset=UTF-8", null);
                // The abtDialog style themes the dialog that wraps the WebView.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AbtScreen.this, R.style.abtDialog);

                alertDialogBuilder.setTitle((getString(R.string.about_license)))
                        .setView(webView)
                        .setNeutralButton(android.R.string.ok, null)
                        .show();
            }
        });
        return element;
    }

    Element getStoreElement() {
        Element element = new Element();
        element.setTitle(getString(R.string.about_rate));
        element.setIconDrawable(R.drawable.about_icon_google_play);
        element.setIconTint(R.color.about_play_store_color);
        element.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market: scheme targets this app's package id, so the store app opens
                // directly on its listing.
                Uri playStoreUri = Uri.parse("market://details?id=gr.lanvalin.notevault3lite");
                Intent intent = new Intent(Intent.ACTION_VIEW, playStoreUri);
                AbtScreen.this.startActivity(intent);
            }
        });
        return element;
    }

    Element getBugElement() {
        Element element = new Element();
        element.setTitle(getString(R.string.about_bug));
        element.setIconDrawable(R.drawable.about_icon_email);
        element.setIconTint(R.color.about_item_icon_color);
        element.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with mailto: data limits the handlers to mail apps. The chooser
                // lets the user pick one each time.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:support@mail.example"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL  , new String[]{""});
                AbtScreen.this.startActivity(Intent.createChooser(emailIntent, "Email"));
            }
        });
        return element;
    }

    Element getCopyRightsElement() {
        Element element = new Element();
        // The year comes from the device calendar when the row is built and fills the format
        // placeholder in the copy_right string.
        element.setTitle(String.format(getString(R.string.copy_right), Calendar.getInstance().get(Calendar.YEAR)));
        element.setIconDrawable(R.drawable.about_icon_copy_right);
        element.setIconTint(R.color.about_item_icon_color);
        // A separate white tint keeps the icon visible in night mode, where the day tint is
        // replaced.
        element.setIconNightTint(android.R.color.white);
        element.setGravity(Gravity.CENTER);
        element.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(AbtScreen.this, "Hi there!!! :)", Toast.LENGTH_SHORT).show();
            }
        });
        return element;
    }
}
