/*
 * Turns the fields of a note search criteria bean into database restrictions on a note query.
 * addCriteria applies each filter in turn to the same table restriction. Author, topic, language
 * and activity filter by equality, and only when they are set. Text is matched against the subject
 * or body, and security type limits results to the types the current user may view.
 * getViewableNoteSecurityTypes is public and static, so callers can get viewable types without a
 * criteria object.
 */
package com.elnovio.pl.domain.note.impl;

import com.google.common.collect.Sets;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.security.GWSecurityManager;
import com.elnovio.pl.system.security.PermCheck;

import entity.Note;
import entity.NoteSearchCriteria;
import entity.User;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

import typekey.NoteSecurityType;
import typekey.SystemPermissionType;

public class NoteSearchCriteriaImpl extends AbstractVersionableBeanProxy implements Serializable {

  public NoteSearchCriteriaImpl(NoteSearchCriteria owner) {
    super(owner);
  }

  @Override
  protected NoteSearchCriteria getOwner() {
    return (NoteSearchCriteria)super.getOwner();
  }

  public void addCriteria(TableObject table) {
    addAuthorRestriction(table);
    addTopicRestriction(table);
    addLanguageRestriction(table);
    addActivityRestriction(table);
    addTextRestriction(table);
    addSecurityTypeRestriction(table);
  }

  private void addAuthorRestriction(TableObject table) {
    // Author and activity match on the referenced entity's ID, while topic and language compare
    // the typekey value itself.
    if (getOwner().getAuthor() != null) {
      table.getRestriction().compareEquals(Note.AUTHOR_PROP.get(), getOwner().getAuthor().getID(), true);
    }
  }

  private void addTopicRestriction(TableObject table) {
    if (getOwner().getTopic() != null) {
      table.getRestriction().compareEquals(Note.TOPIC_PROP.get(), getOwner().getTopic(), true);
    }
  }

  private void addLanguageRestriction(TableObject table) {
    if (getOwner().getLanguage() != null) {
      table.getRestriction().compareEquals(Note.LANGUAGE_PROP.get(), getOwner().getLanguage(), true);
    }
  }

  private void addActivityRestriction(TableObject table) {
    if (getOwner().getActivity() != null) {
      table.getRestriction().compareEquals(Note.ACTIVITY_PROP.get(), getOwner().getActivity().getID(), true);
    }
  }

  private void addTextRestriction(TableObject table) {
    String text = getOwner().getText();
    // Null and empty text both skip this filter. The subject and body contains-checks are placed
    // as two sibling sub-restrictions under one nested restriction.
    if (!StringUtils.isEmpty(text)) {
      Restriction subjectOrBody = table.getRestriction().createAndRestriction();
      subjectOrBody.createOrRestriction().compareContains(Note.SUBJECT_PROP.get(), text, true, true);
      subjectOrBody.createOrRestriction().compareContains(Note.BODY_PROP.get(), text, true, true);
    }
  }

   /**
   * Adds restrictions on the table as per security type search criteria
   */
  private void addSecurityTypeRestriction (TableObject table) {

    Collection<NoteSecurityType> allowedTypeKeys = getViewableNoteSecurityTypes();

    // The viewable set is drawn from the full list, so equal sizes mean equal sets, and then no
    // restriction is added. Example: with three types and two viewable, the query allows those two
    // or a null security type; with none viewable, only notes with a null security type remain.
    if (allowedTypeKeys.size() !=  allNoteSecurityTypes().size()) {

      if(allowedTypeKeys.size() == 0) {
        table.getRestriction().compareEquals(Note.SECURITYTYPE_PROP.get(), null, false);
      }
      else{
        Restriction restriction = table.getRestriction().createAndRestriction();
        restriction.createOrRestriction().compareValueListWithInClause(Note.SECURITYTYPE_PROP.get(), allowedTypeKeys.toArray());
        restriction.createOrRestriction().compareEquals(Note.SECURITYTYPE_PROP.get(), null, false);
      }
    }
  }

  /**
   * Gets NoteSecurityTypes for which the user has the permissions for viewing notes.
   */
  public static Collection<NoteSecurityType> getViewableNoteSecurityTypes() {
    User user = PLDependencies.getCommonDependencies().getCurrentUser();

    // A null current user counts as unrestricted and sees every type.
    if (isUnrestricted(user)) {
      return allNoteSecurityTypes();
    }

    // PermCheck is cleared in finally, so it is reset even if a permission lookup throws.
    PermCheck.set();
    try{
      return noteSecurityTypes(user);
    }
    finally {
      PermCheck.clear();
    }
  }

  private static Collection<NoteSecurityType> allNoteSecurityTypes() {
    // This full list is used both for the per-type loop and for the size check in
    // addSecurityTypeRestriction.
    return NoteSecurityType.TYPE.get().getTypeKeys(false);
  }

  private static boolean isUnrestricted(User user) {
    return user == null || user.isUnrestrictedUser();
  }

  private static Collection<NoteSecurityType> noteSecurityTypes(User user) {
    return findNoteSecurityTypesForWhichUserHasPermission(user);
  }

  /**
   * A type is viewable when it needs no view permission or the permission cache grants that
   * permission to the user. The result is a HashSet, so its order is not defined.
   */
  private static Collection<NoteSecurityType> findNoteSecurityTypesForWhichUserHasPermission(User user) {
    GWSecurityManager securityMgr = PLDependencies.getGWSecurityManager();
    Set<NoteSecurityType> allowedTypeKeys = Sets.newHashSet();
    for (NoteSecurityType typeKey : allNoteSecurityTypes()){
      SystemPermissionType permission = securityMgr.getRequiredPermissionToViewNote(typeKey);
      if (permission == null || PLDependencies.getPermissionCache().hasPermission(user.getID(), permission)){
        allowedTypeKeys.add(typeKey);
      }
    }
    return allowedTypeKeys;
  }

}
