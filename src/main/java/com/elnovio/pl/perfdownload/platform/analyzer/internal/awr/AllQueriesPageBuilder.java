/*
 * Builds a single HTML page holding one wide table whose rows come from the SqlStats returned by
 * the analyzer. build() defines each column as an operation that turns a SqlStat into a cell. It
 * then attaches the analyzer's statement list as the table data, builds the table, adds it to the
 * page as a panel and builds the page. Total columns either show a display string prepared by
 * SqlStat or pass a microsecond total through a seconds conversion. Each paired average column
 * goes through a small overload that fixes the divisor and scale, then reaches one shared
 * four-argument division method. The analyzer reference is the only state, and besides the
 * statement list it also supplies the SQL text shown in the last column.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.awr;

import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlLinkBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPage;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPageBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPrintableChunk;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlSimpleTableColumnOperationBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableColumnBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableColumnOperation;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Builds the "All queries" page: one table with one row per SqlStat from the AWR data. Each row
 * shows totals, per-execution averages and the SQL text. Time totals are shown in seconds and time
 * averages in milliseconds. Count and byte averages keep two decimals.
 */
class AllQueriesPageBuilder implements AWRInfoPageBuilder {

  /**
   * Data is read when build() runs, not at construction, so each build reflects whatever the
   * analyzer holds at that moment.
   */
  private final OracleAWRDataAnalyzer _awrData;

  /**
   * Takes the analyzer whose SqlStats and SQL texts fill the table. The reference is stored
   * without a null check, so a null analyzer is only noticed when build() calls getSqlStats() on
   * it and a NullPointerException is thrown.
   */
  public AllQueriesPageBuilder(OracleAWRDataAnalyzer awrData) {
    // Every build() call on this builder reads through this one analyzer reference, and nothing
    // from the analyzer is copied or cached at construction time.
    _awrData = awrData;
  }

