package gw.api.contact;

import com.elnovio.pl.api.contact.LinkStatusInternal;
import com.elnovio.pl.domain.contact.ContactLinkStatus;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.util.DisplayableComparableCollection;

import gw.lang.PublishInGosu;
import typekey.ContactBidiRel;

import java.util.Arrays;

@PublishInGosu
@SuppressWarnings("UnusedDeclaration")
public class LinkStatus {

  private final ContactLinkStatus _linkStatusValue;
  private final ContactBidiRel[] _differentRelationships;

  static {
    // Runs when the class loads and gives internal code access to the private
    // getDifferentRelationships.
    LinkStatusInternal.FRIEND_ACCESSOR.init(new LinkStatusInternal.FriendAccess() {
      @Override
      public ContactBidiRel[] getDifferentRelationships(LinkStatus linkStatus) {
        return linkStatus.getDifferentRelationships();
      }
    });
  }

  /**
   * Neither argument is checked. A null status breaks getLinkStatusMessage and toString, and a
   * null array breaks getDifferentRelationshipsMessage.
   */
  public LinkStatus(ContactLinkStatus linkStatusValue, ContactBidiRel[] differentRelationships) {
    _linkStatusValue = linkStatusValue;
    _differentRelationships = differentRelationships;
  }

  /**
   * The {@link com.elnovio.pl.domain.contact.ContactLinkStatus} of a contact.
   *
   * @return the ContactLinkStatus object for this Link Status
   */
  public ContactLinkStatus getLinkStatusValue() {
    return _linkStatusValue;
  }

  /**
   * The status message that specifies whether the contact is linked and the operations that can be performed on
   * this contact.
   *
   * @return the status message associated with this LinkStatus object
   */
  public String getLinkStatusMessage() {
    return _linkStatusValue.getMessageKey().localize();
  }

  /**
   * The {@link typekey.ContactBidiRel} relationships that differ for the contact
   * between this application and the remote address book.
   */
  private ContactBidiRel[] getDifferentRelationships() {
    return _differentRelationships;
  }

  /**
   * The message indicating the relationships that are out of sync.
   * Null if there are no relationships that are different.
   */
  public String getDifferentRelationshipsMessage() {
    String message;
    // An empty array yields null, not an empty string.
    if (_differentRelationships.length == 0) {
      message = null;
    } else {
      DisplayableComparableCollection displayableCollection = new DisplayableComparableCollection(Arrays.asList(_differentRelationships));
      String relationshipString = displayableCollection.toString();
      message = PLDisplayKeys.Java_ContactLinkStatus_DifferentRelationships.localize(relationshipString);
    }
    return message;
  }

  /**
   * Is the status for the corresponding contact known?  This should be false in cases where the address book provider
   * is unavailable to quickly retrieve whether the contact is linked.
   *
   * @return true if the corresponding contact is known; false otherwise
   */
  public boolean isKnown() {
    // A null status is not equal to UNKNOWN, so it reports as known.
    return !ContactLinkStatus.UNKNOWN.equals(_linkStatusValue);
  }

  /**
   * Is the contact linked to the remote address book?
   * Synced, synced remote, not synced, or broken.
   *
   * @return true if the corresponding contact is linked; false otherwise
   */
  public boolean isLinked() {
    // UNKNOWN, null and every status not listed here give false.
    boolean ret = ContactLinkStatus.NOT_SYNCED.equals(_linkStatusValue)
                  || ContactLinkStatus.SYNCED.equals(_linkStatusValue)
                  || ContactLinkStatus.SYNCED_REMOTE.equals(_linkStatusValue)
                  || ContactLinkStatus.BROKEN.equals(_linkStatusValue);
    return ret;
  }

  /**
   * Is the link status set to SYNCED or SYNCED_REMOTE?
   *
   * @return true if the link status is SYNCED or SYNCED_REMOTE; false otherwise
   */
  public boolean isSyncedRemote() {
    // Plain SYNCED also returns true, despite the method name.
    return ContactLinkStatus.SYNCED.equals(_linkStatusValue)
        || ContactLinkStatus.SYNCED_REMOTE.equals(_linkStatusValue);
  }

  /**
   * Is the link status set to BROKEN?
   *
   * @return true if the link status is BROKEN; false otherwise
   */
  public boolean isBroken() {
    return ContactLinkStatus.BROKEN.equals(_linkStatusValue);
  }

  /**
   * Is the link status set to SYNCED?
   *
   * @return true if the link status is SYNCED; false otherwise
   */
  public boolean isSynced() {
    return ContactLinkStatus.SYNCED.equals(_linkStatusValue);
  }

  @Override
  public String toString() {
    return _linkStatusValue.toString();
  }

}
