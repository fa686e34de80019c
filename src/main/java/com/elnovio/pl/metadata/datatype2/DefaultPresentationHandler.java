package com.elnovio.pl.metadata.datatype2;

import gw.datatype.handler.IDataTypePresentationHandler;
import gw.lang.reflect.IPropertyInfo;

/**
 * A presentation handler that provides reasonable default behavior and can be used as a default in
 * case a data type definition doesn't specify a handler.
 */
class DefaultPresentationHandler implements IDataTypePresentationHandler {
  /**
   * Shared stateless instance; the private constructor prevents others.
   */
  public static final DefaultPresentationHandler INSTANCE = new DefaultPresentationHandler();

  private DefaultPresentationHandler() {
  }

  @Override
  public String getDisplayFormat(Object ctx, IPropertyInfo property) {
    // Supplies no display format, so callers always get null from this handler.
    return null;
  }
}
