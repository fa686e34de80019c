package com.elnovio.pl.metadata.datatype2.impl;

import gw.datatype.def.IDataTypeDefValidationErrors;

/**
 * Checks shared by the data types stored as a CLOB.
 */
class ClobDataTypeDefs {
  /**
   * The most characters a CLOB column holds on every supported database (2^30 - 1, the limit of
   * the SQL Server nvarchar(max) type).
   */
  static final int MAX_LOGICAL_SIZE = 1073741823;

  private ClobDataTypeDefs() {
  }

  /**
   * A null size is allowed; a size above the CLOB limit adds an error.
   */
  static void validateLogicalSize(Integer logicalSize, IDataTypeDefValidationErrors errors) {
    if (logicalSize != null && logicalSize > MAX_LOGICAL_SIZE) {
      errors.addError("Logical size cannot be greater than " + MAX_LOGICAL_SIZE + ".");
    }
  }
}
