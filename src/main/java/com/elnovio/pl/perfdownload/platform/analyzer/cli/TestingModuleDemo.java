/*
 * Builds a demonstration HTML module that exercises panel sets, sortable and highlighted table
 * columns, per-cell tooltips and links to secondary pages. addTestingModule first gets a table
 * builder whose 100 rows come from generateData, which also registers one secondary page per row
 * with the same module builder. It then adds one page per HtmlPanelSetBuilder.Type, each placing
 * the shared table between two text panels. Tuple is the row type; each column's operation reads
 * its fields to produce the cell value, tooltip and highlight decision.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.cli;

import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlAppModule;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlAppModuleBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlLinkBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPage;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPageBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPanelSetBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPrintableChunk;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlSimpleTableColumnOperationBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlStringLiteral;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableColumnBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableColumnOperation;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableColumnSortType;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTextPanelBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Quick builder of a testing module that tests all features of the HTML builder.
 */
public final class TestingModuleDemo {
  static HtmlAppModule addTestingModule() {
    final HtmlAppModuleBuilder moduleBuilder;
    moduleBuilder = new HtmlAppModuleBuilder().withName("Testing");

    // The table builder is created before the page loop because creating it also adds the 100
    // secondary pages that column B links to.
    final HtmlTableBuilder<Tuple> tableBuilder = getTableBuilder(moduleBuilder);

    // Each panel-set type gets one page, so a type named X yields a page titled "Test X". The same
    // table builder is built again for every page.
    for (final HtmlPanelSetBuilder.Type type : HtmlPanelSetBuilder.Type.values()) {
      moduleBuilder.addPage(
          new HtmlPageBuilder().withPageName("Test " + type)
              .withPanel(
                  new HtmlPanelSetBuilder().withType(type)
                      .addPanel(new HtmlTextPanelBuilder().addParagraph("I am first").build())
                      .addPanel(tableBuilder.build())
                      .addPanel(new HtmlTextPanelBuilder().addParagraph("I am last").build())
                      .build()
              )
              .build()
      );
    }
    return moduleBuilder.build();
  }

  private static HtmlTableBuilder<Tuple> getTableBuilder(final HtmlAppModuleBuilder moduleBuilder) {
    final HtmlTableBuilder<Tuple> tableBuilder = new HtmlTableBuilder<Tuple>();

    // Column A uses the simple operation builder: one callback supplies the per-cell tooltip and
    // another the cell text, and sorting is case-sensitive. For row 3 the tooltip reads "This is
    // the value for A (b=d; c=3)".
    final HtmlTableColumnBuilder<Tuple> aColumnBuilder =
        new HtmlTableColumnBuilder()
            .withLabel("A")
            .withTooltip("This is the header 'A'")
            .withSortType(HtmlTableColumnSortType.CaseSensitive)
            .withOperation(
                new HtmlSimpleTableColumnOperationBuilder()
                    .withTooltip(
                        new HtmlSimpleTableColumnOperationBuilder.Operation<Tuple>() {
                          @Override
                          public String getValue(final Tuple tableObject) {
                            return "This is the value for A (b=" + tableObject._b
                                + "; c=" + tableObject._c + ")";
                          }
                        }
                    )
                    .withOperation(
                        new HtmlSimpleTableColumnOperationBuilder.Operation<Tuple>() {
                          @Override
                          public String getValue(final Tuple tableObject) {
                            return tableObject._a;
                          }
                        }
                    )
                    .build()
            );

    final HtmlTableColumnBuilder<Tuple> bColumnBuilder =
        new HtmlTableColumnBuilder()
            .withLabel("B")
            .withTooltip("This is the header 'B'")
            .withOperation(new HtmlTableColumnOperation<Tuple>() {
              @Override
              public HtmlPrintableChunk getColumnValue(final Tuple tableObject) {
                // Each B cell is a link whose text is the row's letter and whose target is the
                // secondary page made for that row in generateData.
                return new HtmlLinkBuilder().withLinkText(getValue(tableObject)).withLinkPage(tableObject._pageLinkedFromB).build();
              }

              @Override
              public boolean shouldHighlight(final Tuple tableObject) {
                // Only letters a to j compare below "k", so only those rows are highlighted. Row 9
                // has "j" and is highlighted; row 10 has "k" and is not.
                return getValue(tableObject).compareTo("k") < 0;
              }

              private String getValue(final Tuple tableObject) {
                return tableObject._b;
              }

              @Override
              public String getColumnTooltip(final Tuple tableObject) {
                return "This is the value for B (a=" + tableObject._a
                    + "; c=" + tableObject._c + ")";
              }
            });

    final HtmlTableColumnBuilder<Tuple> cColumnBuilder =
        new HtmlTableColumnBuilder()
            .withLabel("C")
            .withTooltip("This is the header 'C'")
            .withOperation(new HtmlTableColumnOperation<Tuple>() {
              @Override
              public HtmlPrintableChunk getColumnValue(final Tuple tableObject) {
                return new HtmlStringLiteral(Integer.toString(getValue(tableObject)));
              }

              @Override
              public boolean shouldHighlight(final Tuple tableObject) {
                // c equals the row index, so rows 51 to 99 of the generated data are highlighted.
                return getValue(tableObject) > 50;
              }

              private int getValue(final Tuple tableObject) {
                return tableObject._c;
              }

              @Override
              public String getColumnTooltip(final Tuple tableObject) {
                return "This is the value for C (a=" + tableObject._a
                    + "; b=" + tableObject._b + ")";
              }
            });

    // The footer is enabled and the data is generated at this point. Each call to getTableBuilder
    // therefore adds another 100 secondary pages to the given module builder.
    tableBuilder.withName("table")
        .withFooter(true)
        .addColumn(aColumnBuilder.build())
        .addColumn(bColumnBuilder.build())
        .addColumn(cColumnBuilder.build())
        .withData(generateData(moduleBuilder));
    return tableBuilder;
  }

  /**
   * An immutable row. The anonymous column operations read its private fields directly, which Java
   * allows because they are nested in the same top-level class.
   */
  private static final class Tuple {
    private final String _a;
    private final String _b;
    private final int _c;
    private final HtmlPage _pageLinkedFromB;

    private Tuple(final String a, final String b, final int c, final HtmlPage pageLinkedFromB) {
      _a = a;
      _b = b;
      _c = c;
      _pageLinkedFromB = pageLinkedFromB;
    }
  }

  private static List<Tuple> generateData(final HtmlAppModuleBuilder moduleBuilder) {
    final List<Tuple> tuples = new ArrayList<Tuple>();
    for (int i = 0; i < 100; i++) {
      final String a = "a" + i;
      // Cycles through the 26 lowercase letters: i = 27 gives 27 % 26 = 1, which is 'b'.
      final String b = Character.toString((char) ('a' + (i % 26)));
      final int c = i;
      final HtmlPage page = new HtmlPageBuilder().withPageName("B" + i).withPanel(new HtmlTextPanelBuilder().addParagraph("a=" + a + "; b=" + b + "; c=" + c).build()).build();
      // Each row's page is registered with the module so that the link built for column B has a
      // page to target.
      moduleBuilder.addSecondaryPage(page);
      tuples.add(new Tuple(a, b, c, page));
    }
    return tuples;
  }
}
