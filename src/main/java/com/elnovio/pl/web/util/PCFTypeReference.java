/*
 * Common view of a named reference that resolves to a PCF element config.
 */
package com.elnovio.pl.web.util;

import com.elnovio.pl.web.config.PCFElementConfig;

public interface PCFTypeReference
{
  public String getRefName();
  public PCFElementConfig getConfig();
}
