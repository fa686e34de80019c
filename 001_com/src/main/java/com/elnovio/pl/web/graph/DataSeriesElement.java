/*
 * Wraps a DataSeriesElementConfig as an element by passing it to the PCFElement constructor.
 */
package com.elnovio.pl.web.graph;

import com.elnovio.pl.web.config.PCFElement;

public class DataSeriesElement
        extends PCFElement
{

    public DataSeriesElement(DataSeriesElementConfig dataSeriesElementConfig)
    {
        super(dataSeriesElementConfig);
    }
}
