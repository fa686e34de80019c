/*
 * Builds a table column operation from a string-producing operation and an optional tooltip
 * operation. Cell values become escaped string literals and are never highlighted, and the tooltip
 * is null when no tooltip operation was given.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

/**
 * Html Simple Table Column Operation Builder
 */
public class HtmlSimpleTableColumnOperationBuilder<T> {

  private Operation<T> _tooltipOperation;
  private Operation<T> _operation;

  public HtmlSimpleTableColumnOperationBuilder<T> withTooltip(Operation<T> tooltipOperation) {
    this._tooltipOperation = tooltipOperation;
    return this;
  }

  public HtmlSimpleTableColumnOperationBuilder<T> withOperation(Operation<T> operation) {
    this._operation = operation;
    return this;
  }

  public HtmlTableColumnOperation<T> build() {
    if (_operation == null)
      throw new IllegalStateException("Please specify the operation");

    // The anonymous class reads the builder's fields on every call, so changing them on this
    // builder later also changes columns already built.
    return new HtmlTableColumnOperation<T>() {
      public HtmlPrintableChunk getColumnValue(T tableObject) {
        return new HtmlStringLiteral(true, _operation.getValue(tableObject));
      }

      public boolean shouldHighlight(T tableObject) {
        return false;
      }

      public String getColumnTooltip(T tableObject) {
        return _tooltipOperation == null ? null : _tooltipOperation.getValue(tableObject);
      }
    };
  }

  public interface Operation<T> {
    String getValue(T tableObject);
  }

}
