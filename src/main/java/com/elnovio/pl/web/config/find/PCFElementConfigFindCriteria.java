package com.elnovio.pl.web.config.find;

import com.elnovio.pl.web.config.PCFElementConfig;

/**
 * Selects the PCF element configs a search over the config tree should return.
 */
public interface PCFElementConfigFindCriteria
{
  boolean isMatch( PCFElementConfig pcfElement );
}
