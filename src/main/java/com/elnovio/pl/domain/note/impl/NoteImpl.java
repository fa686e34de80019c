/*
 * Implements note behavior behind the generated Note entity by wrapping its owner bean. A new note
 * gets the current time, the current user and that user's language, or the default language, as
 * defaults. The author and authoring-date getters fall back to the create user and create time
 * when unset. Security type changes are checked against the permission the security manager
 * requires for that type, and isSecurityTypeCreatableByUser runs a similar check without throwing.
 */
package com.elnovio.pl.domain.note.impl;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.security.GWSecurityManager;
import com.elnovio.pl.system.security.PermCheck;

import entity.Note;
import entity.User;

import gw.api.locale.DisplayKey;
import gw.api.util.LocaleUtil;

import java.util.Date;

import typekey.LanguageType;
import typekey.NoteSecurityType;
import typekey.SystemPermissionType;

public class NoteImpl extends AbstractEditableRetireableBeanProxy implements NoteInternalMethods {

  public static final String DOC_LINK_PREFIX = "$ccDocLink(";
  public static final String DOC_LINK_SUFFIX = ")";

  /**
   * Kept only in this proxy and never written to the owner's fields, so it starts as null.
   */
  private Object _container = null;

  public NoteImpl(Note owner) {
    super(owner);
  }

  @Override
  protected Note getOwner() {
    return (Note)super.getOwner();
  }

  @Override
  public void initNew() {
    super.initNew();

    // The time comes from the system clock dependency, so whatever clock is registered there
    // decides it.
    getOwner().setAuthoringDate(PLDependencies.getSystemClock().getDateTime());

    getOwner().setAuthor(PLDependencies.getCommonDependencies().getCurrentUser());
    LanguageType language = LocaleUtil.getCurrentUserLanguage();
    if (language == null) {
      // No language for the current user; fall back to the default language
      language = LocaleUtil.getDefaultLanguageType();
    }
    getOwner().setLanguage(language);
  }

  /**
   * Return the date of authoring, if set, create time, if not.
   */
  @Override
  public Date getAuthoringDate() {
    // Reads the stored field directly instead of the accessor this method overrides, so a note
    // with no authoring date reports its create time.
    Date result = (Date)getOwner().getFieldValue(Note.AUTHORINGDATE_PROP.get());
    if (result == null) {
      result = getOwner().getCreateTime();
    }
    return result;
  }

  /**
   * Return the author, if set, create user, if not.
   */
  @Override
  public User getAuthor() {
    // Same fallback as the authoring date: an unset author reports the user who created the note.
    User result = (User)getOwner().getFieldValue(Note.AUTHOR_PROP.get());
    if (result == null) {
      result = getOwner().getCreateUser();
    }
    return result;
  }

  @Override
  public void setContainer(Object container) {
    _container = container;
  }

  @Override
  public Object getContainer() {
    return _container;
  }

  /**
   * Return a convenience string indicating what the Note is related to; here, the entire claim.
   */
  @Override
  public String getNoteRelatedTo() {
    // Returns the same entire-claim display key for every note, whatever it is attached to.
    return DisplayKey.get("Java.NoteView.EntireClaim");
  }

  @Override
  public void setSecurityType(NoteSecurityType value) {
    User user = PLDependencies.getCommonDependencies().getCurrentUser();
    // A null required permission leaves the type open to anyone. Otherwise a user lacking the
    // permission gets InsufficientPermissionException, and the field stays unchanged.
    SystemPermissionType permission = PLDependencies.getGWSecurityManager().getRequiredPermissionToCreateNote(value);
    if (permission != null && !InternalMethods.asUserInternal(user).hasCustomPermission(null, permission)) {
      throw new InsufficientPermissionException("Set note's security level to " + value);
    }
    getOwner().setFieldValue(Note.SECURITYTYPE_PROP.get(), value);
  }

  @Override
  public boolean isSecurityTypeCreatableByUser(NoteSecurityType type) {
    User user = PLDependencies.getCommonDependencies().getCurrentUser();
    // Unrestricted users may create any type without a permission lookup.
    if (user.isUnrestrictedUser()) {
      return true;
    }
    // PermCheck is cleared in finally, so it is reset even if the security manager or the cache
    // throws. The result is false only when a permission is required and the cache says the user
    // lacks it.
    PermCheck.set();
    try {
      GWSecurityManager securityMgr = PLDependencies.getGWSecurityManager();
      SystemPermissionType permission = securityMgr.getRequiredPermissionToCreateNote(type);
      if (permission == null || PLDependencies.getPermissionCache().hasPermission(user.getID(), permission)){
        return true;
      }
    }
    finally{
      PermCheck.clear();
    }
    return false;
  }
}
