/*
 * Joins ContactAutoSyncWorkItem to the inherited ContactAutoSyncWorkItemStub behaviour, declaring
 * no members of its own.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.ContactAutoSyncWorkItem;
import com.elnovio.pl.domain.contact.gen.ContactAutoSyncWorkItemStub;

public class ContactAutoSyncWorkItemImpl extends ContactAutoSyncWorkItemStub implements ContactAutoSyncWorkItem
{
}
