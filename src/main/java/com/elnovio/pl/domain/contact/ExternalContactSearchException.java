package com.elnovio.pl.domain.contact;

import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.api.locale.DisplayKey;

/**
 * Used by an external system to provide details about a exception that occurred, so that it can be
 * displayed to the user.
 */
public class ExternalContactSearchException extends UserDisplayableException {

  /**
   * Fully qualified because the imported gw.api.locale.DisplayKey has the same simple name.
   */
  public ExternalContactSearchException(com.elnovio.pl.system.locale.DisplayKey displayKey) {
    super(displayKey);
  }

  public ExternalContactSearchException(com.elnovio.pl.system.locale.DisplayKey displayKey, Exception e) {
    super(displayKey, e);
  }

  /**
   * Wraps the plugin's message in the AdapterFailed display key and keeps the plugin exception as
   * the cause.
   */
  public ExternalContactSearchException(PluginException pluginException) {
    super(DisplayKey.get("Java.Search.AdapterFailed", pluginException.getMessage()), pluginException);
  }
}
