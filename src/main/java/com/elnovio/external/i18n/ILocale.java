package com.elnovio.external.i18n;

/**
 * A locale as the external API sees it.
 */
public interface ILocale {
  String getCode();
}
