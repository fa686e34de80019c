package com.elnovio.pl.system.database.upgrade;

import gw.datatype.GWJdbcType;

/**
 * This interface exists so it can be returned in several places instead of using a downcast.
 */
interface IQueryableTerm {
  
  public String getDisplayName();
  
  public BeforeUpgradePersistentTypeRepresentation getTypeRepresentationInDatabase();
  
  /**
   * JDBC-level type, separate from the database type representation above.
   */
  public GWJdbcType getJdbcType();

}
