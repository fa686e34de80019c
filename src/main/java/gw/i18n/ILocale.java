package gw.i18n;

/**
 * A locale or language the application is configured with.
 */
public interface ILocale {

  /**
   * Returns the code of this locale, for example "en_US".
   */
  String getCode();

  /**
   * Returns the typecode that stands for this locale.
   */
  String getTypeCode();

  /**
   * Returns the locale this one falls back to, or null.
   */
  ILocale getParent();

}
