/*
 * Lets callers decide which element configs count as valid targets.
 */
package com.elnovio.pl.web.config.find;

import com.elnovio.pl.web.config.PCFElementConfig;

public interface PCFValidateTarget {
  boolean check(PCFElementConfig elemConfig);

  boolean dataOnlyOk();
}
