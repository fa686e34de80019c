/*
 * Selects compiled display keys belonging to the document assistant by testing each key's text for
 * a fixed prefix.
 */
package com.elnovio.pl.web.render.ext.predicate;

import com.google.common.base.Predicate;
import com.elnovio.pl.system.locale.CompiledDisplayKey;

public class DocumentAssistantDisplayKeyPredicate implements Predicate<CompiledDisplayKey> {
  public static final String DOCUMENT_ASSISTANT_PREFIX = "Document.Assistant.";

  /**
   * The match is case-sensitive: "Document.Assistant.Title" passes, while
   * "document.assistant.Title" fails.
   */
  @Override
  public boolean apply(CompiledDisplayKey displayKey) {
    return displayKey.getKey ().startsWith (DOCUMENT_ASSISTANT_PREFIX);
  }

}
