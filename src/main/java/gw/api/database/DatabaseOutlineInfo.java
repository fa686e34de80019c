/*
 * getAll runs one fixed query against user_outlines, with a declared JDBC type for each column,
 * and wraps each returned row in an instance whose fields are filled by position. Getters return
 * the stored values; the SQL text is also offered through the pretty printer, and the signature is
 * offered as hex. Hint rows are fetched separately by outline name on the first getHints call and
 * kept on the instance.
 */
package gw.api.database;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.SQLUtil;

import gw.datatype.GWJdbcType;

import java.util.Date;
import java.util.List;

public class DatabaseOutlineInfo
{
  /**
   * Column order here must match USER_OUTLINES_COLUMN_TYPES and the read order in the row
   * constructor.
   */
  private static final String USER_OUTLINES_SQL =
    "SELECT Name, Category, Used, cast(TimeStamp as TimeStamp), Version, SQL_Text, Signature, Compatible, Enabled "+
    "FROM user_outlines";
  /**
   * Nine types for the nine selected columns; Signature is read as VARBINARY, so the constructor
   * can cast it to byte[].
   */
  private static final GWJdbcType[] USER_OUTLINES_COLUMN_TYPES = { GWJdbcType.VARCHAR, GWJdbcType.VARCHAR,
                                         GWJdbcType.VARCHAR, GWJdbcType.TIMESTAMP,
                                         GWJdbcType.VARCHAR, GWJdbcType.VARCHAR,
                                         GWJdbcType.VARBINARY, GWJdbcType.VARCHAR,
                                         GWJdbcType.VARCHAR };
  private String _name;
  private String _category;
  private String _used;
  private Date _timeStamp;
  private String _version;
  private String _sqlText;
  private byte[] _signature;
  private String _compatible;
  private String _enabled;

  private DatabaseOutlineHintInfo[] _hints = null;

  public static DatabaseOutlineInfo[] getAll()
  {
    String sql = USER_OUTLINES_SQL;
    List rows = DatabaseDependencies.getDatabaseAccessor().read( USER_OUTLINES_COLUMN_TYPES, sql );
    // The array is sized to the row count, so an empty view gives an empty array.
    DatabaseOutlineInfo[] outlines = new DatabaseOutlineInfo[rows.size()];
    for( int ctr = 0; ctr < outlines.length; ctr++ )
    {
      // Each row is an Object[] whose values follow the SELECT column order.
      Object[] row = (Object[]) rows.get( ctr );
      outlines[ctr] = new DatabaseOutlineInfo( row );
    }
    return outlines;
  }

  /**
   * Reads fields in the SELECT's column order; reordering either side assigns wrong values or
   * fails the casts.
   */
  private DatabaseOutlineInfo( Object[] row )
  {
    int pos = 0;
    _name = (String) row[pos++];
    _category = (String) row[pos++];
    _used = (String) row[pos++];
    _timeStamp = (Date) row[pos++];
    _version = (String) row[pos++];
    _sqlText = (String) row[pos++];
    _signature = (byte[]) row[pos++];
    _compatible = (String) row[pos++];
    _enabled = (String) row[pos];
  }

  public String getName()
  {
    return _name;
  }

  public String getCategory()
  {
    return _category;
  }

  public String getUsed()
  {
    return _used;
  }

  public Date getTimeStamp()
  {
    return _timeStamp;
  }

  public String getSQLText()
  {
    return _sqlText;
  }

  public String getPrettySQL()
  {
    // The only difference from getPrettySQLAsHTML is the boolean passed to prettyPrintSQL.
    return SQLUtil.prettyPrintSQL( _sqlText, false );
  }

  public String getPrettySQLAsHTML()
  {
    return SQLUtil.prettyPrintSQL( _sqlText, true );
  }

  public String getVersion()
  {
    return _version;
  }

  /**
   * Hex-encodes the signature as two lowercase digits per byte, for example byte -1 gives "ff".
   */
  public String getSignature()
  {
    // Two hex digits per byte, so the capacity is exactly the final length.
    StringBuffer buffer = new StringBuffer( _signature.length * 2 );
    for( byte b: _signature )
    {
      // The high nibble comes first, and masking after the shift drops sign extension; byte 0x0A
      // gives "0a", keeping its leading zero.
      buffer.append( Character.forDigit( (b >> 4) & 0xF, 16 ) );
      buffer.append( Character.forDigit( b & 0xF, 16 ) );
    }
    return buffer.toString();
  }

  public String getCompatible()
  {
    return _compatible;
  }

  public String getEnabled()
  {
    return _enabled;
  }

  /**
   * Hints are looked up by outline name on the first call and kept for later calls.
   */
  public DatabaseOutlineHintInfo[] getHints()
  {
    if( _hints == null )
    {
      // If the lookup returns null, _hints stays null and the next call queries again.
      _hints = DatabaseOutlineHintInfo.getHintsByOutlineName( _name );
    }
    return _hints;
  }
}
