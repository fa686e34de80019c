package com.elnovio.pl.system.database.oracleinstrumentation;

/**
 * Where a row source plan with peeked bind values was read from: AWR or the V$ tables. Only the
 * two constants below can exist; equality uses the file name suffix, as in OtherXMLType.
 */
public class RowSourcePlanType
{
  private static final String PEEKED_BINDS_FROM_AWR_DESC = "Query plan with peeked binds from AWR";
  private static final String PEEKED_BINDS_FROM_V$_DESC = "Query plan with peeked binds from V$ tables";

  public static final RowSourcePlanType PEEKED_BINDS_AWR = new RowSourcePlanType( PEEKED_BINDS_FROM_AWR_DESC,
                                                                                 "AWRPeekedBinds",
                                                                                 "txt" );

  public static final RowSourcePlanType PEEKED_BINDS_V$ = new RowSourcePlanType( PEEKED_BINDS_FROM_V$_DESC,
                                                                                "V$PeekedBinds",
                                                                                "txt" );

  private String _description;

  // used for generating default file names for saving files
  private String _fileNameSuffix;
  private String _fileNameExtension;

  private RowSourcePlanType( String description, String fileNameSuffix, String fileNameExtension )
  {
    _description = description;
    _fileNameSuffix = fileNameSuffix;
    _fileNameExtension = fileNameExtension;
  }

  public String getDescription()
  {
    return _description;
  }

  public String getFileNameSuffix()
  {
    return _fileNameSuffix;
  }

  public String getFileNameExtension()
  {
    return _fileNameExtension;
  }

  @Override
  public String toString()
  {
    return _description;
  }

  @Override
  public int hashCode()
  {
    return _fileNameSuffix.hashCode();
  }

  @Override
  public boolean equals( Object obj )
  {
    if ( this == obj )
    {
      return true;
    }
    if ( obj == null || getClass() != obj.getClass() )
    {
      return false;
    }
    return _fileNameSuffix.equals( ((RowSourcePlanType) obj).getFileNameSuffix() );
  }
}
