/*
 * A startable service that tells which system permission an action requires on entities, documents
 * and notes. Document and note permissions are looked up either from a concrete record or from a
 * security type. Owning an entity has its own lookup. Per-subtype lookups return two-dimensional
 * permission arrays for an entity type, and the getAllRelated methods return flat arrays for view,
 * create, edit and delete.
 */
package com.elnovio.pl.system.security;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.document.DocumentBase;
import com.elnovio.pl.domain.document.tl.DocumentSecurityType;
import com.elnovio.pl.domain.note.NoteBase;
import com.elnovio.pl.domain.note.tl.NoteSecurityType;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.entity.IEntityType;

public interface GWSecurityManager extends Startable {
  public SystemPermissionType getRequiredPermissionToOwn(KeyableBean entity);

  public boolean downlinePermissionsEnabled();

  /**
   * Creation is keyed by security type alone, with no document instance passed.
   */
  public SystemPermissionType getRequiredPermissionToCreateDocument(DocumentSecurityType securityType);

  public SystemPermissionType getRequiredPermissionToViewDocument(DocumentBase document);

  public SystemPermissionType getRequiredPermissionToViewDocument(DocumentSecurityType securityType);

  public SystemPermissionType getRequiredPermissionToEditDocument(DocumentBase document);

  public SystemPermissionType getRequiredPermissionToDeleteDocument(DocumentBase document);

  /**
   * As with documents, note creation takes only a security type.
   */
  public SystemPermissionType getRequiredPermissionToCreateNote(NoteSecurityType securityType);

  public SystemPermissionType getRequiredPermissionToViewNote(NoteBase note);

  public SystemPermissionType getRequiredPermissionToViewNote(NoteSecurityType securityType);

  public SystemPermissionType getRequiredPermissionToEditNote(NoteBase note);

  /**
   * Editing a note's body is asked for separately from editing the note itself.
   */
  public SystemPermissionType getRequiredPermissionToEditNoteBody(NoteBase note);

  public SystemPermissionType getRequiredPermissionToDeleteNote(NoteBase note);

  public SystemPermissionType[][] getViewPermissionsForSubtype(IEntityType entityType);

  public SystemPermissionType[][] getCreatePermissionsForSubtype(IEntityType entityType);

  public SystemPermissionType[][] getEditPermissionsForSubtype(IEntityType entityType);

  public SystemPermissionType[][] getDeletePermissionsForSubtype(IEntityType entityType);

  /**
   * These results are flat arrays, one method per action, unlike the two-dimensional per-subtype
   * results above.
   */
  public SystemPermissionType[] getAllRelatedViewPermissions();

  public SystemPermissionType[] getAllRelatedCreatePermissions();

  public SystemPermissionType[] getAllRelatedEditPermissions();

  public SystemPermissionType[] getAllRelatedDeletePermissions();
}
