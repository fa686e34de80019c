/*
 * Lets any implementing object hand out the Logger it logs through.
 */
package com.elnovio.commons.util;

import com.elnovio.logging.Logger;

public interface LogEnabled {
  public Logger getLogger();
}
