package com.elnovio.commons.metadata.converter;

/**
 * Typed access to the string converters registered by the converter factory.
 */
public class ConvertUtils {

  /**
   * Converts the text to the target class with the converter registered for it; a failed
   * conversion throws.
   */
  public static <T> T convert(String value, Class<T> targetClass) {
    return targetClass.cast(org.apache.commons.beanutils.ConvertUtils.convert(value, targetClass));
  }
}
