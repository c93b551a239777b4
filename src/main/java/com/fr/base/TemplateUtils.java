package com.fr.base;

import com.fr.general.GeneralUtils;
import com.fr.general.IOUtils;
import com.fr.general.Inter;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Renders text templates. A template holds ${name} places, filled from a map of values (an
 * unknown name gives the empty text), and ${i18n('key')} places, filled with the localized text
 * of the key.
 */
public class TemplateUtils {

    /**
     * Matches ${...} with no braces inside, so a place holding braces is left as written.
     */
    private static final Pattern PLACE = Pattern.compile("\\$\\{([^{}]*)\\}");
    /**
     * Single or double quotes are both accepted, with spaces allowed around the call and the key.
     */
    private static final Pattern I18N = Pattern.compile("\\s*i18n\\(\\s*['\"]([^'\"]*)['\"]\\s*\\)\\s*");

    private TemplateUtils() {
    }

    /**
     * Renders the template resource (class path) with the values and writes it.
     */
    public static void dealWithTemplate(String resource, PrintWriter writer, Map params) throws IOException {
        writer.write(renderTemplate(resource, params));
    }

    /**
     * The template resource (class path) rendered with the values.
     */
    public static String renderTemplate(String resource, Map params) throws IOException {
        // The resource is looked up relative to this class. A missing one throws rather than
        // rendering to null.
        InputStream in = IOUtils.getResourceAsStream(resource, TemplateUtils.class);
        if (in == null) {
            throw new IOException("Template not found: " + resource);
        }
        return renderParameter4Tpl(IOUtils.inputStream2String(in), params);
    }

    /**
     * The template text rendered with the values.
     */
    public static String renderParameter4Tpl(String tpl, Map params) {
        if (tpl == null) {
            return null;
        }
        Matcher m = PLACE.matcher(tpl);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            Matcher i18n = I18N.matcher(name);
            String value;
            if (i18n.matches()) {
                value = Inter.getLocText(i18n.group(1));
            } else {
                // The name is trimmed, so "${ name }" finds "name". Null params are treated as
                // holding no values.
                Object o = params == null ? null : params.get(name.trim());
                value = GeneralUtils.objectToString(o);
            }
            // quoteReplacement keeps '$' and '\' in values literal, so a value like "$1" is not
            // read as a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * The text rendered with the values of the server: ${servletURL} (the servlet mapping).
     */
    public static String render(String text) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Only ${servletURL} gets a value here.
        params.put("servletURL", ConfigManager.getProviderInstance().getServletMapping());
        return renderParameter4Tpl(text, params);
    }

    /**
     * The text with each ${formula} replaced by the value the calculator gives it (a formula
     * that fails is kept as it was written).
     */
    public static String renderTpl(CalculatorProvider calculator, String tpl) {
        // A null calculator leaves the text untouched.
        if (tpl == null || calculator == null) {
            return tpl;
        }
        Matcher m = PLACE.matcher(tpl);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String value;
            try {
                value = GeneralUtils.objectToString(calculator.evalValue(m.group(1)));
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage(), e);
                // group(0) is the whole "${...}", so a failed formula stays in the output as
                // written.
                value = m.group(0);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * The localized text of the key (for texts of buttons and templates).
     */
    public static String i18nTpl(String key) {
        return Inter.getLocText(key);
    }
}
