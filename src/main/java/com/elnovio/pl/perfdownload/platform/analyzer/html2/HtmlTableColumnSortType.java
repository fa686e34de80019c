package com.elnovio.pl.perfdownload.platform.analyzer.html2;

/**
 * Sort type for a column.
 */
@SuppressWarnings("UnusedDeclaration")
public enum HtmlTableColumnSortType
{
  /**
   * Each value is mapped to a DataTables sType through HtmlCustomSortTypeUtil.
   */
  CaseSensitive,
  NumHtml,
  NumThousandSeparator
}
