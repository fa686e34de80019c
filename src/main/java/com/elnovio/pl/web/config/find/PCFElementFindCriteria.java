package com.elnovio.pl.web.config.find;

import com.elnovio.pl.web.config.PCFElement;

/**
 * Selects the PCF elements a search over the element tree should return.
 */
public interface PCFElementFindCriteria
{
  boolean isMatch( PCFElement pcfElement );
}
