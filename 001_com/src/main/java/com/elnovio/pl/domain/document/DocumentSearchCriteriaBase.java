package com.elnovio.pl.domain.document;

import com.elnovio.pl.domain.document.tl.DocumentSecurityType;
import com.elnovio.pl.system.database.Query;

import gw.api.database.IQueryBeanResult;

import java.util.List;

@gw.lang.PublishInGosu()
public interface DocumentSearchCriteriaBase extends com.elnovio.pl.domain.document.gen.DocumentSearchCriteriaBaseStubI
{

  /**
   * Finds the summary search results matching this criteria's data.
   *
   * @return a Query object.
   */
  public Query findDocuments();

  /**
   * Runs the search for this criteria and returns the results.
   */
  @gw.lang.Scriptable(gw.lang.annotation.ScriptabilityModifier.UI)
  public IQueryBeanResult performSearch();

  /**
   * Hidden from scripts, unlike performSearch, which is exposed to UI code only; the list is built
   * for the current user.
   */
  @gw.lang.Scriptable(gw.lang.annotation.ScriptabilityModifier.HIDDEN)
  public List<DocumentSecurityType> getLegalDocumentSecurityTypesForCurrentUser();

}
