/*
 * Declares one factory method that builds a ContactGraph for a given contact.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.Contact;

interface ContactGraphFactory
{
  ContactGraph create( Contact contact );
}
