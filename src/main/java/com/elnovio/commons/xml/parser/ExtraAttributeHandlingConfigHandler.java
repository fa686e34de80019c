package com.elnovio.commons.xml.parser;

import gw.xml.parser2.BaseAbstractNode;
import gw.xml.parser2.ConfigParserContext;

/**
 * A config handler that hands an attribute with no setter to the element itself, when the element
 * is an {@link IExtraAttributeHandler}. Attributes the element does not take are handled as
 * unknown columns.
 */
public class ExtraAttributeHandlingConfigHandler extends ExceptionHandlingConfigHandler {

  /**
   * An element that takes attributes beyond its setters.
   */
  public interface IExtraAttributeHandler {
    /**
     * @return true if the attribute was taken
     */
    boolean setAttribute(String name, String valueToSet);
  }

  public ExtraAttributeHandlingConfigHandler(ConfigParserContext parser, boolean logErrorsOnly, boolean warnForInvalidColumn) {
    super(parser, logErrorsOnly, warnForInvalidColumn);
  }

  @Override
  public void handleUnknownColumn(BaseAbstractNode clazz, String name, String valueToSet) {
    if (!(clazz instanceof IExtraAttributeHandler && ((IExtraAttributeHandler) clazz).setAttribute(name, valueToSet))) {
      super.handleUnknownColumn(clazz, name, valueToSet);
    }
  }
}
