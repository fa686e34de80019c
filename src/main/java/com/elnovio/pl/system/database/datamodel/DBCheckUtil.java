package com.elnovio.pl.system.database.datamodel;

// Useful methods for generating SQL to check integrity of the database
public class DBCheckUtil {

/**
 * Returns only the FROM/WHERE part, so the caller supplies the SELECT. The subquery refers to the
 * owner by ownerTableName, so filter must expose the owner table under that exact name. Both names
 * are built with the flag the methods below call stagingDB.
 */
public static String buildOneToOneCheck( String filter, DBTable ownerTable, DBTable arrayMemberTable, SourceColumn fkColumnToContainer, boolean requireNonNullArrayMember ) {
  final String ownerTableName = DBTableUtil.getTableName( ownerTable, true );
  final String arrayMemberTableName = DBTableUtil.getTableName( arrayMemberTable, true );
  final String fkColumnName = fkColumnToContainer.getName();

  StringBuilder s = new StringBuilder();
  s.append( " FROM " ).append( filter );
  s.append( " WHERE EXISTS (" );

  s.append( "SELECT 1 FROM " ).append( arrayMemberTableName );
  s.append( " WHERE " ).append( ownerTableName ).append( "." ).append( DBTableUtil.getTableIDColumnName( true ) );
  s.append( " = " ).append( arrayMemberTableName ).append( "." ).append( fkColumnName );

  // The member subtype filter is applied only when a member is required and the foreign key is
  // declared on a subtype.
  if ( requireNonNullArrayMember && fkColumnToContainer.isOnSubtype() ) {
    s.append( " AND " ).append( arrayMemberTableName ).append( "." ).append( DBTableUtil.getSubTypeSQLString( arrayMemberTable.getSubTypeColumn(), fkColumnToContainer, true ) );
  }

  if ( arrayMemberTable.getType().isRetireable() ) {
    // Unqualified, so it resolves against the member table, the only table in this subquery's
    // FROM.
    s.append( " AND RETIRED = 0" );
  }

  if ( requireNonNullArrayMember ) {
    // This array member table should have exactly one record for each owner of the array,
    // plus we can check that the array member matches any subtype check we have available
    s.append( " HAVING COUNT(*) <> 1)" );
    if ( ownerTable.getSubTypeColumn() != null ) {
      // This lands outside the subquery, so it narrows which owners are checked, not which members
      // are counted.
      s.append( " AND " ).append( ownerTableName ).append( "." ).append( DBTableUtil.getSubTypeSQLString( ownerTable.getSubTypeColumn(), fkColumnToContainer.getForeignEntity(), true ) );
    }
  } else {
    // This array member table should have at most one record for each owner of the array
    s.append( " HAVING COUNT(*) > 1)" );
  }

  return s.toString();
}

/**
 * Generates query that identifies rows that are associated with an owner entity from
 * the Staging table and an array member both from Staging and Operational databases.
 */
public static String buildOneToOneCheckBoth( DBTable ownerTable, DBTable arrayMemberTable, SourceColumn fkColumnToContainer ) {
  StringBuilder s = new StringBuilder();

  final boolean stagingDB = true;
  final boolean operationalDB = !stagingDB;

  String ownerTableInOperational = DBTableUtil.getTableName( ownerTable, operationalDB );
  String arrayMemberTableInOperational = DBTableUtil.getTableName( arrayMemberTable, operationalDB );
  String arrayMemberTableInStaging = DBTableUtil.getTableName( arrayMemberTable, stagingDB );

  // The staging member table is referenced but not joined here, so the outer query must supply it
  // under its staging name.
  s.append( " WHERE EXISTS(" );

  // Owner in Operational referenced by an array member in Staging
  s.append( " SELECT 1 FROM " )
   .append( ownerTableInOperational ).append( " WHERE " )
   .append( ownerTableInOperational ).append( "." ).append( DBTableUtil.getTableIDColumnName( stagingDB ) ).append( " = " )
   .append( arrayMemberTableInStaging ).append( "." ).append( fkColumnToContainer.getName() );

  if ( arrayMemberTable.getType().isRetireable() ) {
    s.append( " AND " ).append( arrayMemberTableInStaging ).append( ".RETIRED = 0" );
  }

  s.append( " )" );

  // (owner in Operational) and (array in Operational or Staging)
  s.append( " AND EXISTS(" );

  s.append( " SELECT 1 FROM " )
   .append( ownerTableInOperational ).append( ", " )
   .append( arrayMemberTableInOperational ).append( " WHERE " )
   .append( ownerTableInOperational ).append( "." ).append( DBTableUtil.getTableIDColumnName( operationalDB ) ).append( " = " )
   .append( arrayMemberTableInOperational ).append( "." ).append( fkColumnToContainer.getName() )
   .append( " AND " )
   .append( ownerTableInOperational ).append( "." ).append( DBTableUtil.getTableIDColumnName( stagingDB ) ).append( " = " )
   .append( arrayMemberTableInStaging ).append( "." ).append( fkColumnToContainer.getName() );

  if ( ownerTable.getType().isRetireable() ) {
    s.append( " AND " ).append( ownerTableInOperational ).append( ".RETIRED = 0" );
  }

  if ( arrayMemberTable.getType().isRetireable() ) {
    s.append( " AND " ).append( arrayMemberTableInOperational ).append( ".RETIRED = 0" );
  }

  s.append( " )" );

  return s.toString();
}

/**
 * Generates query that identifies rows that are associated with an owner entity from
 * the Operational table and more then one array member from the Staging database.
 */
public static String buildOneToOneCheckStagingToOp( DBTable ownerTable, DBTable arrayMemberTable, SourceColumn fkColumnToContainer ) {
  StringBuilder s = new StringBuilder();

  final boolean stagingDB = true;
  final boolean operationalDB = !stagingDB;

  String ownerTableInOperational = DBTableUtil.getTableName( ownerTable, operationalDB );
  String arrayMemberTableInStaging = DBTableUtil.getTableName( arrayMemberTable, stagingDB );

  s.append( " WHERE EXISTS(" );

  s.append( "SELECT 1 FROM " )
   .append( ownerTableInOperational ).append( ", " )
   .append( arrayMemberTableInStaging ).append( " WHERE " )
   .append( ownerTableInOperational ).append( "." ).append( DBTableUtil.getTableIDColumnName( stagingDB ) ).append( " = " )
   .append( arrayMemberTableInStaging ).append( "." ).append( fkColumnToContainer.getName() );

  if ( ownerTable.getType().isRetireable() ) {
    s.append( " AND " ).append( ownerTableInOperational ).append( ".RETIRED = 0" );
  }

  if ( arrayMemberTable.getType().isRetireable() ) {
    s.append( " AND " ).append( arrayMemberTableInStaging ).append( ".RETIRED = 0" );
  }
  // No GROUP BY, so all joined owner/member rows count as one group, and more than one is
  // reported.
  s.append( " HAVING COUNT(*) > 1)" ); // at most one associated array from the staging array

  return s.toString();
}

public static String buildEdgeForeignKeyNonNullableCheck( DBTable ownerTable, DBTable arrayMemberTable, SourceColumn fkColumnToContainer, boolean checkingStagingTable ) {
  final String ownerTableName = DBTableUtil.getTableName( ownerTable, checkingStagingTable );
  final String arrayMemberName = DBTableUtil.getTableName( arrayMemberTable, checkingStagingTable );
  // The alias keeps the member's foreign-key column distinct from the owner's columns when both
  // names would otherwise clash.
  final String arrayMemberAlias = "edgeTable";
  final String edgeIDColName = DBTableUtil.getTableIDColumnName( checkingStagingTable );
  final String fkColName = fkColumnToContainer.getName();

  StringBuilder s = new StringBuilder();

  // Reports owner rows that no member row points at. The caller's FROM must expose the owner table
  // under ownerTableName.
  s.append( " WHERE NOT EXISTS ( " )
    .append( "SELECT * FROM " ).append( arrayMemberName ).append( " " ).append( arrayMemberAlias ).append( " WHERE " )
   .append( arrayMemberAlias ).append( "." ).append( fkColName ).append( " = " )
   .append( ownerTableName ).append( "." ).append( edgeIDColName )
   .append( " ) " );

  // For a foreign entity with no supertype, every owner row is checked; otherwise only owners of
  // that subtype are.
  if ( ownerTable.getSubTypeColumn() != null && fkColumnToContainer.getForeignEntity().getSupertype_Entity() != null ) {
    //Subtype info exists for the container entity in the owner table and the edge table has a supertype.
    s.append( " AND " ).append( ownerTableName ).append( "." ).append( DBTableUtil.getSubTypeSQLString( ownerTable.getSubTypeColumn(), fkColumnToContainer.getForeignEntity(), checkingStagingTable ) );
  }

  if ( ownerTable.getType().isRetireable() ) {
    s.append( " AND " ).append( ownerTableName ).append( "." ).append( "RETIRED = 0" );
  }
  return s.toString();
}


}
