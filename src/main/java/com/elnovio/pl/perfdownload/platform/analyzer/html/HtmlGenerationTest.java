package com.elnovio.pl.perfdownload.platform.analyzer.html;

import com.google.gdata.util.common.base.Pair;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import junit.framework.TestCase;

public class HtmlGenerationTest extends TestCase {

  public void testSimpleHtml() throws IOException {
    HtmlPage page = new HtmlPage(getName());

    // getHtmlTextPortion moves the chain from the anchor to the text inside it, so "Top" becomes
    // the anchor's visible label.
    page.addAnchor().withAnchorName("my anchor").getHtmlTextPortion().withStringLiteral("Top");

    page.addBreak();

    // The header is size 3 and wraps a link; the chain again ends in the link's text portion,
    // which holds "link text".
    page.addHeader()
        .withHeaderSize(3)
        .withLink()
        .withLinkURL("linkurl")
        .getHtmlTextPortion()
        .withStringLiteral("link text");

    page.addImage().withImageURL("file:///home/jdoe/Downloads/scratch/admin.png");

    // Only this second image is given alt text.
    page.addImage()
        .withImageURL("file:///home/jdoe/Downloads/scratch/notexists.png")
        .withAltText("alt image");

    page.withNewlineInSource();

    // The nested unordered list with A and B is added between the two text items of the ordered
    // list.
    HtmlOrderedList orderedList = page.addOrderedList();
    orderedList.addText().withStringLiteral("item 1");
    HtmlUnorderedList innerUnorderedList = orderedList.addUnorderedList();
    innerUnorderedList.addText().withStringLiteral("A");
    innerUnorderedList.addText().withStringLiteral("B");
    orderedList.addText().withStringLiteral("item 3");

    // No assertion follows; the page counts as correct if writeAsHtml completes without throwing.
    String html = getPageHtml(page);
    System.out.println("html = \n" + html);
  }

  public void testHtmlWithTable() throws IOException {
    HtmlPage page = new HtmlPage(getName());
    HtmlTable table = page.addTable().withTableName("table 1");
    table.addHeaderCell().withStringLiteral("A");
    // This header cell holds a link rather than a plain literal, reached through addText and then
    // addLink.
    table.addHeaderCell()
        .addText()
        .addLink()
        .withLinkURL("Burl")
        .getHtmlTextPortion()
        .withStringLiteral("B");

    // Each data row gets one cell per header cell, two here.
    HtmlTable.HtmlTableDataRow row1 = table.addDataRow();
    row1.addCell().withStringLiteral("a value 1");
    row1.addCell().withStringLiteral("b value 1");

    HtmlTable.HtmlTableDataRow row2 = table.addDataRow();
    row2.addCell().withStringLiteral("a value 2");
    row2.addCell().withStringLiteral("b value 2");

    String html = getPageHtml(page);
    System.out.println("html = \n" + html);
  }

  public void testHeaderCellAndDataRow() throws IOException {
    HtmlPage page = new HtmlPage(getName());
    HtmlTable table = page.addTable().withTableName("table 2");

    // With no header cells yet, addDataRow is expected to throw IllegalStateException; the empty
    // catch is the passing path.
    try {
      table.addDataRow();
      fail("Should not be able to add data rows before header cells");
    } catch (IllegalStateException e) {
    }

    table.addHeaderCell().withStringLiteral("A");

    HtmlTable.HtmlTableDataRow row = table.addDataRow();

    // Once a data row exists, the header cells are frozen and adding another must throw.
    try {
      table.addHeaderCell();
      fail("Once we start adding rows, we should not be able to add header cells");
    } catch (IllegalStateException e) {
    }

    // The row has zero cells for one header column, so rendering is expected to throw until the
    // missing cell is added below.
    try {
      getTableHtml(table);
      fail("Row is missing a column");
    } catch (IllegalStateException e) {
    }

    row.addCell().withStringLiteral("a value");

    // With one cell for the one header column, the same render now completes.
    getTableHtml(table);
  }

  public void testHtmlWithTableIncludingFirstRowColSpan() throws IOException {
    HtmlPage page = new HtmlPage(getName());
    HtmlTable table = page.addTable().withTableName("table 1");

    // First-row header cells take a column span; 1 + 2 = 3 matches the three header cells added
    // next.
    table.addFirstRowHeaderCell(1).withStringLiteral("Top A");
    table.addFirstRowHeaderCell(2).withStringLiteral("Top B");

    table.addHeaderCell().withStringLiteral("A");
    table.addHeaderCell().withStringLiteral("B1");
    table.addHeaderCell().withStringLiteral("B2");

    HtmlTable.HtmlTableDataRow row1 = table.addDataRow();
    row1.addCell().withStringLiteral("a value 1");
    row1.addCell().withStringLiteral("b1 value 1");
    row1.addCell().withStringLiteral("b2 value 1");

    HtmlTable.HtmlTableDataRow row2 = table.addDataRow();
    row2.addCell().withStringLiteral("a value 2");
    row2.addCell().withStringLiteral("b1 value 2");
    row2.addCell().withStringLiteral("b2 value 2");

    String html = getPageHtml(page);
    System.out.println("html = \n" + html);
  }

