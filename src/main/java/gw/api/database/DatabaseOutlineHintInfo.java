/*
 * Reads the hints of one stored outline from the user_outline_hints view and wraps each row in a
 * read-only value object. getHintsByOutlineName binds the outline name as a VARCHAR parameter,
 * reads rows typed by USER_OUTLINE_HINTS_COLUMN_TYPES, and builds one object per row, in node,
 * stage and join position order.
 */
package gw.api.database;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;
import com.elnovio.pl.system.database.query.ADTValuePair;

import gw.datatype.GWJdbcType;

import java.util.ArrayList;
import java.util.List;

/**
 * One hint of a stored outline, as listed in user_outline_hints.
 */
public class DatabaseOutlineHintInfo
{
  /**
   * Column order here must match USER_OUTLINE_HINTS_COLUMN_TYPES and the read order in the row
   * constructor. The outline name is bound as a parameter.
   */
  private static final String USER_OUTLINE_HINTS_SQL =
    "SELECT Node, Stage, Join_Pos, Hint FROM user_outline_hints WHERE Name = ? ORDER BY Node, Stage, Join_Pos";
  /**
   * The four types pair one to one with the selected columns: three integers, then the hint text.
   */
  private static final GWJdbcType[] USER_OUTLINE_HINTS_COLUMN_TYPES = { GWJdbcType.INTEGER, GWJdbcType.INTEGER,
                                         GWJdbcType.INTEGER, GWJdbcType.VARCHAR };
  private Integer _node;
  private Integer _stage;
  private Integer _joinPos;
  private String _hint;

  public static DatabaseOutlineHintInfo[] getHintsByOutlineName( String outlineName )
  {
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add( new ADTValuePair( GWJdbcType.VARCHAR, outlineName ) );
    List<Object[]> rows = DatabaseDependencies.getDatabaseAccessor().read( USER_OUTLINE_HINTS_COLUMN_TYPES,
      new PreparedSelectByADTValuePairListHandler( USER_OUTLINE_HINTS_SQL, pairs, 100 ) );
    // An outline with no hints gives an empty array, not null.
    DatabaseOutlineHintInfo[] hints = new DatabaseOutlineHintInfo[rows.size()];
    for( int ctr = 0; ctr < hints.length; ctr++ )
    {
      hints[ctr] = new DatabaseOutlineHintInfo( rows.get( ctr ) );
    }
    return hints;
  }

  /**
   * Fields are read in the SELECT's column order. Reordering the SQL alone would put values in the
   * wrong fields or fail the casts.
   */
  private DatabaseOutlineHintInfo( Object[] row )
  {
    int pos = 0;
    _node = (Integer) row[pos++];
    _stage = (Integer) row[pos++];
    _joinPos = (Integer) row[pos++];
    _hint = (String) row[pos];
  }

  public Integer getNode()
  {
    return _node;
  }

  public Integer getStage()
  {
    return _stage;
  }

  public Integer getJoinPos()
  {
    return _joinPos;
  }

  public String getHint()
  {
    return _hint;
  }
}
