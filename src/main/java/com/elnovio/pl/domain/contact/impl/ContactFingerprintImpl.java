package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.system.bundle.InsertCallback;
import com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.ContactFingerprint;
import entity.KeyableBean;

import gw.api.database.IQueryBeanResult;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;

/**
 * Insert callback that keeps a single fingerprint row per contact.
 */
public class ContactFingerprintImpl extends AbstractEditableBeanProxy
        implements InsertCallback {

    public ContactFingerprintImpl(ContactFingerprint owner) {
        super(owner);
    }

    /**
     * If the database already has a fingerprint for this contact, only the first one found is
     * updated with the new value. The new fingerprint is then deleted from the bundle. Unsaved
     * fingerprints in other bundles are not seen by this query.
     */
    public void beforeInsert() {
        // Check if exists prior row in database
        Query<ContactFingerprint> fingerprintsInDatabase = Queries.createQuery(ContactFingerprint.TYPE.get());
        fingerprintsInDatabase.compare(ContactFingerprint.CONTACT_PROP.get(), Relop.Equals, getOwner().getContact());
        IQueryBeanResult<ContactFingerprint> results = fingerprintsInDatabase.select();
        if (!results.isEmpty()) {

            // existing row found! Update prior row, rather than store a second one in the contact.
            ContactFingerprint existingContactFingerprint = (ContactFingerprint) getBundle().add( (KeyableBean) results.getFirstResult());
            InternalMethods.asContactFingerprintInternal(existingContactFingerprint).setAddressBookFingerprint(getOwner().getAddressBookFingerprint());

            // Remove the new ContactFingerprint so it is not inserted.
            getBundle().delete(getOwner());
        }
    }

    protected ContactFingerprint getOwner() {
        return (ContactFingerprint) super.getOwner();
    }
}
