package com.pelnotra.musicana;

import android.content.Context;
import android.content.res.Configuration;

import com.pelnotra.musicana.utils.StorageUtil;

import java.util.Locale;

/**
 * Gives activities a context whose resources use the language chosen in LanguageSelectorActivity.
 */
public class ContextWrapper extends android.content.ContextWrapper {

    private static final String[] LANGUAGES = {"en", "es", "ru-RU", "pt-BR"};

    public ContextWrapper(Context base) {
        super(base);
    }

    /**
     * The language tag of the stored choice. Before any choice (the picker's first run) it is
     * English, the language the picker starts on.
     */
    public static String getLang(Context context) {
        int language = new StorageUtil(context).getLanguage();
        return language >= 0 && language < LANGUAGES.length ? LANGUAGES[language] : LANGUAGES[0];
    }

    public static ContextWrapper wrap(Context context, String language) {
        String[] parts = language.split("-");
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(parts[0], parts.length > 1 ? parts[1] : ""));
        return new ContextWrapper(context.createConfigurationContext(configuration));
    }
}
