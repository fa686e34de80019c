/*
 * Static helpers that pick one of three phone numbers by primary phone type and build a vendor
 * description from a vendor type and a preferred flag.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.tl.PrimaryPhoneType;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.entity.TypeKey;

public class ContactUtil {

  public static String getPrimaryPhoneNumber(TypeKey type, String workPhone, String homePhone, String cellPhone) {
    // A TypeKey from another typelist fails this cast with ClassCastException; a null type or an
    // unmatched code returns the empty string.
    PrimaryPhoneType phoneType = (PrimaryPhoneType) type;
    if (phoneType != null && phoneType.equals(PrimaryPhoneType.TC_MOBILE.get())) {
      return cellPhone;
    } else if (phoneType != null && phoneType.equals(PrimaryPhoneType.TC_WORK.get())) {
      return workPhone;
    } else if (phoneType != null && phoneType.equals(PrimaryPhoneType.TC_HOME.get())) {
      return homePhone;
    }
    return "";
  }

  public static Object getVendorDetails(TypeKey type, Boolean preferred) {
    String result = "";
    if (type != null) {
      // For example, a vendor type whose display name is "Plumber" with preferred true gives
      // "Plumber" plus a space and the localized preferred label; a null or false preferred adds
      // nothing.
      result += type.getDisplayName();
      if (preferred != null && preferred.booleanValue()) {
        result += " " + PLDisplayKeys.Java_Vendor_Preferred.localize();
      }
      return result;
    } else {
      return result;
    }

  }

  /**
   * This version of {@link #getVendorDetails(TypeKey, Boolean)} takes a Contact.
   */
  public static Object getVendorDetails(Contact contact) {
    // The contact must not be null, because it is dereferenced directly.
    return getVendorDetails(contact.getVendorType(), contact.isPreferred());
  }
}
