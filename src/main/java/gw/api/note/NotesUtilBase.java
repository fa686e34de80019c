/*
 * Holds note helpers: deleting a note in its own new bundle, and listing the note security types
 * the current user may view. Unrestricted users get every type key; other users get only the types
 * that need no view permission or whose permission they hold.
 */
package gw.api.note;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.GWSecurityManager;
import com.elnovio.pl.system.security.PermCheck;

import entity.Note;
import entity.User;

import gw.lang.PublishInGosu;

import java.util.ArrayList;
import java.util.List;

import typekey.NoteSecurityType;
import typekey.SystemPermissionType;

@PublishInGosu
public class NotesUtilBase {
  public NotesUtilBase() {
  }

  public static void deleteNote(Note note) {
    // The note is deleted and committed at once in a fresh bundle rather than in any bundle the
    // caller holds.
    EntityBundleImpl bundle = new EntityBundleImpl();
    bundle.delete(note);
    bundle.commit();
  }

  public static NoteSecurityType[] getViewableTypes() {
    User user = PLDependencies.getCommonDependencies().getCurrentUser();
    List<NoteSecurityType> allowedTypeKeys;
    if (user.isUnrestrictedUser()) {
      allowedTypeKeys = NoteSecurityType.TYPE.get().getTypeKeys(false);
    } else {
      allowedTypeKeys = new ArrayList<>();
      // The permission lookups run between PermCheck.set and the clear in finally, so the flag is
      // cleared even if a lookup throws.
      PermCheck.set();

      try {
        GWSecurityManager securityMgr = PLDependencies.getGWSecurityManager();
        for (NoteSecurityType typeKey : NoteSecurityType.TYPE.get().getTypeKeys(false)) {
          SystemPermissionType permission = securityMgr.getRequiredPermissionToViewNote(typeKey);
          // A null required permission means the type needs no permission, so it is kept.
          if (permission == null || PLDependencies.getPermissionCache().hasPermission(user.getID(), permission)) {
            allowedTypeKeys.add(typeKey);
          }
        }
      } finally {
        PermCheck.clear();
      }
    }

    return allowedTypeKeys.toArray(new NoteSecurityType[allowedTypeKeys.size()]);
  }
}
