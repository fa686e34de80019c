/*
 * Gives typed access to the typekey.ResourceContext list through the TYPE holder. No codes are
 * fixed as constants, so callers depend on getTypeKey with a code string or on getAllTypeKeys, and
 * ResourceContextCache has no instances in this class.
 */
package com.elnovio.pl.system.typelist.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.ResourceContext")
public final class ResourceContext extends TypeKeyImpl {
    public static class ResourceContextCache extends TypeKeyCache {
        public ResourceContextCache(TypeListIntrinsicTypeCache cache, String code) {
            super(cache, code);
        }

        public ResourceContext get() {
            return (ResourceContext) super.getKey();
        }
    }

    /**
     * The annotation carries the prefixed name typekey.ResourceContext, while the holder is built
     * with the bare name ResourceContext.
     */
    public static final TypeListIntrinsicTypeCache<ResourceContext> TYPE = new TypeListIntrinsicTypeCache<>("ResourceContext");

    public ResourceContext(ITypeList type, String code) {
        super(type, code);
    }

    public static ResourceContext getTypeKey(String code) {
        return TYPE.get().getTypeKey(code);
    }

    public static List<ResourceContext> getAllTypeKeys() {
        return TYPE.get().getTypeKeys(true);
    }

    @Override
    public Object readResolve() {
        return getTypeKey(getCode());
    }
}
