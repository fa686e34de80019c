package com.elnovio.pl.persistence.metadata.impl;

/**
 * Denotes a component which may export one or more of its attributes, whether they be entity fields or column data.
 */
public interface Exportable
{
  /**
   * True when the component exports some of its fields or columns.
   */
  boolean isExportable();
}
