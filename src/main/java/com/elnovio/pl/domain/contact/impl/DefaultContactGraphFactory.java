/*
 * Hands out one contact graph per contact object, caching each graph so repeated calls with the
 * same instance return the same graph.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.Contact;

import java.util.IdentityHashMap;
import java.util.Map;

class DefaultContactGraphFactory implements ContactGraphFactory {

    private Map<Contact, ContactGraph> _graphsByContact;

    DefaultContactGraphFactory() {
        // An identity map compares keys by reference, so two distinct contact objects that are
        // equal still get separate graphs.
        _graphsByContact = new IdentityHashMap<Contact, ContactGraph>();
    }

    @Override
    public ContactGraph create(Contact contact) {
        // The graph is built only on the first request for a given contact object.
        if (!_graphsByContact.containsKey(contact)) {
            _graphsByContact.put(contact, new ContactGraph(InternalMethods.asContactInternal(contact)));
        }
        return _graphsByContact.get(contact);
    }
}
