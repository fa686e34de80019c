/*
 * Provides a fixed pair of instances that tell whether other XML came from AWR or from the V$
 * tables. Each instance carries a display description and the suffix and extension used for
 * default file names. The private constructor means these two constants are the only instances.
 * Equality and hashing depend on the file name suffix alone.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

public class OtherXMLType
{
  private static final String OTHER_XML_FROM_AWR_DESC = "Other xml from AWR";
  private static final String OTHER_XML_FROM_V$_DESC = "Other xml from V$ tables";

  public static final OtherXMLType OTHER_XML_AWR = new OtherXMLType( OTHER_XML_FROM_AWR_DESC,
                                                                                            false,
                                                                                            true,
                                                                                            "AWROtherXML",
                                                                                            "xml" );

  public static final OtherXMLType OTHER_XML_V$ = new OtherXMLType( OTHER_XML_FROM_V$_DESC,
                                                                                           true,
                                                                                           false,
                                                                                           "V$OtherXML",
                                                                                           "xml" );

  private String _description;
  private boolean _fromV$Tables;
  private boolean _fromAWR;

  // used for generating default file names for saving files
  private String _fileNameSuffix;
  private String _fileNameExtension;

  /**
   * Private, so that OTHER_XML_AWR and OTHER_XML_V$ stay the only values; each sets exactly one of
   * the two source flags.
   */
  private OtherXMLType( String description, boolean fromV$Tables, boolean fromAWR, String fileNameSuffix, String fileNameExtension )
  {
    _description = description;
    _fromV$Tables = fromV$Tables;
    _fromAWR = fromAWR;
    _fileNameSuffix = fileNameSuffix;
    _fileNameExtension = fileNameExtension;
  }

  public String getDescription()
  {
    return _description;
  }

  public boolean isFromV$Tables()
  {
    return _fromV$Tables;
  }

  public boolean isFromAWR()
  {
    return _fromAWR;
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
    // Returns the description, so an instance shows as readable text wherever it is displayed.
    return _description;
  }

  @Override
  public int hashCode()
  {
    // Hashes the suffix alone to agree with equals; both constants have distinct suffixes, so they
    // never compare equal.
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

    OtherXMLType other = (OtherXMLType) obj;

    return _fileNameSuffix.equals( other.getFileNameSuffix() );
  }

}
