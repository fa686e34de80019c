package com.elnovio.pl.system.database.dbmsinstrumentation;

import gw.datatype.GWJdbcType;

/**
 * Describes one column of an instrumentation report table: its name, value type, header hint,
 * display length and how its cells are rendered. Built with the static type methods, the with...
 * methods and create(), e.g. {@code decimal("Elapsed (sec)").withDisplayLength(10).create()}.
 */
public class DBMSInstrumentationQueryResultColumnMetadata {
  /**
   * Scale used to round decimal values for display.
   */
  private static final int DECIMAL_SCALE = 2;

  private final String _name;
  private final GWJdbcType _clazz;
  private String _hint;
  private int _displayLength;
  private HTMLCellDisplay _htmlCellDisplay;
  private boolean _canBeAggregated;
  private boolean _linkToID;
  private Integer _scale;
  private int _level;
  private boolean _noWrap;

  private DBMSInstrumentationQueryResultColumnMetadata(String name, GWJdbcType clazz) {
    _name = name;
    _clazz = clazz;
  }

  public static DBMSInstrumentationQueryResultColumnMetadata bigint(String name) {
    return new DBMSInstrumentationQueryResultColumnMetadata(name, GWJdbcType.BIGINT);
  }

  public static DBMSInstrumentationQueryResultColumnMetadata bit(String name) {
    return new DBMSInstrumentationQueryResultColumnMetadata(name, GWJdbcType.BIT);
  }

  public static DBMSInstrumentationQueryResultColumnMetadata bool(String name) {
    return new DBMSInstrumentationQueryResultColumnMetadata(name, GWJdbcType.BOOLEAN);
  }

  public static DBMSInstrumentationQueryResultColumnMetadata decimal(String name) {
    return new DBMSInstrumentationQueryResultColumnMetadata(name, GWJdbcType.DECIMAL);
  }

  public static DBMSInstrumentationQueryResultColumnMetadata integer(String name) {
    return new DBMSInstrumentationQueryResultColumnMetadata(name, GWJdbcType.INTEGER);
  }

  public static DBMSInstrumentationQueryResultColumnMetadata timestamp(String name) {
    return new DBMSInstrumentationQueryResultColumnMetadata(name, GWJdbcType.TIMESTAMP);
  }

  public static DBMSInstrumentationQueryResultColumnMetadata varchar(String name) {
    return new DBMSInstrumentationQueryResultColumnMetadata(name, GWJdbcType.VARCHAR);
  }

  /**
   * Text shown as the header's tooltip.
   */
  public DBMSInstrumentationQueryResultColumnMetadata withHint(String hint) {
    _hint = hint;
    return this;
  }

  /**
   * Width of the column in characters; the cells of such a column may wrap.
   */
  public DBMSInstrumentationQueryResultColumnMetadata withDisplayLength(int displayLength) {
    _displayLength = displayLength;
    return this;
  }

  public DBMSInstrumentationQueryResultColumnMetadata withHTMLCellDisplay(HTMLCellDisplay htmlCellDisplay) {
    _htmlCellDisplay = htmlCellDisplay;
    return this;
  }

  public DBMSInstrumentationQueryResultColumnMetadata withScale(int scale) {
    _scale = scale;
    return this;
  }

  public DBMSInstrumentationQueryResultColumnMetadata canBeAggregated() {
    _canBeAggregated = true;
    return this;
  }

  public DBMSInstrumentationQueryResultColumnMetadata linkToID() {
    _linkToID = true;
    return this;
  }

  /**
   * Marks a column of second rank, shown after the main columns.
   */
  public DBMSInstrumentationQueryResultColumnMetadata secondary() {
    _level = 1;
    return this;
  }

  public DBMSInstrumentationQueryResultColumnMetadata tertiary() {
    _level = 2;
    return this;
  }

  /**
   * Keeps the cells of the column on one line, whatever its display length.
   */
  public DBMSInstrumentationQueryResultColumnMetadata noWrap() {
    _noWrap = true;
    return this;
  }

  public DBMSInstrumentationQueryResultColumnMetadata create() {
    return this;
  }

  public String getName() {
    return _name;
  }

  public GWJdbcType getClazz() {
    return _clazz;
  }

  public int getScale() {
    if (_scale != null) {
      return _scale;
    }
    return _clazz == GWJdbcType.DECIMAL ? DECIMAL_SCALE : 0;
  }

  public HTMLCellDisplay getHtmlCellDisplay() {
    return _htmlCellDisplay;
  }

  public boolean isWrappable() {
    return _displayLength > 0 && !_noWrap;
  }

  public String getHeaderHTML() {
    return getHeaderHTML(isWrappable(), _name);
  }

  /**
   * The header cell for this column under the given text; a column with a display length is
   * given that width, a non-wrappable header keeps to one line.
   */
  public String getHeaderHTML(boolean wrappable, String columnName) {
    StringBuilder sb = new StringBuilder("<th");
    if (_hint != null) {
      sb.append(" title=\"").append(_hint).append("\"");
    }
    if (!wrappable) {
      sb.append(" style=\"white-space:nowrap;\"");
    } else if (_displayLength > 0) {
      sb.append(" style=\"min-width:").append(_displayLength).append("ch;\"");
    }
    return sb.append(">").append(columnName).append("</th>").toString();
  }
}
