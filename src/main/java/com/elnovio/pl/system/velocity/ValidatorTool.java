/*
 * Declares one check that reports whether a given Bean is valid.
 */
package com.elnovio.pl.system.velocity;

import com.elnovio.commons.entity.Bean;

public interface ValidatorTool
{
  public boolean isValid(Bean bean);
}
