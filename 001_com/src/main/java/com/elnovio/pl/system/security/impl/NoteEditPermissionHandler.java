/*
 * Supplies the edit-note check by asking the security manager which system permission a note needs
 * in order to be edited, judged by the security type the note had originally rather than any
 * unsaved change to it.
 */
package com.elnovio.pl.system.security.impl;

import com.google.common.base.Objects;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.domain.note.NoteBase;
import com.elnovio.pl.domain.note.tl.NoteSecurityType;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.ConfigurablePermissionHandler;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

public class NoteEditPermissionHandler extends AbstractNotePermissionHandler implements ConfigurablePermissionHandler<NoteBase>
{

  public NoteEditPermissionHandler(SystemPermissionType permission, String description) {
    super(permission, description);
  }

  public SystemPermissionType getSystemPermission(NoteBase noteBase)
  {
    // When the security type has changed, check against a note in a new bundle
    // that carries the original security type
  	if (!Objects.equal(noteBase.getOriginalValue(NoteBase.SECURITYTYPE_PROP.get()),noteBase.getSecurityType())){
  		
  	  NoteSecurityType originalSecurityType = (NoteSecurityType)noteBase.getOriginalValue(NoteBase.SECURITYTYPE_PROP.get());
  	  EntityBundle eb = new EntityBundleImpl();  	  
  	  // Reassigning the parameter leaves the caller's note untouched; the new note gets only the
  	  // original security type, with every other field at its default. For example, a note changed
  	  // from type A to type B is checked as type A, while an unchanged note is passed to the
  	  // security manager as is.
  	  noteBase = NoteBase.TYPE.newInstance(eb);  	
  	  noteBase.setSecurityType(originalSecurityType);  	  

  	}
  	
    return PLDependencies.getGWSecurityManager().getRequiredPermissionToEditNote(noteBase);    
  }
}
