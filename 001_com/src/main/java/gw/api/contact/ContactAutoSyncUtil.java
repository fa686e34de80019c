/*
 * Splits the contacts linked to one address book contact into ID ranges and syncs each range
 * against that address book contact. createAutoSyncWorkItem finds the lowest and highest Contact
 * ID in the whole table. createWorkItems then keeps halving that range until each part holds no
 * more than the configured chunk size of matching contacts, and commits one
 * ContactAutoSyncWorkItem for each part that has matches. autoSyncContact handles one such range.
 * It fetches the address book contact once, compares its fingerprint with each local contact's
 * stored and recalculated fingerprints, and copies data into every contact where either differs,
 * committing all of them in one bundle.
 */
package gw.api.contact;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.system.database.MaxSQLFunction;
import com.elnovio.commons.system.database.MinSQLFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.domain.addressbook.ContactRelationshipLookupType;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactAutoSyncWorkItem;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.util.ArgCheck;

import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.api.system.PLConfigParameters;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.Iterator;

@PublishInGosu
public class ContactAutoSyncUtil {

    /**
     * minID and maxID bound the contact query. A null addressBookUID is rejected before any query
     * runs.
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public static void autoSyncContact(String addressBookUID, Key minID, Key maxID) {
        ArgCheck.nonNull(addressBookUID, "addressBookUID");
        PLLoggerCategory.ADDRESS_SYNC.debug("autoSyncContact: " + addressBookUID);

        IQueryBeanResult<Contact> queryProcessor = PLDependencies.getContactFinder().findAutoSyncContactsByAddressBookUID(addressBookUID, minID, maxID);

        Iterator<Contact> iterator = queryProcessor.iterator();
        // The remote contact is looked up and a bundle created only when at least one contact
        // matches, so an empty range costs a single query.
        if (iterator.hasNext()) {
            EntityBundle bundle = new EntityBundleImpl();

            // The fingerprint is calculated once here and compared against every contact in the
            // loop.
            Contact remoteContact = PLDependencies.getContactFinder().findAddressBookContactByAddressBookUID(addressBookUID, ContactRelationshipLookupType.SYNCABLE, null);
            String fingerPrint = remoteContact.calculateFingerprint();

            if (PLLoggerCategory.ADDRESS_SYNC.isDebugEnabled()) {
                PLLoggerCategory.ADDRESS_SYNC.debug(String.format("autoSyncContact: ABUID=%s fp=%s for %s", addressBookUID, fingerPrint, remoteContact));
            }

            int contactCounter = 0;
            int syncedContactCounter = 0;
            while (iterator.hasNext()) {
                contactCounter++;
                Contact contact = iterator.next();

                String abFP = contact.getAddressBookFingerprint();
                String calcFP = contact.calculateFingerprint();

                // Either mismatch triggers a sync. For example, a contact whose stored fingerprint
                // still matches but whose local data now yields a different calculated fingerprint
                // is synced again.
                if (!fingerPrint.equals(abFP) || !fingerPrint.equals(calcFP)) {
                    // ensure the contact is registered against a new bundle
                    contact = (Contact) bundle.loadBean(contact.getID());
                    // Only the copy loaded into the new bundle is changed, so the commit below
                    // picks up exactly the synced contacts.
                    contact.syncToContact(remoteContact);
                    syncedContactCounter++;
                }
            }


            PLLoggerCategory.ADDRESS_SYNC.info("autoSyncContact: synced " + syncedContactCounter + " out of " + contactCounter + " total contacts");

            // One commit covers the whole range after the loop. It runs even when no contact
            // needed syncing.
            bundle.commit();

            PLLoggerCategory.ADDRESS_SYNC.info("autoSyncContact: bundle with " + syncedContactCounter + " synced contacts committed");
        }

    }

    /**
     * The ID range spans every Contact row, not just the ones linked to this address book;
     * filtering by addressBookUID happens inside createWorkItems.
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public static void createAutoSyncWorkItem(String addressBookUID) {
        //Create a query to run the max() min() SQL functions on the id, so we cover all Contacts in the db
        QueryImpl<Contact> query = new QueryImpl<Contact>(Contact.TYPE.get());

        IQueryResult<Contact, QueryRow> maxQueryResult = query.getProcessor().select(new QueryColumnBeanPath(new MaxSQLFunction(Contact.ID_PROP.get()), Contact.ID_PROP.get()));
        // Column 0 of the single result row holds the aggregate value.
        Key maxID = (Key) maxQueryResult.getFirstResult().getColumn(0);

        IQueryResult<Contact, QueryRow> minQueryResult = query.getProcessor().select(new QueryColumnBeanPath(new MinSQLFunction(Contact.ID_PROP.get()), Contact.ID_PROP.get()));
        Key minID = (Key) minQueryResult.getFirstResult().getColumn(0);

        // Workers are notified only after every work item has been committed by the recursion.
        createWorkItems(addressBookUID, minID, maxID);
        
        // If required notify the distributed workers that the workload has changed.
        if(PLConfigParameters.InstantaneousContactAutoSync.getValue())
            PLDependencies.getDistributedWorkerManager().notifyWorkers(BatchProcessType.TC_CONTACTAUTOSYNC.get());
    }

    /**
     * Creates a work item for the AB user for a range of Contacts that have been grouped with the AB contact
     */
    private static void createWorkItems(String addressBookUID, Key minID, Key maxID) {
        IQueryBeanResult queryProcessor = PLDependencies.getContactFinder().findAutoSyncContactsByAddressBookUID(addressBookUID, minID, maxID);

        int workItemChunkSize = PLConfigParameters.ContactAutoSyncWorkItemChunkSize.getValue();
        // Counting stops at chunk size + 1, which is enough to tell whether the range must be
        // split. For example, with a chunk size of 100 a count of 101 means split, and the exact
        // total is never computed.
        int count = queryProcessor.getCountLimitedBy(workItemChunkSize + 1);

        PLLoggerCategory.ADDRESS_SYNC.info(String.format("CreateWorkItems: addressBookUID: %s minID: %s maxID: %s count: %d" ,addressBookUID, minID, maxID, count));

        if (count > workItemChunkSize) {
            // The range is split at its midpoint. For example, min 10 and max 21 give 10 + 11/2 =
            // 15, so the halves are [10,15] and [16,21]: no ID is shared and none is skipped. Each
            // half is counted again and may split further.
            Key midID = new Key(Contact.TYPE.get(), minID.getValue() + (maxID.getValue() - minID.getValue()) / 2);
            createWorkItems(addressBookUID, minID, midID);

            midID = new Key(Contact.TYPE.get(), minID.getValue() + (maxID.getValue() - minID.getValue()) / 2 + 1);
            createWorkItems(addressBookUID, midID, maxID);

        } else if (count == 0) {
            if (PLLoggerCategory.ADDRESS_SYNC.isDebugEnabled()) {
                PLLoggerCategory.ADDRESS_SYNC.debug(String.format("createWorkItems: not matching result for ABUID=%s between contact ids %s and %s", addressBookUID, minID, maxID));
            }

        } else {
            // Each work item is committed in its own bundle, so items for earlier ranges are
            // already stored before later ranges are handled.
            EntityBundle bundle = new EntityBundleImpl();

            ContactAutoSyncWorkItem item = ContactAutoSyncWorkItem.TYPE.newInstance(bundle);
            item.setAddressBookUID(addressBookUID);
            // The bounds are stored as raw numeric ID values, not as Key objects.
            item.setMinContact(minID.getValue());
            item.setMaxContact(maxID.getValue());
            item.setCreationTime(PLDependencies.getSystemClock().getDateTime());
            bundle.commit();

            if (PLLoggerCategory.ADDRESS_SYNC.isDebugEnabled()) {
                PLLoggerCategory.ADDRESS_SYNC.debug(String.format("createWorkItems: %s for ABUID=%s minID=%s maxID=%s", item.getId(), addressBookUID, minID, maxID));
            }
        }
    }

}
