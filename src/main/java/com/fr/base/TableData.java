package com.fr.base;

import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLable;

/**
 * A data set: it gives its data as a DataModel, computed with the parameters of the calculator.
 */
public interface TableData extends XMLable {

    /**
     * The data of this table data; the calculator (which may be null) gives the parameter values.
     */
    DataModel createDataModel(Calculator calculator);

    /**
     * The parameters of this table data, with the values the calculator gives them.
     */
    ParameterProvider[] getParameters(Calculator calculator);
}
