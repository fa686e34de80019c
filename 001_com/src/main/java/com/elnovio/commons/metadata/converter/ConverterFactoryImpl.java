/*
 * Supplies the date and integer converters and, when constructed, registers them with the global
 * commons-beanutils ConvertUtils registry, so bean conversions to Date and Integer go through
 * them. init installs a single instance in MetadataDependencies.
 */
package com.elnovio.commons.metadata.converter;

import com.elnovio.commons.metadata.MetadataDependencies;

import java.util.Date;

import org.apache.commons.beanutils.ConvertUtils;

public class ConverterFactoryImpl implements ConverterFactory {
  public static void init() {
    MetadataDependencies.setConverterFactory(new ConverterFactoryImpl());
  }
  private ConverterFactoryImpl() {
    // Field initializers run before the constructor body, so both converters already exist when
    // they are registered here.
    ConvertUtils.register(_dateConverter, Date.class);
    ConvertUtils.register(_numberConverter, Integer.class);
  }

  private DateConverter _dateConverter = new DateConverter();
  private NumberConverter _numberConverter = new NumberConverter();

  @Override
  public DateConverter getDateConverter() {
    return _dateConverter;
  }

  @Override
  public NumberConverter getNumberConverter() {
    return _numberConverter;
  }
}
