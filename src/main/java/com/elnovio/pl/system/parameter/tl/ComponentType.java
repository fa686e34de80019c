package com.elnovio.pl.system.parameter.tl;

import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * Typelist of the components a Parameter belongs to. Its codes come from the typelist metadata;
 * callers look keys up by code through getTypeKey.
 */
@TypeListName(name = "typekey.ComponentType")
public final class ComponentType extends TypeKeyImpl {
    public static final TypeListIntrinsicTypeCache<ComponentType> TYPE = new TypeListIntrinsicTypeCache<>("ComponentType");

    public ComponentType(ITypeList type, String code) {
        super(type, code);
    }

    public static ComponentType getTypeKey(String code) {
        return TYPE.get().getTypeKey(code);
    }

    public static List<ComponentType> getAllTypeKeys() {
        return TYPE.get().getTypeKeys(true);
    }

    /**
     * Replaces a deserialized copy with the registered key for the same code.
     */
    @Override
    public Object readResolve() {
        return getTypeKey(getCode());
    }
}
