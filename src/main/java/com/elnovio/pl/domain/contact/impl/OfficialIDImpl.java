/*
 * Adds display helpers to an official ID bean, reading each value from the owning bean.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.OfficialIDPublicMethods;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;

import entity.OfficialID;

import gw.api.locale.DisplayKey;

import typekey.Jurisdiction;
import typekey.OfficialIDType;

public class OfficialIDImpl extends AbstractEditableRetireableBeanProxy implements OfficialIDPublicMethods {

    public OfficialIDImpl(OfficialID owner) {
        super(owner);
    }

    protected OfficialID getOwner() {
        return (OfficialID)super.getOwner();
    }

    public String getOfficialIDInsuredAndType() {
        // The contact's display name and the ID type fill the localized message; the owner's
        // contact must not be null, or getDisplayName fails.
        return DisplayKey.get("Java.OfficialID.InsuredAndOfficialIDType",
                new Object[]{getOwner().getContact().getDisplayName(),
                getOwner().getOfficialIDType()}
        );
    }

    public OfficialIDType getOfficialIDType() {
        return getOwner().getOfficialIDType();
    }

    public Jurisdiction getState() {
        return getOwner().getState();
    }
}
