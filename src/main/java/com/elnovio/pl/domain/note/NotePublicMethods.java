/*
 * Declares the note methods exposed at domain visibility and published to Gosu. The author,
 * security type setter and authoring date stand in for generated accessors, and two added queries
 * give the related-to text and whether a security type is creatable.
 */
package com.elnovio.pl.domain.note;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.persistence.codegen.annotation.OverridesAccessor;

import entity.User;

import gw.lang.PublishInGosu;

import java.util.Date;

import typekey.NoteSecurityType;

@EntityInterface(InterfaceVisibility.DOMAIN)
@PublishInGosu
public interface NotePublicMethods {

  @OverridesAccessor
  User getAuthor();

  @OverridesAccessor
  void setSecurityType(NoteSecurityType value);

  @OverridesAccessor
  Date getAuthoringDate();

  /**
   * A translated string saying what this note applies to.
   */
  String getNoteRelatedTo();

  boolean isSecurityTypeCreatableByUser(NoteSecurityType type);
}
