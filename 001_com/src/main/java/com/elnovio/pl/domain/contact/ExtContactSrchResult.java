package com.elnovio.pl.domain.contact;

import com.elnovio.commons.entity.type.Exportable;
import com.elnovio.pl.domain.contact.gen.ExtContactSrchResultStubI;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * The results of an external Address Book search including a list of Contacts whose details are populated from entries
 * in the external Address Book and additional details including the total number of results found
 */
@PublishInGosu
public interface ExtContactSrchResult extends ExtContactSrchResultStubI {
  /**
   * The list of Contacts whose details are populated from entries in the external Address Book
   * @return an array containing the Contacts in the external Address Book that matched the search criteria
   */
  @Exportable
  @Scriptable(ScriptabilityModifier.ALL)
  Contact[] getResults();

  /**
   * Sets the list of Contacts in this external search result.
   * <p/>
   * The data in each of the Contacts is populated from entries in the external Address Book.
   * @param array The Contacts that will be contained in this external search result
   */
  @Exportable
  @Scriptable(ScriptabilityModifier.ALL)
  void setResults( Contact[] array);

  /**
   * Adds a Contact to the external search result.
   * <p/>
   * The data in the Contact must have been populated from an entry in the external Address Book.
   * @param contact The Contact to add to this external search result
   */
  @Scriptable(ScriptabilityModifier.RULES)
  void addToResults( Contact contact);
}
