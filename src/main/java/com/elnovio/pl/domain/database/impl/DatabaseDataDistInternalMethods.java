package com.elnovio.pl.domain.database.impl;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.TableDataDist;

/**
 * Internal-only methods on the database-level data distribution entity. Each OrderedByName method
 * returns an array of TableDataDists. The parent variant keeps only entries with no parent
 * TableDataDist. The lookups take a table name, and one also takes an entity name.
 */
@EntityInterface(InterfaceVisibility.INTERNAL)
public interface DatabaseDataDistInternalMethods {
  
  /**
   * @return ordered array of {@link TableDataDist TableDataDists} currently referenced by this database
   */
  public TableDataDist[] getTableDataDistsOrderedByName();
  
  /**
   * @return ordered array of {@link TableDataDist TableDataDists} currently referenced by this database
   *         that do not have a parent TableDataDist
   */
  public TableDataDist[] getParentDataDistsOrderedByName();
  
  /**
   * Get the TableDataDist with the specified tableName 
   * 
   * @return the TableDataDist with the specified tableName 
   */
  public TableDataDist getTableDataDistByName(String tableName);
  
  /**
   * Get The TableDataDist with the specified tableName and entityName
   * 
   * @return The TableDataDist with the specified tableName and entityName
   */
  public TableDataDist getTableDataDistByNameAndEntity(String tableName, String entityName);
  
  /**
   * @return ordered array of UserTableDataDists currently referenced by this database
   */
  public TableDataDist[] getUserTableDataDistsOrderedByName();
  
  /**
   * @return ordered array of AdminPlatformTableDataDists currently referenced by this database
   */
  public TableDataDist[] getAdminPlatformTableDataDistsOrderedByName();
  
  /**
   * @return ordered array of TypeListDataDists currently referenced by this database
   */
  public TableDataDist[] getTypeListDataDistsOrderedByName();
  
  /**
   * @return ordered array of StagingTableDataDists currently referenced by this database
   */
  public TableDataDist[] getStagingTableDataDistsOrderedByName();
  
}
