/*
 * Selects compiled display keys meant for Ext JS by testing each key's text for the prefix
 * "ExtJS.".
 */
package com.elnovio.pl.web.render.ext.predicate;

import com.google.common.base.Predicate;
import com.elnovio.pl.system.locale.CompiledDisplayKey;

public class ExtJsDisplayKeyPredicate implements Predicate<CompiledDisplayKey> {
  public static final String EXTJS_PREFIX = "ExtJS.";

  /**
   * For example, "ExtJS.Grid.Empty" passes, while "Extjs.Grid.Empty" fails.
   */
  @Override
  public boolean apply(CompiledDisplayKey displayKey) {
    return displayKey.getKey().startsWith(EXTJS_PREFIX);
  }

}
