package gw.api.contact;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.domain.contact.AddressBookConvertable;
import com.elnovio.pl.domain.contact.AddressBookMatchContextType;
import com.elnovio.pl.domain.contact.AddressBookUnavailableException;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactPermissionKeys;
import com.elnovio.pl.domain.contact.DefinitiveMatch;
import com.elnovio.pl.domain.contact.PotentialMatches;
import com.elnovio.pl.domain.contact.config.ContactSyncConfigFile;
import com.elnovio.pl.domain.contact.impl.ContactGraphMarkNonPersistentTraverser;
import typekey.ContactBidiRel;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.util.Closure;
import com.elnovio.pl.web.addressbook.AddressBookContactSourceImpl;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.PLConstructors;
import com.elnovio.util.ArgCheck;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.IPropertyInfo;

import java.util.Iterator;
import java.util.Map;

/**
 * Apis related to using the address book.
 * These apis may change.  Use at your own risk.
 */
@PublishInGosu
public class AddressBookUtil {
  /**
   * Updates a contact in the address book with information from an external source
   */
  @Scriptable(ScriptabilityModifier.UI)
  public static void updateAddressBook(Location webLocation,
                                       ExternalContactSource externalContactSource,
                                       Contact contact) {
    // Always passes onlyPrimaryRelationships as false.
    updateAddressBookContact(webLocation, externalContactSource, contact, false);
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static void markBeanGraphAsNonpersistent(KeyableBean bean) {
    // Traversal starts at the given bean and covers the contact graph reachable from it.
    new ContactGraphMarkNonPersistentTraverser(bean).traverse();
  }

  /**
   * Updates a contact in the address book with information from an external source
   */
  @Scriptable(ScriptabilityModifier.UI)
  public static void updateAddressBookContact(Location webLocation,
      ExternalContactSource externalContactSource,
      Contact contact, boolean onlyPrimaryRelationships) {
    // If the page model fails revalidation, nothing is marked, matched, created or committed.
    if (!webLocation.reValidateModel()) {
      return;
    }

    // Runs for both new and existing contacts, before any matching, creation or update.
    markBeanGraphAsNonpersistent(contact);

    if (externalContactSource.isNewContact(contact)) {
      
      // Order matters: a definitive match is checked first, then potential matches, and the
      // contact is created only when neither finds anything. Both checks use the CREATING context.
      DefinitiveMatch match = contact.findDefinitiveMatch(AddressBookMatchContextType.CREATING);
      
      if (match.hasMatches()) {
        // Nothing is committed on this path. The worksheet's link or create action commits later,
        // through linkToMatch or createMatchInAddressBook.
        goToWorksheet(match);
      } else {
        PotentialMatches potentialMatches = contact.findPotentialMatches(AddressBookMatchContextType.CREATING);
        if(potentialMatches.hasMatches()) {
          goToWorksheet(potentialMatches);
        } else {
          contact.createInAddressBook(false);
          // A page that picks a value gets the contact reloaded from the external source.
          // Otherwise the changes are only committed.
          if (webLocation.canPickValue()) {
            webLocation.setPickedValueAndCommitChanges(externalContactSource.loadContact(contact, onlyPrimaryRelationships));
          } else {
            webLocation.commitChanges();
          }
        }
      }
    } else {
      // Existing contacts skip matching entirely and are updated in place.
      contact.updateAddressBook(onlyPrimaryRelationships);
      if (webLocation.canPickValue()) {
        webLocation.setPickedValueAndCommitChanges(externalContactSource.loadContact(
                contact, onlyPrimaryRelationships));
      } else {
        webLocation.commitChanges();
      }
    }
  }

  /**
   * Deletes the given contacts from the address book, collecting permission errors per contact.
   * @gw.internal
   */
  @Scriptable(ScriptabilityModifier.UI)
  public static void deleteContacts(Contact[] contacts,
                                           Map displayableErrors) {
    // Both arguments must be non-null. An empty array does nothing.
    ArgCheck.nonNull(contacts, "checkedValues");
    ArgCheck.nonNull(displayableErrors, "displayableErrorMap");

    for (int i = 0; i < contacts.length; i++) {
      Contact contact = contacts[i];
      try {
        // A permission failure is recorded in displayableErrors under that contact, and the loop
        // goes on. An unavailable address book aborts at the first failure, and contacts before it
        // have already been deleted.
        contact.deleteFromAddressBook();
      } catch (InsufficientPermissionException ipe) {
        displayableErrors.put(contact, ipe);
      } catch (AddressBookUnavailableException abue) {
        throw new UserDisplayableException(PLDisplayKeys.Java_AddressBook_Error_Delete, new Object[]{contact}, abue);
      }
    }
  }

  /**
   * Deletes the contact from the address book and leaves the given location.
   * @gw.internal
   */
  @Scriptable(ScriptabilityModifier.UI)
  public static void deleteContact(Contact contact,
      Location thisPopupLocation) {
    try {
      // The delete runs before any navigation, so if it throws, the user stays on this location.
      contact.deleteFromAddressBook();
    } catch (AddressBookUnavailableException abue) {
      throw new UserDisplayableException(PLDisplayKeys.Java_AddressBook_Error_Delete, new Object[]{contact}, abue);
    }

    // If the popup can be popped, cancelling its changes leaves it. Otherwise the user is sent to
    // the address book search instead.
    if (PLDependencies.getNavigator().canPopLocation(thisPopupLocation)) {
      thisPopupLocation.cancelChanges();
    } else {
      PLConstructors.AddressBookSearch.getDestination().go();
    }
  }

  /**
   * Links a contact on the address book match worksheet, commits the main screen and closes the worksheet.
   * @gw.internal
   */
  @Scriptable(ScriptabilityModifier.UI)
  public static void linkToMatch(AddressBookMatch match, Contact contact) {
    // This is the main frame's top location, not the worksheet the user clicked in.
    final Location mainScreen = PLDependencies.getNavigator().getFrame(FrameId.MAIN).getTopLocation();
    if (!mainScreen.isInEditMode()) {
      mainScreen.startEditing();  // linking changes beans on the main screen, so it has to be editable
    }
    match.linkTo(contact);
    // The commit runs in the main frame, because the changes from linkTo are on its beans.
    PLDependencies.getNavigator().executeInFrame(FrameId.MAIN, new Closure() {
      public Object run() {
        // For the new-contact popup, the linked contact is picked so the popup returns it. This
        // needs its contactHandle variable to hold a ContactHandle, or the cast throws
        // ClassCastException.
        if (mainScreen.getId().equals("AddressBookSearchNewContactPopup")) {
          gw.api.contact.ContactHandle handle = (gw.api.contact.ContactHandle) mainScreen.getVariable("contactHandle").getValue();
          Contact contactToPick = handle.getContact();

          mainScreen.setPickedValueAndCommitChanges(contactToPick);
        }
        else {
          mainScreen.commitChanges();
        }
        return null;
      }
    });
    // Closed only after the commit. If committing throws, the worksheet stays open.
    PLDependencies.getNavigator().getWorkspace().closeActiveWorksheet();
  }

  /**
   * Creates a contact on the address book match worksheet, commits the main screen and closes the worksheet.
   * @gw.internal
   */
  @Scriptable(ScriptabilityModifier.UI)
  public static void createMatchInAddressBook(AddressBookMatch match, boolean onlyPrimaryRelationships) {
    final Location mainScreen = PLDependencies.getNavigator().getFrame(FrameId.MAIN).getTopLocation();
    // When the match is already creating, editing is not started here; the main screen is expected
    // to be editable already.
    if (!match.isCreating() && !mainScreen.isInEditMode()) {
      mainScreen.startEditing();  // when not already creating, the main screen has to be made editable first
    }
    match.createInAddressBook(onlyPrimaryRelationships);
    PLDependencies.getNavigator().executeInFrame(FrameId.MAIN, new Closure() {
      public Object run() {
          // Commits in the main frame, where createInAddressBook made its changes.
          mainScreen.commitChanges();
        return null;
      }
    });
    PLDependencies.getNavigator().getWorkspace().closeActiveWorksheet();
  }

  /**
   * Closes the active worksheet in the workspace.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public static void closeActiveWorksheet() {
    PLDependencies.getNavigator().getWorkspace().closeActiveWorksheet();
  }

  /**
   * Accepts a new bean that implements AddressBookConvertable and ensures that it doesn't match anything
   * in the address book.  If there are no definitive or potential matches, then its created.  Otherwise it goes to a worksheet.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public static void createNewAddressBookConvertableInAddressBook(Location currentLocation, AddressBookConvertable addressBookConvertable) {
    // Uses the LINKING context, unlike updateAddressBookContact, which matches in the CREATING
    // context.
    DefinitiveMatch match = addressBookConvertable.findDefinitiveMatch(AddressBookMatchContextType.LINKING);
    
    if (match.hasMatches()) {
      // If the match is autolinkable, then we should link it, there's no need to go to a worksheet
      if(match.isAutoLinkable()) {
        currentLocation.startEditing();
        match.linkToAddressBookConvertable(addressBookConvertable);
        currentLocation.commitChanges();
      } else {
        goToWorksheet(match);
      }
    } else {
      PotentialMatches potentialMatches = addressBookConvertable.findPotentialMatches(AddressBookMatchContextType.LINKING);
      if(potentialMatches.hasMatches()) {
        goToWorksheet(potentialMatches);
      } else {
        // The CREATE_AB permission is checked only on the create path. It throws before editing
        // starts, so the location is left unchanged.
        if(!PLDependencies.getCommonDependencies().getCurrentUser().hasPermission(addressBookConvertable.toContact().getEntityIntrinsicType(),  ContactPermissionKeys.CREATE_AB)) {
          throw new UserDisplayableException(PLDisplayKeys.Java_Contact_PotentialMatches_NoCreatePermission);
        }
        if(!currentLocation.isInEditMode()) {
          currentLocation.startEditing();
        }
        // True means only primary relationships are created.
        addressBookConvertable.createInAddressBook(true);
        currentLocation.commitChanges();
      }
    }
  }

  /**
   * open the worksheet with the match information.
   * @gw.internal
   *
   * @param match the match information.
   */
  private static void goToWorksheet(AddressBookMatch match) {
    // Opens in the workspace, so the current page stays where it is.
    PLConstructors.AddressBookMatchWorksheet.getDestination(match).goInWorkspace();
  }

  @Scriptable(ScriptabilityModifier.UI)
  public static boolean isSyncableRelationship(ContactBidiRel relationship, IEntityType type) {
    ContactSyncConfigFile config = PLDependencies.getContactConfiguration().getContactSyncConfigFile();
    // True only if the sync configuration lists this relationship for the given type.
    return config.getSyncableRelationships(type).contains(relationship);
  }

  @Scriptable(ScriptabilityModifier.UI)
  public static void syncSimpleMatchingFields(Bean src, Bean dst) {
      ContactSyncConfigFile config = PLDependencies.getContactConfiguration().getContactSyncConfigFile();
      IEntityTypeInternal srcType = (IEntityTypeInternal)src.getEntityIntrinsicType();
      Iterator<IEntityPropertyInfo> it = srcType.getEntityProperties();
      while (it.hasNext()) {
          IEntityPropInfoInternal curPropInfo = (IEntityPropInfoInternal) it.next();
          String propName = curPropInfo.getDisplayName();
          if (!curPropInfo.isAutogenerated() &&
              curPropInfo.isColumnInDMFile() &&
              curPropInfo.isExportable() &&
              !config.getPropertiesToIgnore(src.getEntityIntrinsicType()).contains(propName)) {
              // A source property with no same-named destination property is skipped.
              IPropertyInfo dstType = dst.getEntityIntrinsicType().getTypeInfo().getProperty(propName);
              if (dstType != null) {
                  Object value = curPropInfo.getAccessor().getValue(src);
                  try {
                    // Setter failures are swallowed so one property cannot stop the rest. dst may
                    // therefore end up only partly updated.
                    dstType.getAccessor().setValue(dst, value);
                  } catch (Exception e) {
                    // squelch exceptions when attempting to invoke setter
                  }
              }
          }
      }
  }

  /**
   * @return A new instance of the standard address book contact source
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static ExternalContactSource newAddressBookContactSource() {
    // Returns a new instance on every call.
    return new AddressBookContactSourceImpl();
  }

  private AddressBookUtil() {
    // no instances
  }
}
