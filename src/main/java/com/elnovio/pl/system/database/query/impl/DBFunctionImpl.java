/*
 * Wraps an SQLFunction, optionally tied to a column reference, as a DBFunction. Name, feature type
 * and owning entity all come from the function, and the column data used in a restriction depends
 * on whether a column reference is present. Cast sets the function's value data type from a Java
 * type and returns the same object, so calls can be chained.
 */
package com.elnovio.pl.system.database.query.impl;

import com.elnovio.commons.system.database.SQLFunction;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.impl.DBColumnData;
import com.elnovio.pl.system.database.impl.DBRestriction;
import com.elnovio.pl.system.database.impl.SQLFunctionColumn;
import com.elnovio.pl.system.database.query2.impl.ColumnRefInternal;

import gw.api.database.DBFunction;
import gw.datatype.IDataType;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.JavaTypes;

public class DBFunctionImpl extends DBFunction
{
  private SQLFunction _sqlFunction;
  private ColumnRefInternal _columnRef;

  public DBFunctionImpl(SQLFunction sqlFunction, ColumnRefInternal columnRef)
  {
    _sqlFunction = sqlFunction;
    _columnRef = columnRef;
  }

  public SQLFunction getSQLFunction()
  {
    return _sqlFunction;
  }

  public ColumnRefInternal getColumnRef()
  {
    return _columnRef;
  }

  public DBColumnData getDBColumn(DBRestriction dbRestriction)
  {
    // With a column reference, the column data is built against that reference's query table
    // object; without one, the restriction creates the column data itself.
    if (_columnRef != null)
    {
      return new SQLFunctionColumn(_sqlFunction, _columnRef.getQueryRef().getTableObject());
    }
    else
    {
      return dbRestriction.makeColumnData(_sqlFunction);
    }
  }

  public IType getFeatureType()
  {
    return _sqlFunction.getFeatureType();
  }

  public IEntityType getOwnersType_Entity()
  {
    return _sqlFunction.getOwnersType_Entity();
  }

  public String getName()
  {
    return _sqlFunction.getName();
  }

  public DBFunction Cast ( IType typeAs)
  {
    IDataType type  = null;
    // Double, float and BigDecimal map to unlimited decimal, int and short map to integer, long
    // maps to longint, and String maps to mediumtext; for example, Cast(Boolean) matches none of
    // these.
    if(((Object)typeAs).equals(JavaTypes.DOUBLE()) || ((Object)typeAs).equals(JavaTypes.pDOUBLE()) || ((Object)typeAs).equals(JavaTypes.BIG_DECIMAL()) || ((Object)typeAs).equals(JavaTypes.FLOAT()) || ((Object)typeAs).equals(JavaTypes.pFLOAT()))
      type = PLDataTypes.unlimiteddecimal();
    else if(((Object)typeAs).equals(JavaTypes.INTEGER()) || ((Object)typeAs).equals(JavaTypes.pINT()) || ((Object)typeAs).equals(JavaTypes.SHORT()) || ((Object)typeAs).equals(JavaTypes.pSHORT()))
      type = PLDataTypes.integer();
    else if(((Object)typeAs).equals(JavaTypes.LONG()) || ((Object)typeAs).equals(JavaTypes.pLONG()))
      type = PLDataTypes.longint();
    else if (((Object)typeAs).equals(JavaTypes.STRING()))
      type = PLDataTypes.mediumtext();

    // A type that matches nothing leaves the function's data type as it was.
    if (type != null)
      _sqlFunction.setDataTypeForValue(type);
    return this;
  }
}
