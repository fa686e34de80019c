/*
 * Wraps a contact's link status together with the relationships reported as different, and turns
 * them into localized messages and yes/no checks the UI can ask. Each check compares the wrapped
 * ContactLinkStatus against fixed constants. Both fields are set once, in the constructor. The
 * relationship array has a private getter and is reachable from outside only through the accessor
 * registered in the static block.
 */
package gw.api.contact;

import com.elnovio.pl.api.contact.LinkStatusInternal;
import com.elnovio.pl.domain.contact.ContactLinkStatus;

import gw.api.admin.DisplayableComparableCollection;
import gw.api.locale.DisplayKey;
import gw.lang.PublishInGosu;

import java.util.Arrays;

import typekey.ContactBidiRel;

@PublishInGosu
public class LinkStatus {
  private final ContactLinkStatus _linkStatusValue;
  private final ContactBidiRel[] _differentRelationships;

  static {
    // Lets LinkStatusInternal read the relationships without a public getter.
    LinkStatusInternal.FRIEND_ACCESSOR.init(new LinkStatusInternal.FriendAccess() {
      @Override
      public ContactBidiRel[] getDifferentRelationships(LinkStatus linkStatus) {
        return linkStatus.getDifferentRelationships();
      }
    });
  }

  public LinkStatus(ContactLinkStatus linkStatusValue, ContactBidiRel[] differentRelationships) {
    _linkStatusValue = linkStatusValue;
    _differentRelationships = differentRelationships;
  }

  public ContactLinkStatus getLinkStatusValue() {
    return _linkStatusValue;
  }

  public String getLinkStatusMessage() {
    // The display key used is the tag of the status's own message key.
    return DisplayKey.get(_linkStatusValue.getMessageKey().getTag());
  }

  private ContactBidiRel[] getDifferentRelationships() {
    return _differentRelationships;
  }

  public String getDifferentRelationshipsMessage() {
    String message;
    // An empty array yields null rather than an empty message, so callers must handle null.
    if (_differentRelationships.length == 0) {
      message = null;
    } else {
      // Joins the relationships through DisplayableComparableCollection.toString into the single
      // argument of the display key.
      DisplayableComparableCollection displayableCollection = new DisplayableComparableCollection(Arrays.asList(_differentRelationships));
      String relationshipString = displayableCollection.toString();
      message = DisplayKey.get("Java.ContactLinkStatus.DifferentRelationships", relationshipString);
    }

    return message;
  }

  /*
   * Whether the link status could be determined, i.e. is anything other than UNKNOWN.
   */
  public boolean isKnown() {
    return !ContactLinkStatus.UNKNOWN.equals(_linkStatusValue);
  }

  public boolean isLinked() {
    // Four statuses count as linked, including BROKEN; UNKNOWN and any other status do not.
    return ContactLinkStatus.NOT_SYNCED.equals(_linkStatusValue) ||
        ContactLinkStatus.SYNCED.equals(_linkStatusValue) ||
        ContactLinkStatus.SYNCED_REMOTE.equals(_linkStatusValue) ||
        ContactLinkStatus.BROKEN.equals(_linkStatusValue);
  }

  public boolean isSyncedRemote() {
    // Returns true for both SYNCED and SYNCED_REMOTE.
    return ContactLinkStatus.SYNCED.equals(_linkStatusValue) || ContactLinkStatus.SYNCED_REMOTE.equals(_linkStatusValue);
  }

  public boolean isBroken() {
    return ContactLinkStatus.BROKEN.equals(_linkStatusValue);
  }

  public boolean isSynced() {
    return ContactLinkStatus.SYNCED.equals(_linkStatusValue);
  }

  public String toString() {
    return _linkStatusValue.toString();
  }
}
