package com.elnovio.pl.domain.calendar.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * Typed key for the Weekdays type list; each TC_ constant wraps one code resolved through TYPE.
 */
@TypeListName(name = "typekey.Weekdays")
public final class Weekdays extends TypeKeyImpl
{
	public static class WeekdaysCache extends TypeKeyCache
	{
		public WeekdaysCache(TypeListIntrinsicTypeCache cache, String code) {
			super(cache, code);
		}

		public Weekdays get() {
			return (Weekdays) getKey();
		}
	}

	public static final TypeListIntrinsicTypeCache<Weekdays> TYPE = new TypeListIntrinsicTypeCache<Weekdays>("Weekdays");

	/**
	 * Declared alphabetically, not in week order, so declaration order gives no day sequence;
	 * codes are capitalised day names such as "Monday".
	 */
	public static final WeekdaysCache TC_FRIDAY = new WeekdaysCache(TYPE, "Friday");
	public static final WeekdaysCache TC_MONDAY = new WeekdaysCache(TYPE, "Monday");
	public static final WeekdaysCache TC_SATURDAY = new WeekdaysCache(TYPE, "Saturday");
	public static final WeekdaysCache TC_SUNDAY = new WeekdaysCache(TYPE, "Sunday");
	public static final WeekdaysCache TC_THURSDAY = new WeekdaysCache(TYPE, "Thursday");
	public static final WeekdaysCache TC_TUESDAY = new WeekdaysCache(TYPE, "Tuesday");
	public static final WeekdaysCache TC_WEDNESDAY = new WeekdaysCache(TYPE, "Wednesday");

	// Member methods

	/**
	 * Constructs a new type safe enumeration value using the
	 * specified <code>code</code> value.
	 *
	 * @param type the enumerated type that this value belongs to.
	 * @param code should specify the unique code value for this
	 *             type safe enumeration value.
     */
	public Weekdays(ITypeList type, String code) {
		super(type, code);
	}

	public static Weekdays getTypeKey(String code) {
		return TYPE.get().getTypeKey(code);
	}

	public static List <Weekdays> getAllTypeKeys() {
		return TYPE.get().getTypeKeys(true);
	}

	/**
	 * On deserialization the registered key for this code is returned in place of the read copy,
	 * so identity comparisons with TC_ keys hold.
	 */
	@Override
	public Object readResolve() { return getTypeKey(getCode()); }
}
