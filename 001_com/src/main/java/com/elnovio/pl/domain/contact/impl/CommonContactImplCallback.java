package com.elnovio.pl.domain.contact.impl;

/**
 * This is a callback interface to be implemented by class "CommonContactImpl".
 */
public interface CommonContactImplCallback
    extends com.elnovio.pl.domain.contact.CommonContact
{
    /**
     * Re-declared from CommonContact so the callback contract lists the primary address getter
     * next to its setter.
     */
    @Override
    public com.elnovio.pl.domain.contact.AddressBase getPrimaryCommonAddress();
    public void setPrimaryCommonAddress(com.elnovio.pl.domain.contact.AddressBase address);
    public void addToTargetCommonContactContacts(com.elnovio.pl.domain.contact.CommonContactContact contact);
    /**
     * The implementing contact supplies the concrete link entity types, so shared code never names
     * them itself.
     */
    public gw.entity.IEntityType getContactAddressType();
    public gw.entity.IEntityType getContactContactType();
    public void addToCommonContactAddresses(com.elnovio.pl.domain.contact.CommonContactAddress address);
    public void addToSourceCommonContactContacts(com.elnovio.pl.domain.contact.CommonContactContact contact);
    /**
     * Target links are the ones added through addToTargetCommonContactContacts; source links come
     * through addToSourceCommonContactContacts.
     */
    public com.elnovio.pl.domain.contact.CommonContactContact[] getTargetCommonContactContacts();
    public com.elnovio.pl.domain.contact.CommonContactContact[] getSourceCommonContactContacts();
    public com.elnovio.pl.domain.contact.CommonContactAddress[] getCommonContactAddresses();
    public void removeFromCommonContactAddresses(com.elnovio.pl.domain.contact.CommonContactAddress address);

    /**
     * Returns a contact relationship configuration file, which provides necessary information about entities used to host them.
     *
     * @return The contact relationship configuration file.
     */
    public com.elnovio.pl.domain.contact.config.ContactRelationshipConfigFile getContactRelationshipConfig();
}
