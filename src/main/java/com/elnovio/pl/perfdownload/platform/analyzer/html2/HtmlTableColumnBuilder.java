/*
 * Builds one node of the column tree: a header when sub-columns were added, or a leaf when an
 * operation was set. The two are exclusive: addSubColumn and withOperation each refuse the other,
 * whichever is called first. Sortable and searchable default to true, the sort type to null and
 * the initial sort to none.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder for a column of HtmlTable.
 */
public class HtmlTableColumnBuilder<T>
{
  private static final boolean DEFAULT_SORTABLE = true;
  private static final boolean DEFAULT_SEARCHABLE = true;

  /**
   * Direction a leaf is sorted in when the table sorts on load; HtmlTable writes desc for desc,
   * asc otherwise, and skips none.
   */
  public static enum InitialSortType
  {
    none,
    asc,
    desc
  }

  private String _label;
  private String _tooltip;
  private List<HtmlTable.Column<T>> _subColumns;
  private boolean _sortable = DEFAULT_SORTABLE;
  private HtmlTableColumnSortType _sortType;
  private boolean _searchable = DEFAULT_SEARCHABLE;
  private HtmlTableColumnOperation<T> _operation;
  private InitialSortType _initialSortType = InitialSortType.none;

  public HtmlTableColumnBuilder<T> withLabel(String label)
  {
    HtmlChunkUtil.validateAttributeIsNull(_label, "Column label");
    _label = label;
    return this;
  }

  public HtmlTableColumnBuilder<T> addSubColumn(HtmlTable.Column<T> column)
  {
    if (_operation != null)
      throw new IllegalStateException("Cannot specify sub columns for a leaf column");

    // The list is created only when the first sub-column is added, so a non-null list is what
    // marks this builder as a header.
    if (_subColumns == null)
      _subColumns = new ArrayList<HtmlTable.Column<T>>();

    _subColumns.add(column);
    return this;
  }

  public HtmlTableColumnBuilder<T> withTooltip(String tooltip)
  {
    HtmlChunkUtil.validateAttributeIsNull(_tooltip, "Column header tooltip");
    _tooltip = tooltip;
    return this;
  }

  public HtmlTableColumnBuilder<T> withSortable (boolean sortable)
  {
    _sortable = sortable;
    return this;
  }

  public HtmlTableColumnBuilder<T> withSortType(HtmlTableColumnSortType sortType)
  {
    _sortType = sortType;
    return this;
  }

  public HtmlTableColumnBuilder<T> withSearchable (boolean searchable)
  {
    _searchable = searchable;
    return this;
  }

  public HtmlTableColumnBuilder<T> withOperation(HtmlTableColumnOperation<T> operation)
  {
    HtmlChunkUtil.validateAttributeIsNull(_operation, "operation");
    if (_subColumns != null)
      throw new IllegalStateException("Can specify operation only on leaf column");
    _operation = operation;
    return this;
  }

  public HtmlTableColumnBuilder<T> withInitialSortType(InitialSortType initialSortType)
  {
    _initialSortType = initialSortType;
    return this;
  }

  public HtmlTable.Column<T> build()
  {
    // At least one of the two must be set, and whichever is set decides the column type.
    if (_subColumns == null && _operation == null)
      throw new IllegalStateException("Please either specify sub-columns or an operation");

    // A header receives only the label, tooltip and sub-columns; sortable, sort type, searchable
    // and initial sort apply only to leaves.
    if (_subColumns != null)
      return new HtmlTable.ColumnHeader<T>(_label, _tooltip, _subColumns);
    else
      return new HtmlTable.LeafColumn<T>(_label, _tooltip, _sortable, _sortType, _searchable, _operation,
        _initialSortType);
  }
}
