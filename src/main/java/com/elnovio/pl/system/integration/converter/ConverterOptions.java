package com.elnovio.pl.system.integration.converter;

import com.elnovio.commons.entity.Bean;
import com.elnovio.pl.system.webservices.XMLDataConversionException;

import gw.entity.IEntityPropertyInfo;

import java.io.Serializable;

/**
 * Options to control the behavior of the converter when it creates new beans.
 */
public interface ConverterOptions extends Serializable {

    /**
     * @param bean the bean to process
     * @throws XMLDataConversionException if a problem occurs processing the bean
     */
    void processNewBean(Bean bean) throws XMLDataConversionException;

    /**
     * Given the specified field, use the information stored on the field
     * or by the options to determine if null values are allowed.
     *
     * @param field the field to inspect
     * @return true if null values should be allowed, false otherwise
     */
    boolean isNullAllowed(IEntityPropertyInfo field);

    /**
     * If this method returns true, conversion will not break on exceptions
     * in field-setting.
     *
     * @return true if field-setter exceptions should be ignored
     */
    boolean ignoreFieldDataConversionErrors();
}
