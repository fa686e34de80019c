/*
 * Wraps a note template search criteria bean in a versionable proxy. Its validate method returns
 * true every time, so no combination of search fields is ever rejected before a search runs.
 */
package com.elnovio.pl.domain.note.impl;

import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

import entity.NoteTemplateSearchCriteria;

import java.io.Serializable;

public class NoteTemplateSearchCriteriaImpl extends AbstractVersionableBeanProxy implements Serializable {

  public NoteTemplateSearchCriteriaImpl(NoteTemplateSearchCriteria owner) {
    super(owner);
  }

  @Override
  protected NoteTemplateSearchCriteria getOwner() {
    return (NoteTemplateSearchCriteria)super.getOwner();
  }

  public boolean validate() {
    return true;
  }

}
