package com.fr.stable.xml;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ParameterProvider;

/**
 * XML helpers for the stable types.
 */
public class StableXMLUtils {

    private StableXMLUtils() {
    }

    /**
     * Writes the parameters as a "Parameters" element holding one "Parameter" element each (name in
     * an "Attributes" child, value as an "O" element); an empty array writes nothing.
     *
     * @param writer     the writer
     * @param parameters the parameters
     */
    public static void writeParameters(XMLPrintWriter writer, ParameterProvider[] parameters) {
        // Null or empty writes no element at all, so a reader must treat a missing "Parameters"
        // element as no parameters.
        if (parameters == null || parameters.length == 0) {
            return;
        }
        writer.startTAG("Parameters");
        for (int i = 0; i < parameters.length; i++) {
            // Null entries are skipped; an array holding only nulls writes an empty "Parameters"
            // element.
            if (parameters[i] != null) {
                writeParameter(writer, parameters[i]);
            }
        }
        writer.end();
    }

    /**
     * Writes one parameter as a "Parameter" element.
     *
     * @param writer    the writer
     * @param parameter the parameter
     */
    private static void writeParameter(XMLPrintWriter writer, ParameterProvider parameter) {
        writer.startTAG("Parameter");
        // An XMLWriter parameter writes all of its own content inside "Parameter"; the name and
        // value are written only otherwise.
        if (parameter instanceof XMLWriter) {
            ((XMLWriter) parameter).writeXML(writer);
        } else {
            // A null name leaves out the attribute, since attr skips null values.
            writer.startTAG("Attributes").attr("name", parameter.getName()).end();
            GeneralXMLTools.writeObject(writer, parameter.getValue());
        }
        writer.end();
    }
}
