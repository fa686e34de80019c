/*
 * Supplies a dynamic enumeration for XSD generation from the NoteSecurityType typelist: values
 * lists each code the typelist returns, and description maps a code back to its typekey's
 * description.
 */
package com.elnovio.pl.system.security.config;

import gw.xml.parser2.IXSDDynamicEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import typekey.NoteSecurityType;

public class NoteSecurityLevel implements IXSDDynamicEnum {
    public static Collection<String> values() {
        List<NoteSecurityType> securityTypes = NoteSecurityType.TYPE.get().getTypeKeys(false);
        List<String> retVal = new ArrayList<>(securityTypes.size());
        for (NoteSecurityType securityType : securityTypes) {
          retVal.add(securityType.getCode());
        }

        return retVal;
    }

    public static String description(String code) {
        NoteSecurityType securityType = getTypeByName(code);
        // A code with no matching typekey gives null instead of being dereferenced.
        return securityType != null ? securityType.getDescription() : null;

    }

    public static NoteSecurityType getTypeByName(String name) {
        return NoteSecurityType.TYPE.get().getTypeKey(name);
    }
}
