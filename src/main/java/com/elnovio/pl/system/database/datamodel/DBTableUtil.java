package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.typelist.SubtypeKeyUtil;
import com.elnovio.pl.system.database.DatabaseDependencies;

import gw.entity.IEntityType;
import gw.entity.TypeKey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Utility for shared DB table methods.
 */
public class DBTableUtil
{
  /**
   * Generates a SQL WHERE clause predicate that matches the owning entity types of <code>sourceColumn</code>
   * and all of their subtypes.
   *
   * @param sourceColumn the column that defines the base type
   * @param isStagingTable whether to compare against type names (staging table) or typekey ids
   * @return an "= value" or "IN (...)" predicate
   */
  public static String getInSubtypeAndChildrenSQL(SourceColumn sourceColumn, boolean isStagingTable)
  {
    // Each owning type contributes itself and all of its subtypes. If owning types overlap, a type
    // can appear twice, which an IN list tolerates.
    IEntityType[] owningTypes = sourceColumn.getOwnerEntityTypes();
    final List<IEntityType> subTypes = new ArrayList<IEntityType>();
    for (IEntityType oType : owningTypes) {
      subTypes.addAll(oType.getAllSubtypes());
      subTypes.add(oType);
    }
    return getInSubTypes(subTypes, isStagingTable);
  }

  /**
   * Builds the same predicate for a single type. The list always holds at least that type, so this
   * overload never produces an empty IN.
   */
  public static String getInSubtypeAndChildrenSQL(IEntityType oType, boolean isStagingTable){
    final List<IEntityType> subTypes = new ArrayList<IEntityType>();
    subTypes.addAll(oType.getAllSubtypes());
    subTypes.add(oType);

    return getInSubTypes(subTypes, isStagingTable);
  }

  /**
   * Builds e.g. " IN (3, 7)" from typekey ids, or " IN ('A', 'B')" from relative names for staging
   * tables. A single type gives " = 3". The leading space lets callers append the result directly
   * to a column name.
   */
  private static String getInSubTypes(List<IEntityType> subTypes, boolean isStagingTable)
  {
    if (subTypes.size() == 1){
      if (!isStagingTable) {
        return " = " + getIntForSubtype(subTypes.get(0));
      }
      else {
        return " = '" + subTypes.get(0).getRelativeName() + "'";
      }
    }

    String predicate = " IN (";
    for (Iterator<IEntityType> iEntityTypeIterator = subTypes.iterator(); iEntityTypeIterator.hasNext(); ) {
      IEntityType iEntityType = iEntityTypeIterator.next();
      if(!isStagingTable){
        predicate += getIntForSubtype(iEntityType);
      }
      else {
        predicate += "'" + iEntityType.getRelativeName() + "'";
      }
      // The separator goes only between items, so there is no trailing comma.
      if(iEntityTypeIterator.hasNext()){
        predicate+=", ";
      }
    }
    predicate += ")";
    return predicate;
  }

  public static Integer getIntForSubtype(IEntityType subtype)
  {
    TypeKey key = SubtypeKeyUtil.getSubtypeKeyForSubType(subtype);

    // A subtype with no subtype key is written as 0.
    if (key == null)
      return 0;

    return DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(key);
  }

  /**
   * Return the name of the table, or of its staging table for an integrity check
   */
  public static String getTableName(DBTable table, boolean isIntegrityCheck)
  {
    if (isIntegrityCheck)
    {
      return table.getStagingTableName();
    }
    else
    {
      return table.getName();
    }
  }

  /**
   * Integrity checks run against staging tables, whose rows are identified by PublicID instead of
   * ID.
   */
  public static String getTableIDColumnName(boolean isIntegrityCheck)
  {
    if (!isIntegrityCheck)
    {
      return "ID";
    }
    else
    {
      return "PublicID";
    }
  }

  /**
     * Generates an appropriate predicate based upon the type of the supplied table and the
     * specified type.  For staging tables, a second column representing the type is needed
     * to determine which rows in the staging table correspond to the desired type.  With
     * typed tables, the supplied column can be used directly in building the predicate.
     *
     * @param subtypeColumn the column representing the subtype or type of the table
     * @param sourceColumn the column and type necessary to build a predicate for a staging table
     * @param isIntegrityCheck the flag which identifies a ref integrity check
     * @return a string predicate for the generated query
     */
    public static String getSubTypeSQLString(SourceColumn subtypeColumn, SourceColumn sourceColumn, boolean isIntegrityCheck)
    {
      // The integrity flag doubles as the staging flag, so integrity checks compare type names and
      // other checks compare typekey ids.
      return subtypeColumn.getName() + DBTableUtil.getInSubtypeAndChildrenSQL(sourceColumn, isIntegrityCheck);
    }

    /**
     * This method generates a predicate for a DBTable based upon the subtype and whether or not the table is a
     * staging table or not. For staging tables, a subtype column is required to determine which rows in the staging
     * table correspond to the desired type. For typed tables, this column is used directly in building the predicate.
     * @param subtypeColumn the column representing the subtype or type of the table
     * @param eit the entity type necessary to build a predicate for a staging table
     * @param isIntegrityCheck the flag which identifies a ref integrity check
     * @return a string predicate for the generated query
     */
    public static String getSubTypeSQLString(SourceColumn subtypeColumn, IEntityType eit, boolean isIntegrityCheck) {
      return subtypeColumn.getName() + DBTableUtil.getInSubtypeAndChildrenSQL(eit, isIntegrityCheck);
    }

}
