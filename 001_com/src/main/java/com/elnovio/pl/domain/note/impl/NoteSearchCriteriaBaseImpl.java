package com.elnovio.pl.domain.note.impl;

import com.google.common.collect.Sets;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.note.NoteBase;
import com.elnovio.pl.domain.note.NoteSearchCriteriaBase;
import com.elnovio.pl.domain.note.gen.NoteSearchCriteriaBaseStub;
import com.elnovio.pl.domain.note.tl.NoteSecurityType;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.GWSecurityManager;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import java.util.Collection;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * The business method implementation for {@link com.elnovio.pl.domain.note.NoteSearchCriteriaBase}.
 */
public abstract class NoteSearchCriteriaBaseImpl extends NoteSearchCriteriaBaseStub implements NoteSearchCriteriaBase
{
  /**
   * Adds the search criteria to the given table.
   * <p/>
   * Will also add criteria for security restrictions.
   */
  @Override
  protected void addCriteria( TableObject table )
  {
    // Each step adds to the same table restriction. A criterion that is null or empty adds
    // nothing, so criteria with no fields set are limited only by note security, which is always
    // applied last.
    addAuthorRestriction(table);
    addTopicRestriction(table);
    addLanguageRestriction(table);
    addActivityRestriction(table);
    addTextRestriction(table);
    addSecurityTypeRestriction(table);
  }

  private void addAuthorRestriction( TableObject table )
  {
    if ( getAuthor() != null )
    {
      // Matches on the author's id, not on the user entity itself.
      table.getRestriction().compareEquals( NoteBase.AUTHOR_PROP.get(), getAuthor().getId(), true );
    }
  }

  private void addTopicRestriction( TableObject table )
  {
    if ( getTopic() != null )
    {
      table.getRestriction().compareEquals( NoteBase.TOPIC_PROP.get(), getTopic(), true );
    }
  }

  private void addLanguageRestriction( TableObject table )
  {
    if ( getLanguage() != null )
    {
      table.getRestriction().compareEquals( NoteBase.LANGUAGE_PROP.get(), getLanguage(), true );
    }
  }

  private void addActivityRestriction( TableObject table )
  {
    if ( getActivity() != null )
    {
      // Matches on the activity's id, as the author restriction does.
      table.getRestriction().compareEquals(
          NoteBase.ACTIVITY_PROP.get(),
          getActivity().getId(),
          true );
    }
  }

  private void addTextRestriction( TableObject table )
  {
    final String text = getText();
    // isEmpty treats null and "" alike and skips the text clause. Whitespace-only text is not
    // empty, so it still restricts the search.
    if ( !StringUtils.isEmpty(text) )
    {
      /* Subject like text OR Body like text */
      Restriction subjectOrBody = table.getRestriction().createAndRestriction();
      // Subject and body each go in their own OR branch inside one nested group. A note matches
      // when either field contains the text, and the other criteria still apply.
      subjectOrBody.createOrRestriction()
          .compareContains( NoteBase.SUBJECT_PROP.get(), text, true, true );
      subjectOrBody.createOrRestriction()
          .compareContains( NoteBase.BODY_PROP.get(), text, true, true );
    }
  }

  /**
   * Adds a security type criteria to the given table object. This will add a clause so
   * that the query does not return any notes that the calling user should not be able to see.
   * <p>
   * <em>Notes without a security type are always included.</em>
   */
  private void addSecurityTypeRestriction(final TableObject table)
  {
    // The viewable types are taken from the full list, so equal sizes mean the user may view every
    // type and no clause is needed. Example: with 3 types and 2 viewable, the clause is "in those
    // 2, or null".
    final Collection<NoteSecurityType> allowedTypeKeys = getViewableNoteSecurityTypes();

    // We don't need to add anything unless it's more restrictive than what all users are allowed to see.
    if (allowedTypeKeys.size() != allNoteSecurityTypes().size())
    {
      // With no viewable types the IN list would have no values, so only the null check is added.
      if (allowedTypeKeys.size() == 0)
      {
        // Only notes without a security type are visible.
        table.getRestriction().compareEquals(NoteBase.SECURITYTYPE_PROP.get(), null, false);
      }
      else
      {
        // The null security type is checked separately from the list of allowed values.
        final Restriction restriction = table.getRestriction().createAndRestriction();
        // If it has a securitytypecode, then it has to be one of the allowed ones.
        restriction.createOrRestriction().compareValueListWithInClause(
            NoteBase.SECURITYTYPE_PROP.get(),
            (Object[]) allowedTypeKeys.toArray());
        // Or if no security type has been set, then it is always visible for all.
        restriction.createOrRestriction().compareEquals(NoteBase.SECURITYTYPE_PROP.get(), null, false);
      }
    }
  }

  /**
   * Calculates the view note permissions for the currently active user.
   * The user will be allowed to view notes for which there are no security, and for which
   * he has been granted permission to view.
   */
  public static Collection<NoteSecurityType> getViewableNoteSecurityTypes()
  {
    final UserBase user = PLDependencies.getCommonDependencies().getCurrentUser();

    // A null current user counts as unrestricted and sees all types.
    if (isUnrestricted(user))
    {
      // System and super users are allowed to see everything.
      return allNoteSecurityTypes();
    }
    else
    {
      // The finally block clears PermCheck even when the lookup throws.
      PermCheck.set();
      try
      {
        return noteSecurityTypes( user );
      }
      finally
      {
        PermCheck.clear();
      }
    }
  }

  private static Collection<NoteSecurityType> allNoteSecurityTypes()
  {
    return ( NoteSecurityType.TYPE.get() ).getTypeKeys( false );

  }

  private static boolean isUnrestricted( UserBase user )
  {
    return ( user == null ) ||
        user.isUnrestrictedUser();
  }

  private static Collection<NoteSecurityType> noteSecurityTypes( UserBase user )
  {
    return findNoteSecurityTypesForWhichUserHasPermission( user );
  }

  private static boolean hasViewNotePermission( UserBase user )
  {
    return PLDependencies.getPermissionCache().hasPermission(
        user.getId(),
        SystemPermissionType.TC_NOTEVIEW.get()
    );
  }

  /** Find all typecodes for which the user has view permission. */
  private static Collection<NoteSecurityType> findNoteSecurityTypesForWhichUserHasPermission
      ( UserBase user )
  {
    GWSecurityManager securityMgr = PLDependencies.getGWSecurityManager();
    Set<NoteSecurityType> allowedTypeKeys = Sets.newHashSet();
    for ( NoteSecurityType typeKey : allNoteSecurityTypes() )
    {
      // A type with no required permission is visible to every user.
      SystemPermissionType permission = securityMgr.getRequiredPermissionToViewNote( typeKey );
      if ( permission == null || PLDependencies.getPermissionCache().hasPermission( user.getId(), permission ) )
      {
        allowedTypeKeys.add( typeKey );
      }
    }
    // Returned as a HashSet, so it has no order and no duplicates.
    return allowedTypeKeys;
  }
}
