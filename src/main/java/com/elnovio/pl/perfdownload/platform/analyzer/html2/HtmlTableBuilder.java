/*
 * Collects table settings, columns and row data through chained setters and passes them to the
 * HtmlTable constructor, which does the validation. Options left unset fall back to defaults: a
 * title is shown, with no footer, no sorting on load, no pagination, infinite scrolling on and no
 * fixed first column.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import gw.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Builder for a javascript-enabled html table.  Generates the chunk of html.
 */
public class HtmlTableBuilder<T> implements HtmlPrintableChunkBuilder<HtmlTable<T>>
{
  private static final boolean DEFAULT_INFINITE_SCROLLING = true;
  private static final boolean DEFAULT_FIX_FIRST_COLUMN = false;
  private String _name;
  private boolean _title = true;
  private boolean _footer = false;
  private boolean _sortOnLoad = false;
  private List<Pair<Integer, String>> _pagination;
  /**
   * Boxed so that an unset value can be told apart from false. build substitutes
   * DEFAULT_INFINITE_SCROLLING, so a paginated table needs withInfiniteScrolling(false) or the
   * constructor throws.
   */
  private Boolean _infiniteScrolling;
  private Integer _infiniteScrollingPixels;
  private Boolean _fixFirstColumn;
  private final List<HtmlTable.Column<T>> _columns = new ArrayList<HtmlTable.Column<T>>();
  private Collection<T> _data;
  /**
   * Next index passed to setColumnIndex; it counts only columns added here, not their sub-columns.
   */
  private int _columnIndex = 0;

  public HtmlTableBuilder<T> withName(String name)
  {
    _name = name;
    return this;
  }

  public HtmlTableBuilder<T> withTitle(boolean title)
  {
    _title = title;
    return this;
  }

  public HtmlTableBuilder<T> withFooter(boolean footer)
  {
    _footer = footer;
    return this;
  }

  public HtmlTableBuilder<T> withSortOnLoad(boolean sortOnLoad)
  {
    _sortOnLoad = sortOnLoad;
    return this;
  }

  public HtmlTableBuilder<T> withPagination(List<Pair<Integer, String>> pagination)
  {
    // The value already held is passed to validateAttributeIsNull before being replaced;
    // withInfiniteScrolling, withFixFirstColumn and withData do the same.
    HtmlChunkUtil.validateAttributeIsNull(_pagination, "Pagination");
    _pagination = pagination;
    return this;
  }

  public HtmlTableBuilder<T> withInfiniteScrolling(boolean infiniteScrolling)
  {
    HtmlChunkUtil.validateAttributeIsNull(_infiniteScrolling, "Infinite scrolling");
    _infiniteScrolling = infiniteScrolling;
    return this;
  }

  public HtmlTableBuilder<T> withInfiniteScrollingPixels(int infiniteScrollingPixels)
  {
    _infiniteScrollingPixels = infiniteScrollingPixels;
    return this;
  }

  public HtmlTableBuilder<T> withFixFirstColumn(boolean fixFirstColumn)
  {
    HtmlChunkUtil.validateAttributeIsNull(_fixFirstColumn, "Fix first column");
    _fixFirstColumn = fixFirstColumn;
    return this;
  }

  public HtmlTableBuilder<T> addColumn(HtmlTable.Column<T> column)
  {
    _columns.add(column);
    column.setColumnIndex(_columnIndex++);
    return this;
  }

  public HtmlTableBuilder<T> withData(Collection<T> data)
  {
    HtmlChunkUtil.validateAttributeIsNull(_data, "Data");
    _data = data;
    return this;
  }

  public HtmlTable<T> build()
  {
    // Unset wrapper fields are resolved to their defaults here, while name, columns and data are
    // left for the constructor to check.
    return new HtmlTable<T>(_name, _title, _footer, _sortOnLoad, _pagination,
      _infiniteScrolling == null ? DEFAULT_INFINITE_SCROLLING : _infiniteScrolling,
      _infiniteScrollingPixels,
      _fixFirstColumn == null ? DEFAULT_FIX_FIRST_COLUMN : _fixFirstColumn, _columns, _data);
  }
}
