package com.elnovio.commons.metadata.i18n.config.sizing;

import com.elnovio.commons.metadata.i18n.config.GWLanguage;

/**
 * Documentation: Sizing parameters a language passes to extjs, each with the value used when the
 * language configuration does not set it
 */
public enum HeurisiticsParameters
{
  LABEL_WIDTH(GWLanguage.DEFAULT_LABEL_WIDTH);

  private final String _defaultValue;

  HeurisiticsParameters(String defaultValue)
  {
    _defaultValue = defaultValue;
  }

  public String getDefaultValue()
  {
    return _defaultValue;
  }
}
