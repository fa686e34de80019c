/*
 * Builds a ContactGraph for a given imported contact.
 */
package com.elnovio.pl.domain.contact.impl;

import entity.Contact;

interface ContactGraphFactory {
    public ContactGraph create(Contact importedContact);
}
