/*
 * Declares a Gosu-published container of Contact search results, with an exportable array getter
 * and setter usable from all script contexts.
 */
package com.elnovio.pl.domain.contact;

import com.elnovio.commons.entity.type.Exportable;
import com.elnovio.pl.domain.contact.gen.ContactSearchResultStubI;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface ContactSearchResult extends ContactSearchResultStubI
{

  @Exportable
  @Scriptable(ScriptabilityModifier.ALL)
  public Contact[] getResults();

  @Exportable
  @Scriptable(ScriptabilityModifier.ALL)
  public void setResults( Contact[] contacts );

  /**
   * Unlike the array accessors, this is scriptable only from rules.
   */
  @Scriptable(ScriptabilityModifier.RULES)
  public void addToResults( Contact contact );

}
