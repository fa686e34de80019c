package gw.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Collections;

import org.junit.Test;

/**
 * The symbols a document template is given answer under both capitalizations of their first
 * letter, and removing a symbol removes its variant with it.
 */
public class GosuCaseInsensitiveBackwardsCompatibleSymbolProviderTest {

  @Test
  public void symbolAnswersUnderBothCapitalizationsUntilRemoved() {
    Object claim = "CLM-0001";
    GosuCaseInsensitiveBackwardsCompatibleSymbolProvider provider =
        new GosuCaseInsensitiveBackwardsCompatibleSymbolProvider(Collections.<String, Object>singletonMap("claim", claim));

    assertSame(claim, provider.getSymbol("claim").getValue());
    assertSame(claim, provider.getSymbol("Claim").getValue());
    assertEquals(String.class.getName(), provider.getSymbol("Claim").getType().getName());

    provider.removeSymbol("Claim");
    assertNull(provider.getSymbol("claim"));
    assertNull(provider.getSymbol("Claim"));
  }

  @Test
  public void existingVariantIsNotReplaced() {
    GosuCaseInsensitiveBackwardsCompatibleSymbolProvider provider = new GosuCaseInsensitiveBackwardsCompatibleSymbolProvider();
    provider.addSymbol("Policy", "own");
    provider.addSymbol("policy", "other");

    assertEquals("own", provider.getSymbol("Policy").getValue());
    assertEquals("other", provider.getSymbol("policy").getValue());
    // "policy" was added on its own, so removing "Policy" keeps it.
    provider.removeSymbol("Policy");
    assertEquals("other", provider.getSymbol("policy").getValue());
  }
}
