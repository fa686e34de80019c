/*
 * Checks that a table with nested column groups renders its header and footer rows. The test
 * builds a three-level column tree over eight leaf columns, where only the leaves carry an
 * identity value operation, and builds a table over the strings 1, 2 and 3 from it. It renders the
 * headers and the footers into in-memory writers. The header must list the rows top-down, with
 * each group's colspan equal to the number of leaves beneath it, and the footer must list the same
 * rows bottom-up.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;

import junit.framework.TestCase;

public class HtmlTableTest
  extends TestCase
{
  public void testHeaderAndFooter() throws IOException
  {
    HtmlTableBuilder<String> tableBuilder = new HtmlTableBuilder<>();

    // An identity operation, attached below only to the eight leaf columns b, c, e, f, h, i, k and
    // l; the group columns get none.
    HtmlTableColumnOperation<String> operation = new HtmlSimpleTableColumnOperationBuilder<String>()
      .withOperation( value -> value )
      .build();

    HtmlTableColumnBuilder<String> a = new HtmlTableColumnBuilder<String>().withLabel( "a" );
    HtmlTableColumnBuilder<String> b = new HtmlTableColumnBuilder<String>().withLabel( "b" ).withOperation( operation );
    HtmlTableColumnBuilder<String> c = new HtmlTableColumnBuilder<String>().withLabel( "c" ).withOperation( operation );
    HtmlTableColumnBuilder<String> d = new HtmlTableColumnBuilder<String>().withLabel( "d" );
    HtmlTableColumnBuilder<String> e = new HtmlTableColumnBuilder<String>().withLabel( "e" ).withOperation( operation );
    HtmlTableColumnBuilder<String> f = new HtmlTableColumnBuilder<String>().withLabel( "f" ).withOperation( operation );
    HtmlTableColumnBuilder<String> g = new HtmlTableColumnBuilder<String>().withLabel( "g" );
    HtmlTableColumnBuilder<String> h = new HtmlTableColumnBuilder<String>().withLabel( "h" ).withOperation( operation );
    HtmlTableColumnBuilder<String> i = new HtmlTableColumnBuilder<String>().withLabel( "i" ).withOperation( operation );
    HtmlTableColumnBuilder<String> j = new HtmlTableColumnBuilder<String>().withLabel( "j" );
    HtmlTableColumnBuilder<String> k = new HtmlTableColumnBuilder<String>().withLabel( "k" ).withOperation( operation );
    HtmlTableColumnBuilder<String> l = new HtmlTableColumnBuilder<String>().withLabel( "l" ).withOperation( operation );
    HtmlTableColumnBuilder<String> m = new HtmlTableColumnBuilder<String>().withLabel( "m" );
    HtmlTableColumnBuilder<String> n = new HtmlTableColumnBuilder<String>().withLabel( "n" );

    // Each group gets its sub-columns before it is built, and the lower groups are built before
    // the top groups that contain them: m holds a and d, and n holds g and j.
    a.addSubColumn( b.build() ).addSubColumn( c.build() );
    d.addSubColumn( e.build() ).addSubColumn( f.build() );
    g.addSubColumn( h.build() ).addSubColumn( i.build() );
    j.addSubColumn( k.build() ).addSubColumn( l.build() );
    m.addSubColumn( a.build() ).addSubColumn( d.build() );
    n.addSubColumn( g.build() ).addSubColumn( j.build() );

    // Only the two top-level groups are added to the table; the leaves reach it through them.
    tableBuilder.addColumn( m.build() )
      .addColumn( n.build() );

    HtmlTable<String> table = tableBuilder.withName( getName() )
      .withData( Arrays.asList( "1", "2", "3" ) )
      .build();

    StringWriter headerWriter = new StringWriter();
    // Closing the BufferedWriter flushes its buffer into the StringWriter, so the text is read
    // only after the try block.
    try( BufferedWriter pw = new BufferedWriter( headerWriter ) )
    {
      table.renderColumnHeaders( pw );
    }
    // Rows run from the top groups down: m and n each span four leaves (two groups of two), a, d,
    // g and j span two, and leaf cells have no colspan. Only the thead and tr lines are indented;
    // the th lines start at column zero.
    assertEquals( "  <thead>\n" +
                  "    <tr>\n" +
                  "<th colspan=\"4\">m</th>\n" +
                  "<th colspan=\"4\">n</th>\n" +
                  "</tr>\n" +
                  "    <tr>\n" +
                  "<th colspan=\"2\">a</th>\n" +
                  "<th colspan=\"2\">d</th>\n" +
                  "<th colspan=\"2\">g</th>\n" +
                  "<th colspan=\"2\">j</th>\n" +
                  "</tr>\n" +
                  "    <tr>\n" +
                  "<th>b</th>\n" +
                  "<th>c</th>\n" +
                  "<th>e</th>\n" +
                  "<th>f</th>\n" +
                  "<th>h</th>\n" +
                  "<th>i</th>\n" +
                  "<th>k</th>\n" +
                  "<th>l</th>\n" +
                  "</tr>\n" +
                  "  </thead>\n",
      headerWriter.toString() );

    StringWriter footerWriter = new StringWriter();
    try( BufferedWriter pw = new BufferedWriter( footerWriter ) )
    {
      table.renderColumnFooters( pw );
    }
    // The footer repeats the same rows in reverse order, leaves first and top-level groups last,
    // each with the same colspan as in the header.
    assertEquals( "  <tfoot>\n" +
                  "    <tr>\n" +
                  "<th>b</th>\n" +
                  "<th>c</th>\n" +
                  "<th>e</th>\n" +
                  "<th>f</th>\n" +
                  "<th>h</th>\n" +
                  "<th>i</th>\n" +
                  "<th>k</th>\n" +
                  "<th>l</th>\n" +
                  "</tr>\n" +
                  "    <tr>\n" +
                  "<th colspan=\"2\">a</th>\n" +
                  "<th colspan=\"2\">d</th>\n" +
                  "<th colspan=\"2\">g</th>\n" +
                  "<th colspan=\"2\">j</th>\n" +
                  "</tr>\n" +
                  "    <tr>\n" +
                  "<th colspan=\"4\">m</th>\n" +
                  "<th colspan=\"4\">n</th>\n" +
                  "</tr>\n" +
                  "  </tfoot>\n",
      footerWriter.toString() );
  }
}
