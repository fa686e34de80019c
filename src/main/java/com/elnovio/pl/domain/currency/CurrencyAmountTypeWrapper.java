package com.elnovio.pl.domain.currency;

import gw.api.financials.CurrencyAmount;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.xml.xsd.typewrapper.XSDTypeWrapper;

/**
 * Converts CurrencyAmount values to and from their string form for XSD storage. fromStorage must
 * be able to parse whatever toStorage produces.
 */
public class CurrencyAmountTypeWrapper extends XSDTypeWrapper {
    public Object toStorage(Object gosuRep) {
        // the storage version of a CurrencyAmount is its string form
        return gosuRep.toString();
    }

    public Object fromStorage(Object storageRep) {
        // rebuild the CurrencyAmount from its string form
        return new CurrencyAmount((String) storageRep);
    }

    public IType getType() {
        // the gosu rep of the type that this type wrapper wraps.
        return TypeSystem.get(CurrencyAmount.class);
    }
}
