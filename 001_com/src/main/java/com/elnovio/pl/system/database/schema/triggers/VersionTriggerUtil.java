/*
 * Static helpers that supply the standard editable and retireable fields when version triggers
 * build raw SQL or insert maps. They read the database, system clock, user finder and schema table
 * prefix through the dependency accessors.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.commons.entity.Editable;
import com.elnovio.commons.entity.EditableRetireable;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.Keyable;
import com.elnovio.commons.entity.Sourceable;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.SQLUtil;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.Date;
import java.util.Map;

public class VersionTriggerUtil
{
  /**
   * Appends a comma-separated column list starting with ID; no trailing comma follows the last
   * column.
   */
  public static void appendEditableRetireableFields( StringBuffer buf)
  {
    buf.append( EditableRetireable.ID_DYNPROP).append( ", ");
    appendEditableRetireableFieldsExceptForID( buf);
  }

  /**
   * Appends seven columns, PUBLICID to UPDATEUSER. The six values from
   * appendNonIDEditableRetireableValues line up with the columns after PUBLICID.
   */
  public static void appendEditableRetireableFieldsExceptForID( StringBuffer buf)
  {
    buf.append( EditableRetireable.PUBLICID_DYNPROP).append( ", ");
    buf.append( EditableRetireable.BEANVERSION_DYNPROP).append( ", ");
    buf.append( EditableRetireable.CREATETIME_DYNPROP).append( ", ");
    buf.append( EditableRetireable.UPDATETIME_DYNPROP).append( ", ");
    buf.append( EditableRetireable.RETIRED_DYNPROP).append( ", ");
    buf.append( EditableRetireable.CREATEUSER_DYNPROP).append( ", ");
    buf.append( EditableRetireable.UPDATEUSER_DYNPROP);
  }

  /**
   * Keys in the map are property infos resolved for the given type. For key 42 the public ID is
   * the table prefix followed by ":42".
   */
  public static void addEditableRetireableFields( IEntityType type, Map insert, Key keyValue, Key userId)
  {
    insert.put( Keyable.ID_DYNPROP.get( type), keyValue);
    insert.put( Sourceable.PUBLICID_DYNPROP.get( type), generatePublicID( keyValue.getValue()));
    addNonIDEditableRetireableFields( type, insert, userId);
  }

  private static String getPublicIDPrefix()
  {
    return SchemaConstants.getConstants().getTablePrefix();
  }

  private static String generatePublicID( int keyValue)
  {
    return getPublicIDPrefix() + ":" + keyValue;
  }

  /**
   * Bean version, retired flag and both user columns are set only when the map lacks them, so
   * values already present win. Both timestamps are always overwritten with a single clock
   * reading.
   */
  public static void addNonIDEditableRetireableFields( IEntityType type, Map insert, Key userId)
  {
    if ( !insert.containsKey( EditableRetireable.BEANVERSION_DYNPROP.get( type)))
      insert.put( EditableRetireable.BEANVERSION_DYNPROP.get( type), StaticInt.get( 0));

    Date date = PLDependencies.getSystemClock().getDateTime();
    insert.put( Editable.CREATETIME_DYNPROP.get( type), date);
    insert.put( Editable.UPDATETIME_DYNPROP.get( type), date);
    if ( !insert.containsKey( EditableRetireable.RETIRED_DYNPROP.get( type)))
      insert.put( EditableRetireable.RETIRED_DYNPROP.get( type), EditableRetireable.NON_RETIRED);
    if ( !insert.containsKey( EditableRetireable.CREATEUSER_DYNPROP.get( type)))
      insert.put( EditableRetireable.CREATEUSER_DYNPROP.get( type), userId);
    if ( !insert.containsKey( EditableRetireable.UPDATEUSER_DYNPROP.get( type)))
      insert.put( EditableRetireable.UPDATEUSER_DYNPROP.get( type), userId);
  }

  public static void appendNonIDEditableRetireableValues( StringBuffer sb, Key userId)
  {
    // Appends six values: bean version 0, the session start time expression twice, retired 0, and
    // the user ID twice.
    sb.append( "0, ");

    String timestampSQL = getDatabase().getDBSupport().getSessionStartTimeExprSQL();
    sb.append( timestampSQL).append( ", ");
    sb.append( timestampSQL).append( ", ");
    sb.append( "0, ");
    // The user ID is appended as a bare integer, with no quoting.
    int userIdValue = userId.getValue();
    sb.append( userIdValue).append( ", ");
    sb.append( userIdValue);
  }

  /**
   * Prefixes the column's database name with the exposed name, for example "t.ColName".
   */
  public static String getQualifiedName( String exposedName, IEntityPropertyInfo columnName )
  {
    return exposedName + "." + DBColumnMetadata.getColumn( columnName ).getColumnName();
  }

  /**
   * Looks up the key of the user whose credential name is "sys".
   */
  public static Key getSystemUserId()
  {
    Key userId = PLDependencies.getUserFinder().findIDByCredentialName( "sys" );
    return userId;
  }

  /**
   * Returns the id of the row in tableName whose typecode equals code; the code is quoted through
   * SQLUtil.
   */
  public static Integer getIDForOldTypeKey(String tableName, String code )
  {
    StringBuilder query = new StringBuilder()
         .append( "select id from " ).append( tableName )
         .append( " where typecode=" )
         .append( SQLUtil.getSQLStringValue( code ));

    Integer retVal = getDatabase().selectInteger(query.toString());

    return retVal;
  }

  private static Database getDatabase()
  {
    return DatabaseDependencies.getDatabase();
  }

}
