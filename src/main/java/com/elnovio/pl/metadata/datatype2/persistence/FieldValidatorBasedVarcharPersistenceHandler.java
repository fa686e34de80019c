package com.elnovio.pl.metadata.datatype2.persistence;

import com.elnovio.pl.metadata.datatype2.fieldvalidator.FieldValidatorInfo;

import gw.datatype.impl.VarcharPersistenceHandler;

/**
 * A varchar column whose length is the one the data type's field validator customization gives.
 */
public class FieldValidatorBasedVarcharPersistenceHandler extends VarcharPersistenceHandler
{
  public FieldValidatorBasedVarcharPersistenceHandler( String dataTypeName, Boolean encrypted, Boolean trimWhitespace, Boolean linguistic )
  {
    super( encrypted, trimWhitespace, linguistic, columnLength( dataTypeName ) );
  }

  /**
   * A varchar column needs a length, so a customization without one is a configuration error.
   */
  private static int columnLength( String dataTypeName )
  {
    Integer length = new FieldValidatorInfo( dataTypeName, null ).getLength();
    if( length == null )
    {
      throw new IllegalStateException( "Data type customization \"" + dataTypeName + "\" gives no length for its varchar column." );
    }
    return length;
  }
}
