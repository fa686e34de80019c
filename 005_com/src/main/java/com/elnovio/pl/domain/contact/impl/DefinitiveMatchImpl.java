/*
 * Holds the one definitive match that the address book plugin reports for a local contact, and
 * uses it for linking, creating and user messages. The constructor calls the plugin once and keeps
 * the result, and every later method reads that stored result, so the answer is not refreshed
 * while this object lives. The matched contact, when present, feeds the query-style result and the
 * link operations. It also drives the rule that the local contact may be created in the address
 * book only when nothing matched.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.addressbook.AddressBookPluginGateway;
import com.elnovio.pl.domain.contact.AddressBookMatchContextType;
import com.elnovio.pl.domain.contact.DefinitiveMatch;
import com.elnovio.pl.system.database.EmptyQueryProcessor;
import com.elnovio.pl.system.database.impl.ListQueryProcessor;
import com.elnovio.pl.system.locale.DisplayKey;

import entity.AddressBookConvertable;
import entity.Contact;
import entity.ContactFindMatchResult;

import gw.api.database.IQueryBeanResult;

import java.util.Collections;

import typekey.ContactMatchResultType;

@Deprecated
class DefinitiveMatchImpl extends AddressBookMatchImplBase implements DefinitiveMatch {

    /**
     * Plugin answer captured at construction; it carries both the result type and the matched
     * contact, and the contact may be null.
     */
    private ContactFindMatchResult _adapterResult;

    public DefinitiveMatchImpl(Contact localContact, AddressBookMatchContextType contextType) {
        super(localContact, contextType);

        // The lookup uses the contact that the base class stored, read back through
        // getLocalContact().
        _adapterResult = AddressBookPluginGateway.findDefinitiveMatch(getLocalContact());
    }

    @Override
    public boolean isAutoLinkable() {
        // Only a plausible match can be linked automatically; implausible, incompatible-type and
        // every other result type return false.
        return ContactMatchResultType.TC_PLAUSIBLE_MATCH.get().equals(_adapterResult.getResultType());
    }

    @Override
    public boolean canLinkTo(Contact addressBookContact) {
        return getLocalContact().canLinkTo(addressBookContact);
    }

    @Override
    public void linkTo(Contact addressBookContact) {
        // The existing link is dropped first, then the local contact is linked to the given
        // contact.
        getLocalContact().unlink();
        getLocalContact().linkTo(addressBookContact);
    }

    @Override
    public void link() {
        // Links to the stored match through linkTo, so any existing link is dropped first.
        linkTo(getMatchingContact());
    }

    @Override
    public void linkToAddressBookConvertable(AddressBookConvertable addressBookConvertable) {
        // Unlinking before relinking leaves the convertable tied only to the plugin's matched
        // contact.
        addressBookConvertable.unlink();
        addressBookConvertable.linkTo(_adapterResult.getContact());
    }

    @Override
    public String getMessage() {
        final DisplayKey displayKey;
        // Creating is checked before linking. In linking mode only implausible and
        // incompatible-type results produce a message, and every other case gives null.
        if (isCreating()) {
            displayKey = new DisplayKey("Java.Contact.CreateDefinitiveMatch");
        } else if (isLinking()) {
            if (ContactMatchResultType.TC_IMPLAUSIBLE_MATCH.get().equals(_adapterResult.getResultType())) {
                displayKey = new DisplayKey("Java.Contact.DefinitiveMatch.Implausible");
            } else if (ContactMatchResultType.TC_INCOMPATIBLE_TYPE.get().equals(_adapterResult.getResultType())) {
                displayKey = new DisplayKey("Java.Contact.DefinitiveMatch.IncompatibleType");
            } else {
                displayKey = null;
            }
        } else {
            displayKey = null;
        }

        // The tag is resolved through the locale lookup; with no key the method returns null
        // rather than an empty string.
        return displayKey == null ? null : gw.api.locale.DisplayKey.get(displayKey.getTag());
    }

    public IQueryBeanResult getMatches() {
        IQueryBeanResult result;

        // One match gives a one-element result; otherwise an empty result typed as Contact, so the
        // caller never gets null here.
        if (hasMatches()) {
            Contact contact = getMatchingContact();
            result = new ListQueryProcessor<Contact>(Collections.singletonList(contact), Contact.TYPE.get());
        } else {
            result = new EmptyQueryProcessor<Contact>(Contact.TYPE.get());
        }

        return result;
    }

    public boolean hasMatches() {
        return (getMatchingContact() != null);
    }

    public boolean canCreateInAddressBook() {
        // Creating is allowed exactly when no contact matched, the inverse of hasMatches.
        return !hasMatches();
    }

    public boolean canDelete() {
        return false;
    }

    public void createInAddressBook(boolean onlyPrimaryRelationships) {
        // Refuses to create when a match exists, keeping the local contact from being created in
        // the address book alongside its definitive match.
        if (!canCreateInAddressBook()) {
            throw new IllegalStateException(
                    "Cannot create the local contact in the Address Book: it has a definitive match");
        }

        getLocalContact().createInAddressBook(onlyPrimaryRelationships);
    }

    public Contact getMatchingContact() {
        return _adapterResult.getContact();
    }

}
