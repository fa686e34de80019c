package com.elnovio.pl.system.security;

import com.elnovio.pl.system.dependency.Startable;

import entity.Document;
import entity.KeyableBean;
import entity.Note;

import gw.entity.IEntityType;

import java.util.Set;

import typekey.ContactTagType;
import typekey.DocumentSecurityType;
import typekey.NoteSecurityType;
import typekey.SystemPermissionType;

/**
 * Across the permission getters, a null result means no permission is asserted, so callers must
 * treat null as allowed, not as a failure.
 */
public interface GWSecurityManager extends Startable
{

  /**
   * Returns the system permission required to grant ownership of the specified KeyableBean.
   * Returns null if the specified KeyableBean will always grant ownership without asserting a permission.
   * @param keyableBean the KeyableBean object that the permission is required to change ownership on, or null.
   * @return    the system permission required to change ownership on the specified bean
   */
  public SystemPermissionType getRequiredPermissionToOwn(KeyableBean keyableBean);

  /**
   * Returns a value indicating whether or not the permissions for all downline objects will be configured
   * with the same permissions as the parent object. Otherwise they will be independent of the parent.
   */
  public boolean downlinePermissionsEnabled();

  /**
   * Returns the system permission required to create a Document with the specified DocumentSecurityType.
   * Returns null if a Document with the specified DocumentSecurityType can always be created.
   * @param documentSecurityType the DocumentSecurityType to create the permission for
   * @return    the system permission required to create the specified Document
   */
  public SystemPermissionType getRequiredPermissionToCreateDocument(DocumentSecurityType documentSecurityType);

  /**
   * Returns the system permission required to view the specified Document.
   * Returns null if the Document can always be viewed.
   * @param document the Document to view
   * @return    the system permission required to view the Document
   */
  public SystemPermissionType getRequiredPermissionToViewDocument(Document document);

  /**
   * Returns the system permission required to view a document with the specified DocumentSecurityType.
   * Returns null if a document with the specified DocumentSecurityType can always be viewed.
   * @param documentSecurityType the DocumentSecurityType to view the permission for
   * @return    the system permission required to view a document with the specified DocumentSecurityType
   */
  public SystemPermissionType getRequiredPermissionToViewDocument(DocumentSecurityType documentSecurityType);

  /**
   * Returns the system permission required to edit the specified Document.
   * Returns null if the Document can always be edited.
   * @param document the Document to edit
   * @return    the system permission required to edit the Document
   */
  public SystemPermissionType getRequiredPermissionToEditDocument(Document document);

  /**
   * Returns the system permission required to delete the specified Document.
   * Returns null if the Document can always be deleted.
   * @param document the Document to delete
   * @return    the system permission required to delete the Document
   */
  public SystemPermissionType getRequiredPermissionToDeleteDocument(Document document);

  /**
   * Returns the system permission required to create a Note with the specified NoteSecurityType.
   * Returns null if a Note with the specified NoteSecurityType can always be created.
   * @param noteSecurityType the NoteSecurityType to create the permission for
   * @return    the system permission required to create the specified Note
   */
  public SystemPermissionType getRequiredPermissionToCreateNote(NoteSecurityType noteSecurityType);

  /**
   * Returns the system permission required to view the specified Note.
   * Returns null if the Note can always be viewed.
   * @param note the Note to view
   * @return    the system permission required to view the Note
   */
  public SystemPermissionType getRequiredPermissionToViewNote(Note note);

  /**
   * Returns the system permission required to view a note with the specified NoteSecurityType.
   * Returns null if a note with the specified NoteSecurityType can always be viewed.
   * @param noteSecurityType the NoteSecurityType to view the permission for
   * @return    the system permission required to view a note with the specified NoteSecurityType
   */
  public SystemPermissionType getRequiredPermissionToViewNote(NoteSecurityType noteSecurityType);

  /**
   * Returns the system permission required to edit the specified Note.
   * Returns null if the Note can always be edited.  Note that this is not the permission
   * required to edit the body of the Note, just the other properties of the Note.
   * @param note the Note to edit
   * @return    the system permission required to edit the Note
   */
  public SystemPermissionType getRequiredPermissionToEditNote(Note note);

  /**
   * Returns the system permission required to edit the body of the specified Note.
   * Returns null if the Note body can always be edited.
   * @param note the Note to edit
   * @return    the system permission required to edit the Note
   */
  public SystemPermissionType getRequiredPermissionToEditNoteBody(Note note);

  /**
   * Returns the system permission required to delete the specified Note.
   * Returns null if the Note can always be deleted.
   * @param note the Note to delete
   * @return    the system permission required to delete the Note
   */
  public SystemPermissionType getRequiredPermissionToDeleteNote(Note note);

  /**
   * Returns all required permissions to view a subtype
   */
  public SystemPermissionType[][] getViewPermissionsForSubtype(IEntityType iEntityType);

  /**
   * Returns all required permissions to create a subtype
   */
  public SystemPermissionType[][] getCreatePermissionsForSubtype(IEntityType iEntityType);

  /**
   * Returns all required permissions to edit a subtype
   */
  public SystemPermissionType[][] getEditPermissionsForSubtype(IEntityType iEntityType);

  /**
   * Returns all required permissions to delete a subtype
   */
  public SystemPermissionType[][] getDeletePermissionsForSubtype(IEntityType iEntityType);

  /**
   * Returns all required permissions to view a tag
   */
  public SystemPermissionType[][] getViewPermissionsForTag(ContactTagType typelistTag);

  /**
   * Returns all required permissions to create a tag
   */
  public SystemPermissionType[][] getCreatePermissionsForTag(ContactTagType typelistTag);

  /**
   * Returns all required permissions to edit a tag
   */
  public SystemPermissionType[][] getEditPermissionsForTag(ContactTagType typelistTag);

  /**
   * Returns all required permissions to delete a tag
   */
  public SystemPermissionType[][] getDeletePermissionsForTag(ContactTagType typelistTag);

  /**
   * Returns all related view permissions
   */
  public Set<SystemPermissionType> getAllRelatedViewPermissions();

  /**
   * Returns all related create permissions
   */
  public Set<SystemPermissionType> getAllRelatedCreatePermissions();

  /**
   * Returns all related edit permissions
   */
  public Set<SystemPermissionType> getAllRelatedEditPermissions();

  /**
   * Returns all related delete permissions
   */
  public Set<SystemPermissionType> getAllRelatedDeletePermissions();

}
