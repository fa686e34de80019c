package com.elnovio.pl.web.tools;

import com.elnovio.pl.web.config.PCFElementConfig;

/**
 * One ancestor on a path walked by PCFConfigTreeWalker: the config, and the id of the ref widget
 * it was reached through, or null when it was reached directly.
 */
public class PCFElementConfigWrapper
{
  private final PCFElementConfig _element;
  private final String _refId;

  public PCFElementConfigWrapper( PCFElementConfig element, String refId )
  {
    _element = element;
    _refId = refId;
  }

  public PCFElementConfig getElement()
  {
    return _element;
  }

  public String getRefId()
  {
    return _refId;
  }
}
