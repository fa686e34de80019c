/*
 * Supplies the names and matching values of the editable and retireable bookkeeping columns
 * written on each row. The values come either as SQL text appended to a generated statement or as
 * entries in an insert map. Each append...Fields method is paired by position with an
 * append...Values method, so a column added to one must be added to its partner in the same slot.
 * Also resolves the system user's key and reads a typelist row's ID by its code.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.domain.persistence.core.impl.RetireableInternalMethods;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.SQLUtil;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Editable;
import entity.KeyableBean;
import entity.Retireable;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;
import gw.pl.util.StaticInt;

import java.util.Date;
import java.util.Map;

public class VersionTriggerUtil
{
  /**
   * Append the editables needed by a typical version.
   */
  public static void appendEditableFields( final StringBuffer buf )
  {
    buf.append( Editable.ID_DYNPROP ).append( ", " );
    appendEditableFieldsExceptForID( buf );
  }

  /**
   * Append the editables needed by a typical version, without id.
   */
  public static void appendEditableFieldsExceptForID( final StringBuffer buf )
  {
    // The last five columns here pair with the five values from appendNonIDEditableValues; the
    // caller supplies the public ID value.
    buf.append( Editable.PUBLICID_DYNPROP ).append( ", " );
    buf.append( Editable.BEANVERSION_DYNPROP ).append( ", " );
    buf.append( Editable.CREATETIME_DYNPROP ).append( ", " );
    buf.append( Editable.UPDATETIME_DYNPROP ).append( ", " );
    buf.append( Editable.CREATEUSER_DYNPROP ).append( ", " );
    buf.append( Editable.UPDATEUSER_DYNPROP );
  }
  
  /**
   * Append the editables and retireables needed by a typical version.
   */
  public static void appendEditableRetireableFields( StringBuffer buf  ) {
    buf.append( Retireable.ID_DYNPROP ).append( ", " );
    appendEditableRetireableFieldsExceptForID( buf );
  }

  /**
   * Append the editables and retireables needed by a typical version, without id. Do not
   * include the ID column.
   */
  public static void appendEditableRetireableFieldsExceptForID( StringBuffer buf ) {
    // Retired sits between update time and create user; appendNonIDEditableRetireableValues writes
    // its 0 in the same slot, so any reorder must be made in both.
    buf.append( Retireable.PUBLICID_DYNPROP ).append( ", " );
    buf.append( Retireable.BEANVERSION_DYNPROP ).append( ", " );
    buf.append( Retireable.CREATETIME_DYNPROP ).append( ", " );
    buf.append( Retireable.UPDATETIME_DYNPROP ).append( ", " );
    buf.append( Retireable.RETIRED_DYNPROP ).append( ", " );
    buf.append( Retireable.CREATEUSER_DYNPROP ).append( ", " );
    buf.append( Retireable.UPDATEUSER_DYNPROP );
  }
  
  /**
   * Add the values for the appendEditableRetireableFields(...) method for
   * the specified ID and userId.
   */
  public static void addEditableRetireableFields( IEntityType type, Map insert, Key keyValue, Key userId ) {
    // keyValue must be non-null because its value builds the public ID as "<table prefix>:<id>",
    // e.g. key 42 ends in ":42".
    insert.put( KeyableBean.ID_DYNPROP.get( type ), keyValue );
    insert.put( KeyableBean.PUBLICID_DYNPROP.get( type ), generatePublicID( keyValue.getValue() ) );
    addNonIDEditableRetireableFields( type, insert, userId );
  }

  private static String getPublicIDPrefix() {
    return SchemaConstants.getConstants().getTablePrefix();
  }

  private static String generatePublicID( long keyValue ) {
    return getPublicIDPrefix() + ":" + keyValue;
  }

  /**
   * Bean version, retired flag and both user columns keep any value already in the map, while both
   * timestamps are always overwritten with a single clock reading, so create and update time are
   * equal.
   */
  public static void addNonIDEditableRetireableFields( IEntityType type, Map insert, Key userId ) {
    if( !insert.containsKey( Retireable.BEANVERSION_DYNPROP.get( type ) ) ) {
      insert.put( Retireable.BEANVERSION_DYNPROP.get( type ), StaticInt.get( 0 ) );
    }

    Date date = PLDependencies.getSystemClock().getDateTime();
    insert.put( Editable.CREATETIME_DYNPROP.get( type ), date );
    insert.put( Editable.UPDATETIME_DYNPROP.get( type ), date );

    if( !insert.containsKey( Retireable.RETIRED_DYNPROP.get( type ) ) ) {
      insert.put( Retireable.RETIRED_DYNPROP.get( type ), RetireableInternalMethods.NON_RETIRED );
    }

    if( !insert.containsKey( Retireable.CREATEUSER_DYNPROP.get( type ) ) ) {
      insert.put( Retireable.CREATEUSER_DYNPROP.get( type ), userId );
    }

    if( !insert.containsKey( Retireable.UPDATEUSER_DYNPROP.get( type ) ) ) {
      insert.put( Retireable.UPDATEUSER_DYNPROP.get( type ), userId );
    }
  }

  /**
   * Append the non-id editable values used in a typical version.
   */
  public static void appendNonIDEditableValues( StringBuffer sb, Key userId )
  {
    // Values in order: bean version 0, the session start time expression for create and update
    // time, then userId for create and update user; userId must be non-null.
    sb.append( "0, " );

    String timestampSQL = getDatabase().getDBSupport().getSessionStartTimeExprSQL();
    sb.append( timestampSQL ).append( ", " );
    sb.append( timestampSQL ).append( ", " );
    long userIdValue = userId.getValue();
    sb.append( userIdValue ).append( ", " );
    sb.append( userIdValue );
  }

  /**
   * Append the non-id editable and retirable values used in a typical version.
   */
  public static void appendNonIDEditableRetireableValues( StringBuffer sb, Key userId ) {
    sb.append( "0, " );

    String timestampSQL = getDatabase().getDBSupport().getSessionStartTimeExprSQL();
    sb.append( timestampSQL ).append( ", " );
    sb.append( timestampSQL ).append( ", " );
    // Retired is written as 0, between the timestamps and the user IDs.
    sb.append( "0, " );
    long userIdValue = userId.getValue();
    sb.append( userIdValue ).append( ", " );
    sb.append( userIdValue );
  }

  public static String getQualifiedName( String exposedName, IEntityPropertyInfo columnName )
  {
    return exposedName + "." + DBColumnMetadata.getColumn( columnName ).getColumnName();
  }

  public static Key getSystemUserId() {
    // Resolves the user whose credential name is "sys" through the user finder.
    return PLDependencies.getUserFinder().findIDByCredentialName( "sys" );
  }

  public static Long getIDForOldTypeKey( String tableName, String code ) {
    // The code is quoted by SQLUtil.getSQLStringValue, but tableName is inserted as given.
    String query = "SELECT ID FROM " + tableName + " WHERE TYPECODE = " + SQLUtil.getSQLStringValue( code );
    return DatabaseDependencies.getDatabaseAccessor().selectLong( query );
  }


  /*------------------------------------------------------------ PRIVATE METHODS */

  private static Database getDatabase()
  {
    return DatabaseDependencies.getDatabase();
  }
}
