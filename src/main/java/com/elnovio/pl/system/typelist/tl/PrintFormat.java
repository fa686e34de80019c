/*
 * Gives typed access to the typekey.PrintFormat list: TYPE holds the list, getTypeKey resolves one
 * code through it and getAllTypeKeys returns its keys. No TC_ constants exist, so every entry is
 * reached by code at run time, and PrintFormatCache is never instantiated in this class.
 */
package com.elnovio.pl.system.typelist.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.PrintFormat")
public final class PrintFormat extends TypeKeyImpl {
    public static class PrintFormatCache extends TypeKeyCache {
        public PrintFormatCache(TypeListIntrinsicTypeCache cache, String code) {
            super(cache, code);
        }

        public PrintFormat get() {
            return (PrintFormat) super.getKey();
        }
    }

    public static final TypeListIntrinsicTypeCache<PrintFormat> TYPE
            = new TypeListIntrinsicTypeCache<>("PrintFormat");

    public PrintFormat(ITypeList type, String code) {
        super(type, code);
    }

    public static PrintFormat getTypeKey(String code) {
        return TYPE.get().getTypeKey(code);
    }

    public static List<PrintFormat> getAllTypeKeys() {
        return TYPE.get().getTypeKeys(true);
    }

    @Override
    public Object readResolve() {
        // Deserialization hook: replaces the copy that was read with whatever getTypeKey returns
        // for the same code.
        return getTypeKey(getCode());
    }
}
