package gw.api.util.mapping;

import gw.lang.reflect.IType;

/**
 * Converts objects of the source namespace into objects of the target namespace, translating names
 * through its NameTranslator.
 */
public interface ObjectConverter {

  public NameTranslator getTranslator();

  /**
   * Returns the value converted for the target namespace.
   *
   * @param valueType the declared type of the value
   */
  public Object convert(Object value, IType valueType);
}
