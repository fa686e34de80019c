/*
 * Wraps a contact link status value and an array of relationships, and answers Gosu questions
 * about them. The boolean checks group the status values: linked covers not synced, synced,
 * remotely synced and broken, while the remote check accepts either synced value. Both fields are
 * final and are set only in the constructor.
 */
package gw.api.contact;

import com.elnovio.pl.domain.contact.ContactLinkStatus;
import com.elnovio.pl.domain.contact.tl.ContactBidiRel;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.util.DisplayableComparableCollection;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.Arrays;

@PublishInGosu
public class LinkStatus
{
   private final ContactLinkStatus _linkStatusValue;
   private final ContactBidiRel[] _differentRelationships;

    @Scriptable(ScriptabilityModifier.HIDDEN)
    public LinkStatus(ContactLinkStatus linkStatusValue, ContactBidiRel[] differentRelationships) {
      _linkStatusValue = linkStatusValue;
      _differentRelationships = differentRelationships;
    }

    @Scriptable(ScriptabilityModifier.ALL)
    public ContactLinkStatus getLinkStatusValue() {
      return _linkStatusValue;
    }

    @Scriptable(ScriptabilityModifier.ALL)
    public String getLinkStatusMessage() {
      return _linkStatusValue.getMessageKey().localize();
    }

    @Scriptable(ScriptabilityModifier.HIDDEN)
    public ContactBidiRel[] getDifferentRelationships() {
      return _differentRelationships;
    }

    @Scriptable(ScriptabilityModifier.ALL)
    public String getDifferentRelationshipsMessage() {
      final String message;
      // An empty array gives null rather than an empty string, so callers can test for no message;
      // the array must be non-null or this line throws.
      if (_differentRelationships.length == 0) {
        message = null;
      } else {
        // The relationships are listed through DisplayableComparableCollection, and its toString
        // text becomes the argument of the localized message.
        final DisplayableComparableCollection displayableCollection = new DisplayableComparableCollection(Arrays.asList(_differentRelationships));
        final String relationshipString = displayableCollection.toString();
        message = PLDisplayKeys.Java_ContactLinkStatus_DifferentRelationships.localize(relationshipString);
      }
      return message;
    }

    @Scriptable(ScriptabilityModifier.ALL)
    public boolean isKnown() {
      // A null status counts as known here, since UNKNOWN.equals(null) is false.
      return !ContactLinkStatus.UNKNOWN.equals(_linkStatusValue);
    }

    @Scriptable(ScriptabilityModifier.ALL)
    public boolean isLinked() {
      boolean ret = ContactLinkStatus.NOT_SYNCED.equals(_linkStatusValue)
                 || ContactLinkStatus.SYNCED.equals(_linkStatusValue)
                 || ContactLinkStatus.SYNCED_REMOTE.equals(_linkStatusValue)
                 || ContactLinkStatus.BROKEN.equals(_linkStatusValue);
      return ret;
    }

    @Scriptable(ScriptabilityModifier.ALL)
    public boolean isSyncedRemote()
    {
      // SYNCED passes here too, so every synced status passes this check; only isSynced separates
      // the plain case.
      return ContactLinkStatus.SYNCED.equals(_linkStatusValue) || ContactLinkStatus.SYNCED_REMOTE.equals(_linkStatusValue);
    }

    @Scriptable(ScriptabilityModifier.ALL)
    public boolean isBroken()
    {
      return ContactLinkStatus.BROKEN.equals(_linkStatusValue);
    }

    @Scriptable(ScriptabilityModifier.ALL)
    public boolean isSynced()
    {
      return ContactLinkStatus.SYNCED.equals(_linkStatusValue);
    }

    @Override
    @Scriptable(ScriptabilityModifier.HIDDEN)
    public String toString()
    {
      return _linkStatusValue.toString();
    }
}
