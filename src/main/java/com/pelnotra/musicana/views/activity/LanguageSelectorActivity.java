/*
 * First-run language picker: a NumberPicker lists four languages and records the chosen label, and
 * the confirm button maps that label to a locale and a stored index, applies the locale and
 * restarts at the splash screen. Once a choice is confirmed, a stored flag makes later launches of
 * this activity go straight to the splash screen without showing the picker.
 */
package com.pelnotra.musicana.views.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.pelnotra.musicana.ContextWrapper;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.utils.StorageUtil;

import java.lang.reflect.Field;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LanguageSelectorActivity extends AppCompatActivity implements NumberPicker.OnValueChangeListener
{
    private StorageUtil storageUtil;
    private NumberPicker languagePicker;
    private String selectedLang;
    /**
     * Display labels, indexed by picker value 0 to 3; GoToMainActivityOnClick compares against
     * these exact strings, so both must change together.
     */
    private String[] languages = new String[]{"English", "Español", "Russian", "Portuguese(BR)"};

    /**
     * Recolours the picker through reflection on its private mSelectorWheelPaint field, and
     * recolours its EditText child directly. It returns true after the first EditText child is
     * recoloured; if the lookup or access throws, the exception is swallowed and later children
     * are tried, ending in false if none succeed.
     */
    private boolean changeLangPickerColor(NumberPicker picker, int color) {
        final int count = picker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = picker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    Field selectorWheelPaintField = picker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(picker)).setColor(color);
                    ((EditText) child).setTextColor(color);
                    picker.invalidate();
                    return true;
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * Sets the default locale and this activity's resource configuration, then starts the splash
     * screen with NEW_TASK and CLEAR_TOP and finishes; finish() does not return early, so the
     * caller's code after this call still runs.
     */
    private void setLanguage(String language, String country) {
        Locale locale = new Locale(language, country);
        Locale.setDefault(locale);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);

        Intent intent = new Intent(this, splash.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void GoToMainActivityOnClick(View view) {
        // selectedLang stays null until the picker value changes, so confirming without moving the
        // picker falls back to English, index 0. Example: scrolling to value 2 gives "Russian",
        // which sets ru_RU and stores 2.
        if (selectedLang != null && !selectedLang.isEmpty()) {
            if (selectedLang.equals("English")) {
                setLanguage("en", "");
                storageUtil.setLanguage(0);
            } else if (selectedLang.equals("Español")) {
                setLanguage("es", "");
                storageUtil.setLanguage(1);
            } else if (selectedLang.equals("Russian")) {
                setLanguage("ru", "RU");
                storageUtil.setLanguage(2);
            } else if (selectedLang.equals("Portuguese(BR)")) {
                setLanguage("pt", "BR");
                storageUtil.setLanguage(3);
            }
        } else {
            setLanguage("en", "");
            storageUtil.setLanguage(0);
        }
        // Marks the choice as done; onCreate checks this flag to skip the picker on later
        // launches.
        storageUtil.setLangActivityStatus(true);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(base, ContextWrapper.getLang(base))));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_langselect);

        storageUtil = new StorageUtil(this);

        // When the flag is set, onCreate leaves without configuring the picker, so languagePicker
        // stays null in that case.
        if (storageUtil.getLanguageActivityStatus()) {
            startActivity(new Intent(this, splash.class));
            finish();
        } else {
            languagePicker = findViewById(R.id.languagePicker);
            changeLangPickerColor(languagePicker, Color.parseColor("#ffffff"));
            languagePicker.setMinValue(0);
            // Bounds 0 to 3 match the four labels, which keeps languages[newVal] in range in
            // onValueChange.
            languagePicker.setMaxValue(3);
            languagePicker.setDisplayedValues(languages);
            languagePicker.setOnValueChangedListener(this);

            // Full-screen mode hides the status bar; otherwise the status bar is shown and painted
            // black on Lollipop and later.
            if (new StorageUtil(this).getFullScreenCheck()) { //If the Full Screen Switch is Enabled
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(Color.BLACK);
                }
            }
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        selectedLang = languages[newVal];
    }
}
