/*
 * COUNT aggregate whose column type is always integer and whose in-memory result is the number of
 * values.
 */
package com.elnovio.commons.system.database;

import com.elnovio.pl.metadata.datatype.PLDataTypes;

import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;

import java.util.List;

public class CountSQLFunction extends AggregateFunction {

  public CountSQLFunction( IEntityPropertyInfo property )
  {
    super( "COUNT", property );
  }

  public CountSQLFunction( String beanPath ) {
    super( "COUNT" );
    this.addProperty( beanPath );
  }

  public IDataType getDataTypeForColumn() {
    return PLDataTypes.integer();
  }

  /**
   * Takes the list size, so null entries are counted too; the result is an Integer.
   */
  protected Object getAggregateValueFromSortList( List values ) {
    return values.size();
  }
}
