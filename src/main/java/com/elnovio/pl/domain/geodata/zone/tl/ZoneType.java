package com.elnovio.pl.domain.geodata.zone.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * Typekey class bound to the ZoneType typelist.
 */
@TypeListName(name = "typekey.ZoneType")
public final class ZoneType extends TypeKeyImpl {
	/**
	 * Holds a typelist and a code, and resolves the typekey through that typelist when get() is
	 * called.
	 */
	public static class ZoneTypeCache extends TypeKeyCache {

		/**
		 * Creates a new {@link ZoneTypeCache}.
		 * 
		 * @param cache
		 *          the underlying cache.
		 * @param code
		 *          an element from this typelist.
		 */
		public ZoneTypeCache(final TypeListIntrinsicTypeCache cache,
				final String code) {
			super(cache, code);
		}

		/**
		 * Maps the underlying typekey to a {@link ZoneType}.
		 * 
		 * @return gets the underlying {@code ZoneType} instance.
		 */
		public ZoneType get() {
			// The cast relies on the cache having been built with this typelist.
			return (ZoneType) super.getKey();
		}
	}

	/**
	 * Reference to this typelist.
	 */
	public static final TypeListIntrinsicTypeCache<ZoneType> TYPE = new TypeListIntrinsicTypeCache<ZoneType>(
			"ZoneType");

	/**
	 * Reference to the "country" typekey instance.
	 */
	public static final ZoneTypeCache TC_COUNTRY = new ZoneTypeCache(TYPE,
			"country");
	/**
	 * Reference to the "unknown" typekey instance.
	 */
	public static final ZoneTypeCache TC_UNKNOWN = new ZoneTypeCache(TYPE,
			"unknown");

	/**
	 * Creates a new {@link ZoneType}.
	 * 
	 * @param type
	 * @param code
	 */
	public ZoneType(ITypeList type, String code) {
		super(type, code);
	}

	public static ZoneType getTypeKey(String code) {
		return TYPE.get().getTypeKey(code);
	}

	public static List<ZoneType> getAllTypeKeys() {
		return TYPE.get().getTypeKeys(true);
	}

	@Override
	public Object readResolve() {
		// Deserialization returns the canonical typekey for the same code, so a deserialized copy
		// is never a second instance of that typekey.
		return getTypeKey(getCode());
	}
}
