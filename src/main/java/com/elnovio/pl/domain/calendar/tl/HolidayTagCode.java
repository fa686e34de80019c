package com.elnovio.pl.domain.calendar.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * Typed key for the HolidayTagCode type list; keys are resolved by code through the shared TYPE
 * cache.
 */
@TypeListName(name = "typekey.HolidayTagCode")
public final class HolidayTagCode extends TypeKeyImpl
{
	public static class HolidayTagCodeCache extends TypeKeyCache
	{
		public HolidayTagCodeCache(TypeListIntrinsicTypeCache cache, String code) {
			super(cache, code);
		}

		public HolidayTagCode get() {
			return (HolidayTagCode) getKey();
		}
	}

	public static final TypeListIntrinsicTypeCache<HolidayTagCode> TYPE = new TypeListIntrinsicTypeCache<HolidayTagCode>("HolidayTagCode");

	/**
	 * Holds only the code "general"; get() fetches the matching key from TYPE and casts it.
	 */
	public static final HolidayTagCodeCache TC_GENERAL = new HolidayTagCodeCache(TYPE, "general");

	// Member methods

	/**
	 * Constructs a new type safe enumeration value using the
	 * specified <code>code</code> value.
	 *
	 * @param type the enumerated type that this value belongs to.
	 * @param code should specify the unique code value for this
	 *             type safe enumeration value.
     */
	public HolidayTagCode(ITypeList type, String code) {
		super(type, code);
	}

	public static HolidayTagCode getTypeKey(String code) {
		return TYPE.get().getTypeKey(code);
	}

	public static List <HolidayTagCode> getAllTypeKeys() {
		return TYPE.get().getTypeKeys(true);
	}

	/**
	 * On deserialization the read copy is replaced by the instance registered under the same code,
	 * so == checks against cached keys keep holding.
	 */
	@Override
	public Object readResolve() { return getTypeKey(getCode()); }
}
