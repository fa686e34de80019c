/*
 * Static helpers that choose a contact's primary phone number from its phone type key and build a
 * vendor label from the vendor type and the preferred flag.
 */
package com.elnovio.pl.domain.contact.impl;

import entity.Contact;

import gw.api.locale.DisplayKey;
import gw.entity.TypeKey;

import typekey.PrimaryPhoneType;

public class ContactUtil {

    public static String getPrimaryPhoneNumber(TypeKey type, String workPhone, String homePhone, String cellPhone) {
        // The cast expects a primary phone type key; a null key, or any code other than mobile,
        // work or home, gives the empty string.
        PrimaryPhoneType phoneType = (PrimaryPhoneType) type;
        if (phoneType != null && phoneType.equals(PrimaryPhoneType.TC_MOBILE.get())) {
            return cellPhone;
        } else if (phoneType != null && phoneType.equals(PrimaryPhoneType.TC_WORK.get())) {
            return workPhone;
        } else if (phoneType != null && phoneType.equals(PrimaryPhoneType.TC_HOME.get())){
            return homePhone;
        }
        return "";
    }

    public static Object getVendorDetails(TypeKey type, Boolean preferred) {
        String result = "";
        // With no vendor type the result is empty even when preferred is true; otherwise a type
        // shown as X with preferred set gives X, a space and the localized preferred label.
        if (type != null) {
            result = result + type.getDisplayName();
            if (preferred != null && preferred) {
                result = result + " " + DisplayKey.get("Java.Vendor.Preferred");
            }
            return result;
        }
        return result;
    }

    public static Object getVendorDetails(Contact contact) {
        // Reads the vendor type and preferred flag from the contact and applies the same rules.
        return getVendorDetails(contact.getVendorType(), contact.isPreferred());
    }
}
