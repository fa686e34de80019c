package gw.api.note;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.note.NoteBase;
import com.elnovio.pl.domain.note.tl.NoteSecurityType;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.GWSecurityManager;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives UI and Gosu code note helpers: deleting a note and listing the note security types the
 * current user may view.
 */
@PublishInGosu()
public class NotesUtilBase {

	/**
	 * Deletes the specified note from the database.
	 *
	 * @param note Note object to delete
	 */
	@Scriptable(ScriptabilityModifier.UI)
	public static void deleteNote( NoteBase note ) {
		// The removal is committed through its own new bundle, not through any bundle the caller
		// already has open.
		EntityBundleImpl bundle = new EntityBundleImpl();
		bundle.remove(note);
		bundle.commit();
	}

	/**
	 * Returns an array of viewable security types for notes for the current user.
	 *
	 * @return An array of viewable security types for notes
	 */
	public static NoteSecurityType[] getViewableTypes() {
		List<NoteSecurityType> allowedTypeKeys;
		UserBase user = PLDependencies.getCommonDependencies().getCurrentUser();
		// Unrestricted users get every note security type with no permission lookups.
		if( user.isUnrestrictedUser() ) {
			allowedTypeKeys = NoteSecurityType.TYPE.get().getTypeKeys( false );
		} else {
			allowedTypeKeys = new ArrayList<NoteSecurityType>();
			// This set() is paired with the clear() in the finally block, so the flag is reset
			// even if a lookup throws.
			PermCheck.set();
			try {
				GWSecurityManager securityMgr = PLDependencies.getGWSecurityManager();
				for( NoteSecurityType typeKey : NoteSecurityType.TYPE.get().getTypeKeys( false ) ) {
					// A null permission means the type needs no permission and is always listed.
					SystemPermissionType permission = securityMgr.getRequiredPermissionToViewNote( typeKey );
					// See if user is granted the required permission and only treat the type key as viewable if he is granted the permission
					if( permission == null || PLDependencies.getPermissionCache().hasPermission( user.getId(), permission ) ) {
						allowedTypeKeys.add( typeKey );
					}
				}
			} finally {
				PermCheck.clear();
			}
		}

		// Returns an empty array, never null, when no type is viewable.
		return allowedTypeKeys.toArray( new NoteSecurityType[allowedTypeKeys.size()] );
	}

}
