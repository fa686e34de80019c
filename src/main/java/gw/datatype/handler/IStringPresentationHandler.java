package gw.datatype.handler;

import gw.lang.reflect.IPropertyInfo;

/**
 * Adds input-mask settings to the general display format.
 */
public interface IStringPresentationHandler extends IDataTypePresentationHandler {

  /**
   * Get the input mask (eg, "##*-**#-##*-#*") or null if there is none.
   */
  public String getInputMask(Object ctx, IPropertyInfo pi);

  public String getPlaceholderChar(Object ctx, IPropertyInfo pi);

  /**
   * Get the regular expression values must match, or null if there is none.
   */
  public String getRegexPattern(Object ctx, IPropertyInfo pi);
}
