/*
 * Exercises two steps of localization: PropertiesTokensHandler.resolveAllTokens rewrites
 * display-key values in place and reports problems into a list the caller supplies. GWLanguage
 * derives a collation strength from a GWLanguage XML node parsed from text.
 */
package com.elnovio.pl.system.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.schema.i18n.CollationStrength;
import com.elnovio.commons.metadata.schema.i18n.GWLanguageNode;

import gw.xml.ReflectiveXMLNodeFactory;
import gw.xml.XMLNodeFactory;
import gw.xml.parser2.PLXMLParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The server's start loads the display keys of each language and expands the {key} references
 * in their values; {0} to {9} stay as argument placeholders.
 */
public class PropertiesTokensHandlerTest {

  @Test
  public void referenceToAOneLetterKeyIsExpanded() {
    Map<String, DisplayKeyValue> map = new HashMap<String, DisplayKeyValue>();
    map.put("A", new DisplayKeyValue("Account", null));
    // The value mixes a key reference and an argument placeholder, so "{A} {0}" must become
    // "Account {0}", with {0} left alone.
    map.put("Title", new DisplayKeyValue("{A} {0}", null));
    List<String> errors = new ArrayList<String>();

    PropertiesTokensHandler.resolveAllTokens(map, errors);

    assertEquals("Account {0}", map.get("Title").value);
    assertTrue(errors.toString(), errors.isEmpty());
  }

  /**
   * The database's linguistic search accepts only primary or secondary strength.
   */
  @Test
  public void linguisticSearchCollationWithoutStrengthSearchesAtSecondary() {
    // The factory looks up node classes in GWLanguageNode's package, and the "Node" suffix makes
    // the GWLanguage element resolve to GWLanguageNode.
    ReflectiveXMLNodeFactory factory = new ReflectiveXMLNodeFactory(new String[]{GWLanguageNode.class.getPackage().getName()});
    factory.setClassSuffix("Node");
    GWLanguageNode node = (GWLanguageNode) new PLXMLParser<>((XMLNodeFactory) factory).parseString(
        "<GWLanguage xmlns=\"http://elnovio.com/localization\" name=\"English (US)\" code=\"en_US\" typecode=\"en_US\">"
        + "<LinguisticSearchCollation/></GWLanguage>", "localization.xml");

    // The LinguisticSearchCollation element carries no strength attribute, so the value checked is
    // the one used when none is given.
    assertEquals(CollationStrength.secondary, new GWLanguage(node).getLinguisticSearchCollationStrength());
  }
}
