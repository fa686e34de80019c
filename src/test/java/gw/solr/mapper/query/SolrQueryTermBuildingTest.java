/*
 * Checks that DefaultTagHandler reads the "-e" tag off a search value as an Exact match, and how
 * two encoders turn the remaining value into a query term.
 */
package gw.solr.mapper.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import gw.solr.request.SolrQueryTerm;
import gw.xsd.config.solr_search_config.enums.MatchType;

import org.junit.Test;

/**
 * A search value is read for its match tag and encoded into the term of a Solr query.
 */
public class SolrQueryTermBuildingTest {

  @Test
  public void taggedValueBecomesEncodedQueryTerm() {
    ISolrQueryTagHandler.SearchTag tag = new DefaultTagHandler().checkTags("O'Brien & Co!-e");

    assertEquals(MatchType.Exact, tag.getMatch());
    String value = (String) tag.getSearchValue();
    // The tag is gone from the value; DefaultEncoder escapes & and ! with a backslash and keeps
    // the apostrophe.
    assertEquals("O'Brien \\& Co\\!", new SolrQueryTerm(new DefaultEncoder().encode(value)).toString());
    // PhraseEncoder joins the words with + and drops the apostrophe, ampersand and !.
    assertEquals("O+Brien+Co", new SolrQueryTerm(new PhraseEncoder().encode(value)).toString());
  }

  @Test
  public void untaggedOrTagOnlyValueHasNoTag() {
    assertNull(new DefaultTagHandler().checkTags("smith"));
    // A tag with no value before it gets null, like a value with no tag.
    assertNull(new DefaultTagHandler().checkTags("-e"));
  }
}
