package com.fr.general;

import com.fr.base.FRContext;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localized texts. They come from the properties bundles named by the modules (getLocaleFile);
 * an unknown key gives back the key itself.
 */
public class Inter {

    /**
     * The base names of the locale bundles, searched in this order.
     */
    private static final String[] LOCALE_FILES = {
            "com/fr/report/locale/report",
            "com/fr/general/locale/fr",
            "com/fr/report/enhancement/engine/write/local/fr"
    };

    private Inter() {
    }

    /**
     * The text of the key in the current locale.
     */
    public static String getLocText(String key) {
        // A null key gives null, not the key.
        if (key == null) {
            return null;
        }
        Locale locale = FRContext.getLocale();
        if (locale == null) {
            // With no locale set, the JVM default is used.
            locale = Locale.getDefault();
        }
        // The first bundle that holds the key wins, so an earlier bundle overrides later ones for
        // the same key.
        for (int i = 0; i < LOCALE_FILES.length; i++) {
            try {
                ResourceBundle bundle = ResourceBundle.getBundle(LOCALE_FILES[i], locale, Inter.class.getClassLoader());
                if (bundle.containsKey(key)) {
                    return bundle.getString(key);
                }
            } catch (MissingResourceException e) {
                // this bundle is not shipped: try the next one
            }
        }
        // An unknown key comes back as itself, so a missing translation shows the key.
        return key;
    }

    /**
     * The text of the key with its arguments filled in: {R1} takes args[0], {R2} args[1], ...
     */
    public static String getLocText(String key, String[] args) {
        String text = getLocText(key);
        // For an unknown key the arguments are filled into the key text itself.
        if (text == null || args == null) {
            return text;
        }
        for (int i = 0; i < args.length; i++) {
            // Every occurrence is replaced, and a null argument becomes empty: "{R1} of {R2}" with
            // {"3", "5"} gives "3 of 5". An argument that holds "{R2}" is itself filled in by a
            // later pass.
            text = text.replace("{R" + (i + 1) + "}", args[i] == null ? "" : args[i]);
        }
        return text;
    }

    /**
     * The texts of the keys joined together.
     */
    public static String getLocText(String[] keys) {
        return getLocText(keys, null);
    }

    /**
     * The texts of the keys, each followed by the separator of the same index (if any).
     */
    public static String getLocText(String[] keys, String[] separators) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            sb.append(getLocText(keys[i]));
            // Keys past the end of the separators get none: keys {a, b, c} with separators {"-"}
            // give A-BC.
            if (separators != null && i < separators.length && separators[i] != null) {
                sb.append(separators[i]);
            }
        }
        return sb.toString();
    }
}