  /**
   * Every cell is derived from a SqlStat. A null raw value, or a statement with zero executions,
   * gives an empty cell in the computed columns instead of failing the whole page.
   */
  @Override
  public HtmlPage build() {
    // The page builder is created first but receives the table only after all columns and the data
    // are set on the table builder. The page name and the table name are two separate string
    // literals that happen to match, so renaming one leaves the other unchanged.
    HtmlPageBuilder pageBuilder = new HtmlPageBuilder().withPageName("All queries");
    // Columns appear in the order they are added. The SQLID link is added first, and
    // withFixFirstColumn(true) refers to that leading column, so a new column must not be inserted
    // ahead of it. Sorting on load is off, so rows keep the order returned by getSqlStats().
    HtmlTableBuilder<SqlStat> tableBuilder = new HtmlTableBuilder<SqlStat>()
            .withName("All queries")
            .withTitle(true)
            .withSortOnLoad(false)
            .withFixFirstColumn(true)
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("SQLID")
                            .withTooltip("Click on SQLID to get details of the query")
                            .withOperation(
                                    new HtmlTableColumnOperation<SqlStat>() {
                                      // This column needs a full operation rather than the simple
                                      // string builder because the cell is an HTML link chunk, not
                                      // plain text.
                                      @Override
                                      public HtmlPrintableChunk getColumnValue(SqlStat sqlStat) {
                                        // The link text is the SQL id and the target is the
                                        // statement's detail page, so both must exist on the
                                        // SqlStat for the link to be usable.
                                        return new HtmlLinkBuilder()
                                                .withLinkText(sqlStat.getSqlId())
                                                .withLinkPage(sqlStat.getQueryDetailPage())
                                                .build();
                                      }
                                      // SQLID cells are never highlighted, whatever the row's
                                      // values.
                                      @Override
                                      public boolean shouldHighlight(SqlStat sqlStat) {
                                        // The constant false means no SqlStat field is read here.
                                        // The answer does not depend on any value in the row, null
                                        // values included.
                                        return false;
                                      }
                                      // No per-cell tooltip is supplied; the column-level tooltip
                                      // set above is the only hint on this column.
                                      @Override
                                      public String getColumnTooltip(SqlStat sqlStat) {
                                        // The SqlStat argument is ignored, so the result is the
                                        // same null for every row and no row-specific hint can
                                        // appear in this column.
                                        return null;
                                      }
                                    })
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Plan Hash Value")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // Plan Hash Value is returned exactly as the String
                                                      // that SqlStat supplies, with no numeric parsing or
                                                      // conversion, so any formatting or blank value comes
                                                      // from SqlStat.
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        // There is no null check here. Whatever
                                                        // getPlanHashValue() returns, null included, is
                                                        // handed unchanged to the simple operation builder.
                                                        return sqlStat.getPlanHashValue();
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Parsing Action")
                            .withTooltip("Active action when the query was first compiled")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // The parsing action is shown as given. No
                                                      // conversion, rounding or average applies to this
                                                      // text field, and the column-level tooltip is its
                                                      // only added context.
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        // Like the other pass-through columns, a null from
                                                        // getParsingAction() reaches the table unchanged
                                                        // rather than being turned into an empty string
                                                        // here.
                                                        return sqlStat.getParsingAction();
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Num Execs")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // The execution count behind this cell governs every
                                                      // average column in the row. When getNumExecutions()
                                                      // is zero, all sixteen average cells are blank while
                                                      // the total cells still show their values.
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        // The display string comes from the SqlStat. The raw
                                                        // getNumExecutions() count, not this string, is the
                                                        // divisor in every average column.
                                                        return sqlStat.getNumExecutionsStr();
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Total Elapsed Time (sec)")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // Total elapsed time goes through the seconds
                                                      // conversion. A null total gives a blank cell and a
                                                      // zero total gives "0.000", which lets a reader tell
                                                      // a missing metric from a statement that used no
                                                      // time.
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        // Elapsed time is stored in microseconds and shown
                                                        // in seconds with three decimals, e.g. 1,234,567 µs
                                                        // gives "1.235".
                                                        return convertMicrosecondsValueToSecondsString(sqlStat.getElapsedTimeInMicroseconds());
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Avg Elapsed Time / Exec (ms)")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // The average is computed from the same raw
                                                      // microsecond total as the column before it, not
                                                      // from the rounded seconds string. Rounding in the
                                                      // total cell therefore never carries into the
                                                      // average.
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        // Averages are divided by the execution count of the
                                                        // same row and shown in whole milliseconds.
                                                        // 2,500,000 µs over 4 executions is 625,000 µs,
                                                        // which becomes "625".
                                                        return computeAverageMillisecondsPerExecution(sqlStat.getElapsedTimeInMicroseconds(), sqlStat);
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Total CPU Time (sec)")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // A CPU total of 123,456,789 µs is 123.456789 s and
                                                      // is shown as "123.457" after HALF_UP rounding to
                                                      // three places.
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        // CPU time follows the same microseconds-to-seconds
                                                        // conversion as elapsed time, so the two columns can
                                                        // be compared directly.
                                                        return convertMicrosecondsValueToSecondsString(sqlStat.getCPUTimeInMicroseconds());
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Avg CPU Time / Exec (ms)")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // Average CPU time per execution is rounded to whole
                                                      // milliseconds. For example, 12,345 µs over 10
                                                      // executions is 1,234.5 µs, or 1.2345 ms, which
                                                      // shows as "1".
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        // Passing the whole sqlStat rather than its
                                                        // execution count lets the helper check for zero
                                                        // executions before it divides.
                                                        return computeAverageMillisecondsPerExecution(sqlStat.getCPUTimeInMicroseconds(), sqlStat);
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Total Disk Reads")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // Total disk reads come as a ready-made string from
                                                      // SqlStat. The raw getDiskReads() value is read only
                                                      // by the average column that follows.
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        // getDiskReadsStr() and getDiskReads() are separate
                                                        // getters, so the total cell and the average cell
                                                        // are each taken straight from SqlStat and neither
                                                        // is derived from the other.
                                                        return sqlStat.getDiskReadsStr();
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Avg Disk Reads / Exec")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // Two decimals are always printed because setScale
                                                      // fixes the scale. For example, 9 disk reads over 3
                                                      // executions shows as "3.00", not "3".
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        // Count averages keep two decimals, e.g. 10 disk
                                                        // reads over 3 executions gives "3.33".
                                                        return computeAveragePerExecution(sqlStat.getDiskReads(), sqlStat, 2);
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Total Buffer Gets")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // The buffer gets total is the SqlStat's own string.
                                                      // Nothing here formats, rounds or null-checks it.
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        return sqlStat.getBufferGetsStr();
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Avg Buffer Gets / Exec")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // A buffer gets total of 1,000 over 8 executions
                                                      // gives 125.0, which is printed as "125.00".
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        // Buffer gets are a plain count, so the divisor is 1
                                                        // and only the per-execution split applies.
                                                        return computeAveragePerExecution(sqlStat.getBufferGets(), sqlStat, 2);
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Total Direct Writes")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // Direct writes follow the same pairing as the other
                                                      // counters: a display string from SqlStat for the
                                                      // total, and the raw Long for the average.
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        return sqlStat.getDirectWritesStr();
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Avg Direct Writes / Exec")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // For example, 7 direct writes over 2 executions
                                                      // gives 3.5, printed as "3.50". A total of 0 with a
                                                      // nonzero execution count prints "0.00" rather than
                                                      // a blank.
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        // The scale argument 2 is passed per column, so
                                                        // changing it here affects only the direct writes
                                                        // average.
                                                        return computeAveragePerExecution(sqlStat.getDirectWrites(), sqlStat, 2);
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Total Optimized Physical Reads")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // The optimized physical reads total is passed
                                                      // through from SqlStat unchanged.
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        return sqlStat.getOptimizedPhysicalReadsStr();
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Avg Optimized Physical Reads / Exec")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // Small ratios stay visible with two decimals only
                                                      // down to a point. One optimized read over 3
                                                      // executions is 0.333…, shown as "0.33", while 1
                                                      // over 300 executions rounds to "0.00".
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        return computeAveragePerExecution(sqlStat.getOptimizedPhysicalReads(), sqlStat, 2);
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Total User I/O Wait Time (sec)")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // User I/O wait totals use the seconds conversion.
                                                      // For example, 1,499 µs is 0.001499 s and shows as
                                                      // "0.001".
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        // Each wait-time pair follows one pattern: the total
                                                        // in seconds via the seconds conversion, and the
                                                        // average in milliseconds via the per-execution
                                                        // helper.
                                                        return convertMicrosecondsValueToSecondsString(sqlStat.getUserIOWaitTimeInMicroseconds());
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Avg User I/O Wait Time / Exec (ms)")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // For example, 2,000,000 µs of user I/O wait over 1
                                                      // execution is 2,000 ms and shows as "2000".
                                                      // toPlainString adds no grouping separators.
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        // The same microsecond getter feeds both user I/O
                                                        // cells, so a null value blanks the total and the
                                                        // average together.
                                                        return computeAverageMillisecondsPerExecution(sqlStat.getUserIOWaitTimeInMicroseconds(), sqlStat);
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Total Concurrency Wait Time (sec)")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // A concurrency wait total of zero shows as "0.000",
                                                      // which differs from the blank produced when the
                                                      // Long is null.
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        return convertMicrosecondsValueToSecondsString(sqlStat.getConcurrencyWaitTimeInMicroseconds());
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Avg Concurrency Wait Time / Exec (ms)")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // Averages below half a millisecond round down to
                                                      // "0". For example, 4,999 µs of concurrency wait
                                                      // over 10 executions is 0.4999 ms, so a nonzero wait
                                                      // can display as zero.
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        // Zero executions blanks this cell even when the
                                                        // concurrency wait total beside it is nonzero.
                                                        return computeAverageMillisecondsPerExecution(sqlStat.getConcurrencyWaitTimeInMicroseconds(), sqlStat);
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Total Application Wait Time (sec)")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // An application wait of 999 µs is 0.000999 s and
                                                      // rounds HALF_UP to "0.001", so a small nonzero
                                                      // total in the seconds column can still show a
                                                      // nonzero value.
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        return convertMicrosecondsValueToSecondsString(sqlStat.getApplicationWaitTimeInMicroseconds());
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Avg Application Wait Time / Exec (ms)")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // The application wait average uses the milliseconds
                                                      // helper, which fixes divisor 1000 and zero decimals
                                                      // inside it. All eight time averages therefore share
                                                      // one format.
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        return computeAverageMillisecondsPerExecution(sqlStat.getApplicationWaitTimeInMicroseconds(), sqlStat);
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Total Cluster Wait Time (sec)")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // Three decimals are kept even when the value is
                                                      // whole. For example, 60,000,000 µs of cluster wait
                                                      // shows as "60.000".
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        return convertMicrosecondsValueToSecondsString(sqlStat.getClusterWaitTimeInMicroseconds());
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Avg Cluster Wait Time / Exec (ms)")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // For example, 1,000,000 µs of cluster wait over 3
                                                      // executions is 333,333.33 µs, or 333.33 ms, shown
                                                      // as "333".
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        return computeAverageMillisecondsPerExecution(sqlStat.getClusterWaitTimeInMicroseconds(), sqlStat);
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Total Java Exec Time (sec)")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // The Java execution total follows the same
                                                      // null-to-blank rule as the other time totals.
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        return convertMicrosecondsValueToSecondsString(sqlStat.getJavaExecutionTimeInMicroseconds());
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Avg Java Exec Time / Exec (ms)")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // For example, 750 µs of Java execution over 1
                                                      // execution is 0.75 ms, which rounds up to "1".
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        return computeAverageMillisecondsPerExecution(sqlStat.getJavaExecutionTimeInMicroseconds(), sqlStat);
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Total PL/SQL Exec Time (sec)")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // The PL/SQL execution total uses the same seconds
                                                      // conversion. A total of 2,500,000,000 µs shows as
                                                      // "2500.000".
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        return convertMicrosecondsValueToSecondsString(sqlStat.getPLSQLExecutionTimeInMicroseconds());
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Avg PL/SQL Exec Time / Exec (ms)")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // HALF_UP rounding can carry across digits. For
                                                      // example, 2,499,999 µs of PL/SQL time over 1
                                                      // execution is 2,499.999 ms, shown as "2500".
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        return computeAverageMillisecondsPerExecution(sqlStat.getPLSQLExecutionTimeInMicroseconds(), sqlStat);
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Total Rows Processed")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // The rows processed total comes from SqlStat as
                                                      // text. It is a count, so no seconds conversion
                                                      // applies.
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        return sqlStat.getRowsProcessedStr();
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Avg Rows Processed / Exec")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // For example, 5 rows over 2 executions averages
                                                      // 2.5, printed as "2.50".
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        // getRowsProcessed() supplies the raw Long for the
                                                        // division, while getRowsProcessedStr() in the
                                                        // previous column is used only for display.
                                                        return computeAveragePerExecution(sqlStat.getRowsProcessed(), sqlStat, 2);
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Num Loads Delta")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // Num Loads Delta, Num Loads Total, Num
                                                      // Invalidations and Version Count are shown only as
                                                      // SqlStat strings. None of them has an average
                                                      // column, so the execution count does not affect
                                                      // them.
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        return sqlStat.getNumLoadsDeltaStr();
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Num Loads Total")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // Neither the delta nor the total of loads is used
                                                      // in any computation here. Both are displayed
                                                      // exactly as SqlStat renders them.
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        return sqlStat.getNumLoadsTotalStr();
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Num Invalidations")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // Invalidations are displayed as-is, and a null
                                                      // string from SqlStat is not replaced here.
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        return sqlStat.getNumInvalidationsStr();
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Version Count")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // Version count is the last string-only column
                                                      // before the byte metrics begin.
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        return sqlStat.getVersionCountStr();
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Total Cell Uncompressed Bytes")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // The cell uncompressed bytes total is SqlStat's
                                                      // string, and its raw Long feeds the average column
                                                      // that follows.
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        return sqlStat.getCellUncompressedBytesStr();
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Avg Cell Uncompressed Bytes / Exec")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // Byte averages keep two decimals like counts, and
                                                      // no unit scaling such as kilobytes is applied. For
                                                      // example, 1,048,576 bytes over 4 executions gives
                                                      // "262144.00".
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        return computeAveragePerExecution(sqlStat.getCellUncompressedBytes(), sqlStat, 2);
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Total IO Offload Return Bytes")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // The IO offload return bytes total is passed
                                                      // through without conversion.
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        return sqlStat.getIOOffloadReturnBytesStr();
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Avg IO Offload Return Bytes / Exec")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // Rounding can lift a value. For example, 999 bytes
                                                      // over 1,000 executions is 0.999, shown as "1.00".
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        return computeAveragePerExecution(sqlStat.getIOOffloadReturnBytes(), sqlStat, 2);
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Total IO Interconnect Bytes")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // The IO interconnect bytes total is the last
                                                      // numeric total in the table.
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        return sqlStat.getIOInterconnectBytesStr();
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("Avg IO Interconnect Bytes / Exec")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // For example, 0 interconnect bytes over 5
                                                      // executions gives "0.00". Only a null total or zero
                                                      // executions leaves the cell blank.
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        return computeAveragePerExecution(sqlStat.getIOInterconnectBytes(), sqlStat, 2);
                                                      }
                                                    })
                                            .build())
                            .build())
            .addColumn(
                    new HtmlTableColumnBuilder<SqlStat>()
                            .withLabel("SQL")
                            .withOperation(
                                    new HtmlSimpleTableColumnOperationBuilder<SqlStat>()
                                            .withOperation(
                                                    new HtmlSimpleTableColumnOperationBuilder.Operation<SqlStat>() {
                                                      // This is the last column, after all the metric
                                                      // columns. The SqlStat supplies only the lookup key,
                                                      // so the cell shows whatever getSqlText returns for
                                                      // that id.
                                                      @Override
                                                      public String getValue(SqlStat sqlStat) {
                                                        // The text is looked up from the analyzer by SQL id
                                                        // once per row, not taken from the SqlStat itself.
                                                        return _awrData.getSqlText(sqlStat.getSqlId());
                                                      }
                                                    })
                                            .build())
                            .build())
            .withData(_awrData.getSqlStats());
    // The table is the page's only panel.
    pageBuilder.withPanel(tableBuilder.build());
    // The page is built after the panel is attached, so the returned HtmlPage holds the finished
    // table. Every call to build() creates new page and table builders, so nothing is reused
    // between calls.
    return pageBuilder.build();
  }

  /**
   * Converts a microsecond total to seconds rounded to three places. A null input gives "", so a
   * missing metric shows as a blank cell rather than "0.000".
   */
  private static String convertMicrosecondsValueToSecondsString(Long timeInMicroseconds) {
    // Only null is special-cased here. A zero total still goes through the conversion and prints
    // "0.000".
    if (timeInMicroseconds == null) {
      // An empty string is returned rather than null, so the time total cells receive a String
      // value even when the metric is absent.
      return "";
    }
    // Dividing by 1000000 as a double gives seconds, e.g. 1,500,000 µs gives 1.5, which becomes
    // "1.500". toPlainString keeps small and large values out of exponent notation. Values beyond
    // about 9.0e15 µs lose precision in the double conversion before rounding.
    return new BigDecimal(timeInMicroseconds.doubleValue() / 1000000).setScale(3, RoundingMode.HALF_UP).toPlainString();
  }

  // Values are in microseconds; dividing by 1000 gives milliseconds per execution.
  private static String computeAverageMillisecondsPerExecution(Long value, SqlStat sqlStat) {
    // Whole milliseconds with HALF_UP rounding. 1,500 µs over 1 execution is 1.5 ms, which shows
    // as "2". An average under 0.5 ms shows as "0".
    return computeAveragePerExecution(value, sqlStat, 1000, 0);
  }

  /**
   * The value is a plain count or byte total, so the divisor is 1 and only the per-execution split
   * and the requested decimals apply.
   */
  private static String computeAveragePerExecution(Long value, SqlStat sqlStat, int numDigitsToRightOfDecimal) {
    // A divisor of 1 leaves the quotient unchanged. For example, 10 over 3 executions stays 3.333…
    // and is then rounded to "3.33" at two decimals.
    return computeAveragePerExecution(value, sqlStat, 1, numDigitsToRightOfDecimal);
  }

  /**
   * The value is divided first by the execution count, then by the divisor, and then rounded
   * HALF_UP to the given number of decimals. For example, value 3,000,000, 2 executions, divisor
   * 1000 and 0 decimals give 1,500,000 / 1000 = 1500, shown as "1500".
   */
  private static String computeAveragePerExecution(Long value, SqlStat sqlStat, int divisor, int numDigitsToRightOfDecimal) {
    // Both checks must come before the division. A zero execution count would make the double
    // division infinite or NaN, and new BigDecimal(double) throws NumberFormatException for those,
    // which would abort the whole page build.
    if (value == null || sqlStat.getNumExecutions() == 0) {
      // The null case and the zero-execution case produce the same blank, so a blank average cell
      // does not show which one occurred. The total cell beside it shows whether the value itself
      // was missing.
      return "";
    }
    // new BigDecimal(double) keeps the exact binary value of the quotient, so a result that looks
    // like an exact half may round either way at the chosen scale. toPlainString keeps the output
    // free of exponent notation.
    return new BigDecimal((value.doubleValue() / sqlStat.getNumExecutions()) / divisor).setScale(numDigitsToRightOfDecimal, RoundingMode.HALF_UP).toPlainString();
  }
}
