package com.elnovio.pl.system.integration.plugins.internal;

import gw.pl.persistence.core.Bean;
import com.elnovio.pl.system.webservices.XMLDataConversionException;

/**
 * Interface for rendering Beanes to an XML or text based on a template.
 * This is a companion to {@link com.elnovio.pl.system.integration.plugins.internal.TemplateDataConverterImpl}.
 */
public interface TemplateDataConverter {

  /** Transforms a bean to a String via a templateEngine based on a default naming convention */
  String convertBeanToExternal(Bean toBeConverted) throws XMLDataConversionException;

  /** Transforms a bean to a String via a templateEngine based on a specified template filename*/
  String convertBeanToExternal(Bean toBeConverted, String templateSuffix) throws XMLDataConversionException;

}
