package com.elnovio.pl.domain.note.impl;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.tl.LanguageType;
import com.elnovio.pl.domain.note.tl.NoteSecurityType;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.security.GWSecurityManager;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.api.util.LocaleUtil;

public abstract class NoteBaseImpl extends com.elnovio.pl.domain.note.gen.NoteBaseStub implements com.elnovio.pl.domain.note.NoteBase {

  private Object _container = null;

  /**
   * A new note is stamped with the current time and the current user as authoring date and author.
   * If the current user has no language, the default language is used.
   */
  public void initNew() {
    super.initNew();
    setAuthoringDate(PLDependencies.getSystemClock().getDateTime());
    setAuthor(PLDependencies.getCommonDependencies().getCurrentUser());
    LanguageType language = LocaleUtil.getCurrentUserLanguage();
    if (language == null) {
      language = LocaleUtil.getDefaultLanguage();
    }
    setLanguage(language);
  }

  /**
   * With no stored authoring date, the creation time is returned instead. Date sorting in
   * NoteComparator reads this value.
   */
  public java.util.Date getAuthoringDate() {
    java.util.Date result = super.getAuthoringDate();
    if (result == null) {
      result = getCreateTime();
    }
    return result;
  }

  /**
   * With no stored author, the creating user is returned instead. Author sorting in NoteComparator
   * reads this value.
   */
  public com.elnovio.pl.domain.community.UserBase getAuthor() {
    com.elnovio.pl.domain.community.UserBase result = super.getAuthor();
    if (result == null) {
      result = getCreateUser();
    }
    return result;
  }
  
  /**
   * The container is a plain field, not an entity property, and is only kept on this object.
   */
  public void setContainer(Object container) {
    _container = container;
  }

  public Object getContainer() {
    return _container;
  }

  public String getNoteRelatedTo() {
    return PLDisplayKeys.Java_NoteView_EntireClaim.localize();
  }

  /**
   * This throws InsufficientPermissionException when the type requires a permission the current
   * user lacks, and then the stored value is left unchanged. A null required permission means no
   * check is made.
   */
  public void setSecurityType(NoteSecurityType value) {
    com.elnovio.pl.domain.community.UserBase user = PLDependencies.getCommonDependencies().getCurrentUser();
    SystemPermissionType permission = PLDependencies.getGWSecurityManager().getRequiredPermissionToCreateNote(value);
    if (permission != null && !user.hasCustomPermission(null, permission)) {
      throw new InsufficientPermissionException("Set note's security level to " + value);
    }
    super.setSecurityType(value);
  }

  /**
   * Determine if a note of the given security type can be created by the currently logged in user.
   */
  public boolean isSecurityTypeCreatableByUser(NoteSecurityType type) {

    // If the user is unrestricted, always return true
    UserBase user = PLDependencies.getCommonDependencies().getCurrentUser();
    // Unrestricted users return here, before PermCheck is set.
    if (user.isUnrestrictedUser()) {
      return true;
    }

    // The finally block clears PermCheck even if the lookup throws.
    PermCheck.set(); 
    try {
      GWSecurityManager securityMgr = PLDependencies.getGWSecurityManager();
      SystemPermissionType permission = securityMgr.getRequiredPermissionToCreateNote(type);

      // If permission is null then no permission is required to create a note of this type.  If permission is not null
      // then check if the user has that permission, returning true if they do and false otherwise
      if (permission == null || PLDependencies.getPermissionCache().hasPermission(user.getId(), permission)) {
        return true;
      }
    } finally {
      PermCheck.clear();
    }
    
    return false;
  }


}
