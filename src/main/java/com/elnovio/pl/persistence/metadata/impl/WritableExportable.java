/*
 * Adds the setter for the exportable flag that Exportable reads.
 */
package com.elnovio.pl.persistence.metadata.impl;

public interface WritableExportable extends Exportable {
  void setExportable(boolean isExportable);
}
