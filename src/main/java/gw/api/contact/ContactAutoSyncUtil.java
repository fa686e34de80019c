/*
 * Deprecated static entry points that forward to one shared instance, so the base class's sync and
 * work-item logic runs with this subclass's contact sync step.
 */
package gw.api.contact;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.Contact;

import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Key;

@PublishInGosu
@Deprecated
public class ContactAutoSyncUtil extends ContactAutoSyncUtilBase {
  /**
   * The single instance that every static method uses. The protected constructor leaves room for
   * subclasses.
   */
  private static final ContactAutoSyncUtil INSTANCE = new ContactAutoSyncUtil();

  protected ContactAutoSyncUtil() {
  }

  @Deprecated
  public static void autoSyncContact(String addressBookUID) {
    // Passing null bounds and a null new UID means the sync is not limited to an ID range.
    autoSyncContact(addressBookUID, null, null, null);    
  }

  @Deprecated
  public static void autoSyncContact(String addressBookUID, String newAddressBookUID) {
    autoSyncContact(addressBookUID, null, null, newAddressBookUID);
  }

  @Deprecated
  public static void autoSyncContact(String addressBookUID, Key minID, Key maxID, String newAddressBookUID) {
    INSTANCE.syncContact(addressBookUID, minID, maxID, newAddressBookUID);
  }

  @Deprecated
  public static void createAutoSyncWorkItem(String addressBookUID) {
    createAutoSyncWorkItem(addressBookUID, null);    
  }

  @Deprecated
  public static void createAutoSyncWorkItem(String addressBookUID, String newAddressBookUID) {
    INSTANCE.createWorkItem(addressBookUID, newAddressBookUID);    
  }

  @Override
  protected void performSyncContact(Contact remoteContact, Contact contact) {
    // Hands the remote contact to the local contact's internal syncToContact to carry out the
    // per-contact sync.
    InternalMethods.asContactInternal(contact).syncToContact(remoteContact);
  }
}
