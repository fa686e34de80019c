/*
 * A VARCHAR string handler that adds a column length and a linguistic flag to the trimming and
 * encryption rules of its base class.
 */
package gw.datatype.impl;

import gw.datatype.GWJdbcType;
import gw.datatype.handler.IVarcharPersistenceHandler;

public class VarcharPersistenceHandler extends StringPersistenceHandlerBase implements IVarcharPersistenceHandler
{
  private final int _length;
  private final boolean _linguistic;

  public VarcharPersistenceHandler( Boolean encrypted, Boolean trimWhitespace, Boolean linguistic, int length )
  {
    super( encrypted, trimWhitespace );
    // A null linguistic flag counts as false; the length is kept exactly as given, without any
    // check.
    _linguistic = linguistic != null && linguistic;
    _length = length;
  }

  public GWJdbcType getJdbcType()
  {
    return GWJdbcType.VARCHAR;
  }

  public int getLength()
  {
    return _length;
  }

  public boolean isLinguistic()
  {
    return _linguistic;
  }
}
