/*
 * JUnit 3 tests for SQLPrettyishPrinter. Each test builds a printer from a SQL string and a
 * boolean, calls print(), and compares the trimmed result with an expected layout. With the flag
 * false, the expected output is plain text. Clause keywords appear upper-cased on their own lines
 * even when written in lower case, and clause bodies are indented two spaces beneath them. With
 * the flag true, the output is expected to be HTML-escaped. Trimming both sides means leading and
 * trailing whitespace is not part of what the tests require.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.sql;

import junit.framework.TestCase;

public class SQLPrettyishPrinterTest extends TestCase {

    /**
     * The named-test constructor follows the JUnit 3 convention, where the name selects which test
     * method runs.
     */
    public SQLPrettyishPrinterTest(String testName) {
        super(testName);
    }

    public void testPrintDoesNotSplitFunctions() {
        // A bare function call must come back unchanged. The parenthesised argument must not be
        // broken onto new lines.
        final SQLPrettyishPrinter prettyPrinter = new SQLPrettyishPrinter("count(*)", false);
        assertEquals("count(*)".trim(), prettyPrinter.print().trim());
    }

    public void testIndentationOfOrderByWorksCorrectly() {
        // The lower-case "order by" in the input is expected as "ORDER BY" on its own line. The
        // whole column list, including "desc", stays together on one indented line.
        final SQLPrettyishPrinter prettyPrinter = new SQLPrettyishPrinter("SELECT * FROM foo order by c1, c2, c3 desc", false);
        assertEquals(("SELECT \n" +
                "  * \n" +
                "FROM \n" +
                "  foo \n" +
                "ORDER BY \n" +
                "  c1, c2, c3 desc").trim(), prettyPrinter.print().trim());
    }

    public void testIndentationOfGroupByWorksCorrectly() {
        // In the select list, plain columns share a line, while the function call MAX(c4) is moved
        // onto its own indented line.
        final SQLPrettyishPrinter prettyPrinter = new SQLPrettyishPrinter("SELECT c1, c2, c3, MAX(c4) FROM foo group by c1, c2, c3", false);
        assertEquals(("SELECT \n" +
                "  c1, c2, c3, \n" +
                "  MAX(c4) \n" +
                "FROM \n" +
                "  foo \n" +
                "GROUP BY \n" +
                "  c1, c2, c3").trim(), prettyPrinter.print().trim());

    }

    public void testIndentationOfGroupByAndHavingWorksCorrectly() {
        // Unlike the other clauses, HAVING keeps its condition on the same line as the keyword.
        final SQLPrettyishPrinter prettyPrinter = new SQLPrettyishPrinter("SELECT c1, c2, c3, MAX(c4) FROM foo group by c1, c2, c3 having MAX(c4) = 5", false);
        assertEquals(("SELECT \n" +
                "  c1, c2, c3, \n" +
                "  MAX(c4) \n" +
                "FROM \n" +
                "  foo \n" +
                "GROUP BY \n" +
                "  c1, c2, c3 \n" +
                "HAVING MAX(c4) = 5").trim(), prettyPrinter.print().trim());


    }

    public void testIndentationOfGroupByAndOrderByWorksCorrectly() {
        final SQLPrettyishPrinter prettyPrinter = new SQLPrettyishPrinter("SELECT c1, c2, c3, MAX(c4) FROM foo group by c1, c2, c3 order by c1, c2, c3 desc", false);
        assertEquals(("SELECT \n" +
                "  c1, c2, c3, \n" +
                "  MAX(c4) \n" +
                "FROM \n" +
                "  foo \n" +
                "GROUP BY \n" +
                "  c1, c2, c3 \n" +
                "ORDER BY \n" +
                "  c1, c2, c3 desc").trim(), prettyPrinter.print().trim());
    }

    public void testIndentationOfGroupByHavingAndOrderByWorksCorrectly() {
        final SQLPrettyishPrinter prettyPrinter = new SQLPrettyishPrinter("SELECT c1, c2, c3, MAX(c4) FROM foo group by c1, c2, c3 having MAX(c4) = 5 order by c1, c2, c3 desc", false);
        assertEquals(("SELECT \n" +
                "  c1, c2, c3, \n" +
                "  MAX(c4) \n" +
                "FROM \n" +
                "  foo \n" +
                "GROUP BY \n" +
                "  c1, c2, c3 \n" +
                "HAVING MAX(c4) = 5 \n" +
                "ORDER BY \n" +
                "  c1, c2, c3 desc").trim(), prettyPrinter.print().trim());
    }

    public void testIndentationOnToStatmentWorksCorrectly() {
        // Each nested JOIN indents further. The outer JOIN and its matching ON sit at four spaces
        // with the operand at six, while the inner JOIN and ON sit at eight with the operand at
        // ten.
        final SQLPrettyishPrinter prettyPrinter = new SQLPrettyishPrinter("SELECT * FROM foo JOIN foo JOIN ON bar ON bar", false);
        assertEquals(("SELECT \n" +
                "  * \n" +
                "FROM \n" +
                "  foo \n" +
                "    JOIN foo \n" +
                "        JOIN \n" +
                "        ON \n" +
                "          bar \n" +
                "    ON \n" +
                "      bar").trim(), prettyPrinter.print().trim());

    }

    public void testIndentationForUNIONWorksCorrectly() {
        // UNION stays at column zero, and the second SELECT restarts at clause level instead of
        // nesting. The trailing " \n" in the expected text disappears under trim().
        final SQLPrettyishPrinter prettyPrinter = new SQLPrettyishPrinter("SELECT * FROM foo WHERE 1 = 2 UNION select * from bar where 2 = 1", false);
        assertEquals(("SELECT \n" +
                "  * \n" +
                "FROM \n" +
                "  foo \n" +
                "WHERE \n" +
                "  1 = 2 \n" +
                "UNION \n" +
                "SELECT \n" +
                "  * \n" +
                "FROM \n" +
                "  bar \n" +
                "WHERE \n" +
                "  2 = 1 \n").trim(), prettyPrinter.print().trim());
    }

    public void testIndentationForUNIONALLWorksCorrectly() {
        // The lower-case "all" is expected to be upper-cased and joined to its keyword as "UNION
        // ALL" on one line.
        final SQLPrettyishPrinter prettyPrinter = new SQLPrettyishPrinter("SELECT * FROM foo WHERE 1 = 2 UNION all select * from bar where 2 = 1", false);
        assertEquals(("SELECT \n" +
                "  * \n" +
                "FROM \n" +
                "  foo \n" +
                "WHERE \n" +
                "  1 = 2 \n" +
                "UNION ALL \n" +
                "SELECT \n" +
                "  * \n" +
                "FROM \n" +
                "  bar \n" +
                "WHERE \n" +
                "  2 = 1 \n").trim(), prettyPrinter.print().trim());
    }

    public void testIndentationForINTERSECTWorksCorrectly() {
        final SQLPrettyishPrinter prettyPrinter = new SQLPrettyishPrinter("SELECT * FROM foo WHERE 1 = 2 INTERSECT select * from bar where 2 = 1", false);
        assertEquals(("SELECT \n" +
                "  * \n" +
                "FROM \n" +
                "  foo \n" +
                "WHERE \n" +
                "  1 = 2 \n" +
                "INTERSECT \n" +
                "SELECT \n" +
                "  * \n" +
                "FROM \n" +
                "  bar \n" +
                "WHERE \n" +
                "  2 = 1 \n").trim(), prettyPrinter.print().trim());
    }

    public void testHtmlOutputEscapesComparisonOperators() {
        // Setting the flag to true selects HTML output. Here, "<" must become &lt; and the
        // following space a non-breaking &nbsp; entity.
        final SQLPrettyishPrinter prettyPrinter = new SQLPrettyishPrinter("SELECT a FROM foo WHERE a < 5", true);
        // The actual output is passed as the assertion message so a failure shows it. print() is
        // called twice, so it is expected to give the same result on each call.
        assertTrue(prettyPrinter.print(), prettyPrinter.print().contains("&lt;&nbsp;5"));
    }
}