  /**
   * Here addDataRow follows only first-row headers and the test expects it not to throw, unlike
   * the empty table in testHeaderCellAndDataRow; rows carry three cells to match spans 1 + 2.
   */
  public void testHtmlWithTableIncludingFirstRowColSpanButNoSecondRow() throws IOException {
    HtmlPage page = new HtmlPage(getName());
    HtmlTable table = page.addTable().withTableName("table 1");

    table.addFirstRowHeaderCell(1).withStringLiteral("Top A");
    table.addFirstRowHeaderCell(2).withStringLiteral("Top B");

    HtmlTable.HtmlTableDataRow row1 = table.addDataRow();
    row1.addCell().withStringLiteral("a value 1");
    row1.addCell().withStringLiteral("b1 value 1");
    row1.addCell().withStringLiteral("b2 value 1");

    HtmlTable.HtmlTableDataRow row2 = table.addDataRow();
    row2.addCell().withStringLiteral("a value 2");
    row2.addCell().withStringLiteral("b1 value 2");
    row2.addCell().withStringLiteral("b2 value 2");

    String html = getPageHtml(page);
    System.out.println("html = \n" + html);
  }

  public void testFirstRowColSpanMustMatchTotalNumCells() throws IOException {
    HtmlPage page = new HtmlPage(getName());
    HtmlTable table = page.addTable().withTableName("table 1");

    // Spans 1 + 2 = 3 but only two header cells follow, so rendering must throw with a message
    // starting "First row headers".
    table.addFirstRowHeaderCell(1).withStringLiteral("Top A");
    table.addFirstRowHeaderCell(2).withStringLiteral("Top B");

    table.addHeaderCell().withStringLiteral("A");
    table.addHeaderCell().withStringLiteral("B1");

    try {
      String html = getPageHtml(page);
      System.out.println("html = \n" + html);
      fail();
    } catch (IllegalStateException e) {
      assertTrue(e.getMessage().startsWith("First row headers"));
    }
  }

  public void testAddHeadersHandlesSpans() throws IOException {
    HtmlPage page = new HtmlPage(getName());
    HtmlTable table = page.addTable().withTableName("table 1");

    // Each addHeaders call takes a first-row label followed by the header cells beneath it, so
    // "A1" spans 3 columns (A2a, A2b, A2c) and "B1" spans 1 (B2), as the assertions below check.
    table.addHeaders("A1", "A2a", "A2b", "A2c");
    table.addHeaders("B1", "B2");
    table.addDataRow();

    List<Pair<HtmlText, Integer>> firstRowHeaders = table.getFirstRowHeaders();

    assertEquals(2, firstRowHeaders.size());

    // The label is read by reaching into the text's _chunks and casting the first chunk to
    // HtmlStringLiteral.
    assertEquals("A1", ((HtmlStringLiteral) firstRowHeaders.get(0).getFirst()._chunks.get(0)).getLiteral());
    assertEquals(3, firstRowHeaders.get(0).getSecond().intValue());

    assertEquals("B1", ((HtmlStringLiteral) firstRowHeaders.get(1).getFirst()._chunks.get(0)).getLiteral());
    assertEquals(1, firstRowHeaders.get(1).getSecond().intValue());

  }

  public void testHtmlWithMenu() throws IOException {
    // A single menu instance is built once and attached to both pages below.
    HtmlNavigationMenu menu = new HtmlNavigationMenu("menu");
    HtmlOrderedList orderedList = menu.addOrderedList();
    orderedList.addText().withStringLiteral("item 1");
    HtmlUnorderedList innerUnorderedList = orderedList.addUnorderedList();
    innerUnorderedList.addText().withStringLiteral("A");
    innerUnorderedList.addText().withStringLiteral("B");
    orderedList.addText().withStringLiteral("item 3");

    HtmlPage page1 = new HtmlPage(getName() + "1");
    page1.addAnchor().withAnchorName("my anchor").getHtmlTextPortion().withStringLiteral("Top 1");
    page1.addBreak();
    page1.addHeader()
        .withHeaderSize(3)
        .withLink()
        .withLinkURL("linkurl")
        .getHtmlTextPortion()
        .withStringLiteral("link text");

    page1.addImage().withImageURL("file:///home/jdoe/Downloads/scratch/admin.png");

    page1.addImage()
        .withImageURL("file:///home/jdoe/Downloads/scratch/notexists.png")
        .withAltText("alt image");

    page1.withNewlineInSource();

    page1.withNavigationMenu(menu);

    String html1 = getPageHtml(page1);
    System.out.println("html = \n" + html1);


    HtmlPage page2 = new HtmlPage(getName() + "2");
    page2.addAnchor().withAnchorName("my anchor").getHtmlTextPortion().withStringLiteral("Top 2");
    page2.addBreak();
    page2.addHeader()
        .withHeaderSize(3)
        .withLink()
        .withLinkURL("linkurl")
        .getHtmlTextPortion()
        .withStringLiteral("link text");

    page2.addImage().withImageURL("file:///home/jdoe/Downloads/scratch/admin.png");

    page2.addImage()
        .withImageURL("file:///home/jdoe/Downloads/scratch/notexists.png")
        .withAltText("alt image");

    page2.withNewlineInSource();

    page2.withNavigationMenu(menu);

    String html2 = getPageHtml(page2);
    System.out.println("html = \n" + html2);
  }

  /**
   * The try-with-resources close flushes the BufferedWriter into the StringWriter; reading sw
   * before the close could miss buffered output.
   */
  private String getPageHtml(HtmlPage page) throws IOException {
    final StringWriter sw = new StringWriter();
    try (BufferedWriter bw = new BufferedWriter(sw)) {
      page.writeAsHtml(bw);
    }

    return sw.toString();
  }

  /**
   * Same flushing pattern as getPageHtml, but renders one table on its own so table errors surface
   * without a page.
   */
  private String getTableHtml(HtmlTable table) throws IOException {
    final StringWriter sw = new StringWriter();
    try (BufferedWriter bw = new BufferedWriter(sw)) {
      table.writeAsHtml(bw);
    }

    return sw.toString();
  }
}
