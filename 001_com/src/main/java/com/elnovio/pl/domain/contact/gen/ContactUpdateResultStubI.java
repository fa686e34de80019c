/*
 * Declares the contract for the ContactUpdateResult entity: its entity name, a TYPE reference, one
 * property cache per property, and the abstract accessors that ContactUpdateResultStub implements.
 * Every cache is a static final built from TYPE and the property's name string. Link properties
 * use LinkPropertyInfoCache, the array property uses ArrayPropertyInfoCache, and plain columns use
 * ColumnPropertyInfoCache.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ArrayPropertyInfoCache;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactUpdateResult;
import com.elnovio.pl.domain.contact.TempToPermEntry;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.validation.old.ValidationResult;

import gw.entity.EntityName;

@EntityName(name = "entity.ContactUpdateResult")
public interface ContactUpdateResultStubI extends VersionableBean
{
    public static final EntityIntrinsicTypeReference<ContactUpdateResult> TYPE = new EntityIntrinsicTypeReference<ContactUpdateResult>("entity.ContactUpdateResult");

    /**
     * No accessors are declared for BeanVersion or ID; only their caches are exposed.
     */
    public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");

    /**
     * The stub reads both the Key and the bean form of the Contact link through this one cache.
     */
    public static final LinkPropertyInfoCache CONTACT_PROP = new LinkPropertyInfoCache(TYPE, "Contact");

    public static final LinkPropertyInfoCache CONTACTVALIDATIONRESULT_PROP = new LinkPropertyInfoCache(TYPE, "ContactValidationResult");

    public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");

    /**
     * Elements of this array property are added or removed singly through the methods below, not
     * set as a whole.
     */
    public static final ArrayPropertyInfoCache TEMPTOPERMENTRYS_PROP = new ArrayPropertyInfoCache(TYPE, "TempToPermEntrys");

    abstract Key getContactID();

    abstract void setContactID(Key param1);

    abstract Contact getContact();

    abstract void setContact(Contact param1);

    abstract void mergeImportedContact(Contact param1);

    abstract Key getContactValidationResultID();

    abstract void setContactValidationResultID(Key param1);

    abstract ValidationResult getContactValidationResult();

    abstract void setContactValidationResult(ValidationResult param1);

    abstract void mergeImportedContactValidationResult(ValidationResult param1);

    abstract TempToPermEntry[] getTempToPermEntrys();

    abstract void addToTempToPermEntrys(TempToPermEntry param1);

    /**
     * Both removal overloads act on the same array property; one takes the element's Key, the
     * other the element itself.
     */
    abstract void removeFromTempToPermEntrys(Key param1);

    abstract void removeFromTempToPermEntrys(TempToPermEntry param1);
}
