/*
 * Extends the standard Gosu coercion manager with platform-specific conversions and with
 * locale-aware date and number parsing and formatting. getCoercerInternal routes display keys to
 * String first. It then lets the superclass choose, and only when that yields null does it walk a
 * chain of type tests; each match returns one of the static coercer constants or the identity
 * coercer, and null means no coercion exists. Date parsing first rewrites a leading
 * today/yesterday/tomorrow into a yyyy-MM-dd date taken from the entity access current time, then
 * tries a cascade of formats. A static map pairs Java PCF classes with PCF API classes so values
 * can pass between them unchanged.
 */
package com.elnovio.pl.system.gosu;

import com.elnovio.commons.entity.type2.IQueryType;
import com.elnovio.commons.metadata.i18n.config.GWNumberFormat;
import com.elnovio.pl.system.database.impl.ListQueryProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.gosu.entity.DisplayableKey;
import com.elnovio.pl.system.locale.IDisplayKeyType;
import com.elnovio.pl.system.service.RemoteQueryService;
import com.elnovio.pl.system.util.DateFormatUtil;
import com.elnovio.pl.system.util.NumberFormatUtil;
import com.elnovio.pl.web.config.IPCFType;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.wizard.Wizard;
import com.elnovio.util.DateConverterUtil;

import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.financials.CurrencyAmount;
import gw.api.util.LocaleUtil;
import gw.api.financials.IMoney;
import gw.api.util.UltraFastDateFormat;
import gw.config.CommonServices;
import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.i18n.DateTimeFormat;
import gw.lang.EncryptedString;
import gw.lang.parser.CoercerBase;
import gw.lang.parser.HashedObjectLiteral;
import gw.lang.parser.ICoercer;
import gw.lang.parser.ICoercionManager;
import gw.lang.parser.IGosuParser;
import gw.lang.parser.StandardCoercionManager;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IMetaType;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuObject;
import gw.lang.reflect.java.IJavaBackedType;
import gw.lang.reflect.java.IJavaType;
import gw.pl.persistence.core.Key;

import entity.KeyableBean;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.enums.EnumUtils;

import pcf.api.LocationGroup;
import pcf.api.Section;

/**
 * PL ICoercionManager implementation.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class PLCoercionManager extends StandardCoercionManager {

  // Lower-case on purpose: parseRelativeDateTime compares them against the lower-cased input, so
  // "Today" and "TODAY" match too.
  private static final String TODAY = "today";
  private static final String TOMORROW = "tomorrow";
  private static final String YESTERDAY = "yesterday";

  // Keys are Java PCF classes and values are the PCF API root types they interoperate with.
  // isJavaPCFType reads the keys and matchingPCFAndJavaPCFTypes reads the values. The map is
  // filled once by the static block below.
  private static Map<Class, Class> _javaPCFMap = new HashMap<Class, Class>();

  static {
    // Maps Java PCF types to their PCF API counterparts to allow for interop between them.
    _javaPCFMap.put(Destination.class, pcf.api.Destination.class);
    _javaPCFMap.put(Location.class, pcf.api.Location.class);
    // The key and value are the same class here, so a Java-side LocationGroup matches any PCF type
    // assignable to LocationGroup.
    _javaPCFMap.put(LocationGroup.class, LocationGroup.class);
    _javaPCFMap.put(SectionWidget.class, Section.class);
    _javaPCFMap.put(Wizard.class, pcf.api.Wizard.class);
  }

  // Declared after the static block, so the map is already filled when this instance is built.
  public static final ICoercionManager INSTANCE = new PLCoercionManager();

  /**
   * Gosu coercion override, for PL.
   */
  @Override
  public ICoercer getCoercerInternal(IType lhsType, IType rhsType, boolean runtime) {
    // The display key itself, seen through its meta type, and a display key value both go to the
    // display-key converter. These checks run before the superclass so that its choice never
    // applies to them.
    if (rhsType instanceof IMetaType && ((IMetaType) rhsType).getType() instanceof IDisplayKeyType && (IJavaType.STRING.equals(lhsType)||IJavaType.CHARSEQUENCE.equals(lhsType))) {
      return DISPLAY_KEY_TO_STRING_CONVERTER;
    }
    if (rhsType instanceof IDisplayKeyType && (IJavaType.STRING.equals(lhsType)||IJavaType.CHARSEQUENCE.equals(lhsType))) {
      return DISPLAY_KEY_TO_STRING_CONVERTER;
    }
    // The superclass gets first chance at every other pair. Everything below only adds conversions
    // that it returned null for.
    ICoercer coercer = super.getCoercerInternal(lhsType, rhsType, runtime);
    if (coercer != null) {
      return coercer;
    }
    // These comparisons use ==, so they rely on the type system handing out one canonical IType
    // per type.
    if (IJavaType.CHARSEQUENCE == lhsType) {
      return ICoercer.STRING_COERCER;
    } else if (TypeSystem.get(StringBuffer.class) == lhsType) {
      return ICoercer.STRING_BUFFER_COERCER;
    } else if (IJavaType.STRINGBUILDER == lhsType) {
      return ICoercer.STRING_BUILDER_COERCER;
    } else if (IJavaType.DATE == lhsType) {
      return ICoercer.DATE_COERCER;
    } else if (lhsType.isArray()) {
      if (IJavaType.COLLECTION.isAssignableFrom(rhsType)) {
        return COLLECTION_TO_ARRAY_COERCER;
      } else {
        IType componentType = lhsType.getComponentType();
        if ((IJavaType.STRING == componentType || IJavaType.CHARACTER == componentType || IJavaType.pCHAR == componentType) && rhsType == IJavaType.STRING) {
          return STRING_TO_ARRAY_COERCER;
        }
      }
    }
    // An array converts to a collection only when canConstructCollection confirms a concrete
    // instance can be made for the target.
    if (IJavaType.COLLECTION.isAssignableFrom(lhsType) &&
            canConstructCollection(lhsType) &&
                    rhsType.isArray()) {
      // A raw generic target, or any runtime lookup, skips the element check. At compile time with
      // a parameterized target, the array component must fit the element type. For example,
      // String[] to List<Object> passes, while String[] to List<Integer> falls through.
      if (lhsType.isGenericType() || runtime) {
        return ARRAY_TO_COLLECTION_COERCER;
      } else {
        // Finds the Collection<E> view of the target so its E can be read. For example,
        // ArrayList<String> yields Collection<String>, whose first parameter is String.
        IType collectionSuperType =
                getParameterizedCollectionSuperType(lhsType);
        IType collectionType = collectionSuperType.getTypeParameters()[0];
        if (collectionType.isAssignableFrom(rhsType.getComponentType())) {
          // only coerce if the array component type can be assigned to the collection component type
          return ARRAY_TO_COLLECTION_COERCER;
        }
      }
    }
    // A numeric target from string-like input uses the primitive/boxed converter when one exists.
    // Failing that, BigDecimal or Number gets BIG_DECIMAL_COERCER and BigInteger gets
    // BIG_INTEGER_COERCER; other numeric types fall through.
    if (TypeSystem.isNumericType(lhsType) && IJavaType.CHARSEQUENCE.isAssignableFrom(rhsType)) {
      ICoercer converter = getPrimitiveOrBoxedConverter(lhsType);
      if (converter != null) {
        return converter;
      } else if (IJavaType.BIGDECIMAL == lhsType || IJavaType.NUMBER == lhsType) {
        return ICoercer.BIG_DECIMAL_COERCER;
      } else if (lhsType == IJavaType.BIGINTEGER) {
        return ICoercer.BIG_INTEGER_COERCER;
      }
    }

    // Catches the remaining primitive or boxed targets from string-like input. The converter
    // returned here can be null.
    if (isPrimitiveOrBoxed(lhsType) && IJavaType.CHARSEQUENCE.isAssignableFrom(rhsType)) {
      return getPrimitiveOrBoxedConverter(lhsType);
    } else if ((IJavaType.CLASS).equals(lhsType.getGenericType()) && (rhsType instanceof IMetaType) && (((IMetaType) rhsType).getType() instanceof IEntityType)
            && (rhsType.getTypeParameters() == null || rhsType.getTypeParameters().length == 0 || rhsType.getTypeParameters()[0].isAssignableFrom(((IMetaType) rhsType).getType()))) {
      return META_ENTITY_TYPE_TO_CLASS_COERCER;
    } else if (TypeSystem.get(CurrencyAmount.class).isAssignableFrom(lhsType) && (IJavaType.BIGDECIMAL.equals(rhsType) || canCoerce(IJavaType.BIGDECIMAL, rhsType))) {
      return NUMERIC_TO_CURRENCYAMOUNT_COERCER;
    } else if (TypeSystem.get(CurrencyAmount.class).isAssignableFrom(rhsType) && (IJavaType.BIGDECIMAL.equals(lhsType) || canCoerce(lhsType, IJavaType.BIGDECIMAL))) {
      return CURRENCYAMOUNT_TO_NUMERIC_COERCER;
    } else if (TypeSystem.get(IEntityType.class).equals(lhsType) && (rhsType instanceof IMetaType) && (((IMetaType) rhsType).getType() instanceof IEntityType)) {
      return ICoercer.IDENTITY_COERCER;
    }
    // Same idea for type lists: ITypeList<T> takes the typelist meta type as is when T is absent
    // or assignable from it.
    if (TypeSystem.get(ITypeList.class).equals(lhsType.getGenericType()) && (rhsType instanceof IMetaType) && (((IMetaType) rhsType).getType() instanceof ITypeList)) {
      IType[] lhsTypeParameters = lhsType.getTypeParameters();
      if ((lhsTypeParameters == null) || (lhsTypeParameters.length == 0) || lhsTypeParameters[0].isAssignableFrom(((IMetaType) rhsType).getType())) {
        return ICoercer.IDENTITY_COERCER;
      }
    }
    // A typelist from a String looks up the typekey by its code. A Key, or an array of Keys, is
    // taken from keyable entities through their ids.
    if (lhsType instanceof ITypeList && IJavaType.STRING.equals(rhsType)) {
      return STRING_TO_TYPEKEY_COERCER;
    } else if (TypeSystem.get(EncryptedString.class).equals(lhsType) && IJavaType.STRING.equals(rhsType)) {
      return STRING_TO_ENCRYPTEDSTRING_COERCER;
    } else if (TypeSystem.get(Key.class).equals(lhsType) && StandardEntityAccess.isKeyableEntityClass(rhsType)) {
      return KEY_COERCER;
    } else if (lhsType.isArray() && TypeSystem.get(Key.class).equals(lhsType.getComponentType())
            && (rhsType.isArray())&&(StandardEntityAccess.isKeyableEntityClass(rhsType.getComponentType()))) {
      return KEY_ARRAY_COERCER;
    } else if (TypeSystem.get(IQueryResult.class).isAssignableFrom(lhsType) && lhsType.isParameterizedType() && rhsType.isArray() && rhsType.getComponentType() instanceof IEntityType && //noinspection unchecked
            lhsType.getTypeParameters()[0].isAssignableFrom(rhsType.getComponentType())) {
      return ARRAY_TO_QUERY_COERCER;
    }
    if ((IJavaType.COLLECTION.isAssignableFrom(lhsType)) && (rhsType instanceof IQueryResult)) {
      // An unparameterized collection target takes any query result without checking element
      // types.
      if (!lhsType.isParameterizedType()) {
        return QUERY_TO_COLLECTION_COERCER;
      } else {
        // An Object element type accepts any query. Otherwise the query must be parameterized, and
        // the collection's element type must be assignable from its element type.
        if (IJavaType.OBJECT.equals(lhsType.getTypeParameters()[0]) ||
                (rhsType.isParameterizedType() && lhsType.getTypeParameters()[0].isAssignableFrom(rhsType.getTypeParameters()[0]))) {
          return QUERY_TO_COLLECTION_COERCER;
        }
      }
    }
    // A query-typed target takes a non-query IQueryBeanResult as is, with no wrapping.
    if ((lhsType instanceof IQueryType) && !(rhsType instanceof IQueryType) && TypeSystem.get(IQueryBeanResult.class).isAssignableFrom(rhsType)) {
      return ICoercer.IDENTITY_COERCER;
    } else if (isPCFType(lhsType) && matchingPCFAndJavaPCFTypes(lhsType, rhsType)) {
      return ICoercer.IDENTITY_COERCER;
    } else if (isJavaPCFType(lhsType) && matchingPCFAndJavaPCFTypes(lhsType, rhsType)) {
      return ICoercer.IDENTITY_COERCER;
    } else if (lhsType instanceof IPCFType && rhsType instanceof IJavaType && PCFElement.class.isAssignableFrom(((IJavaType)rhsType).getIntrinsicClass())) {
      return ICoercer.IDENTITY_COERCER;
    } else if (rhsType instanceof IPCFType && lhsType instanceof IJavaType && PCFElement.class.isAssignableFrom(((IJavaType)lhsType).getIntrinsicClass())) {
      return ICoercer.IDENTITY_COERCER;
    } else if (TypeSystem.get(org.apache.commons.lang.enums.Enum.class).isAssignableFrom(lhsType) && IJavaType.CHARSEQUENCE.isAssignableFrom(rhsType)) {
      return STRING_TO_APACHE_ENUM_COERCER;
    } else if (lhsType instanceof IEntityType && TypeSystem.get(HashedObjectLiteral.class).equals(rhsType)) {
      return OBJECT_LITERAL_TO_ENTITY_COERCER;
    }
    // null tells the caller no coercion exists for this pair.
    return null;
  }

  // Whichever side is a Java type is looked up in the map, and the other side must be assignable
  // to the mapped PCF API type. If both sides are Java types, the left one is taken as the Java
  // side. A class that is not a key gives false. For example, a Java Location paired with a PCF
  // page type is true only when pcf.api.Location is assignable from that page type.
  private boolean matchingPCFAndJavaPCFTypes(IType lhsType, IType rhsType) {
    IJavaType javaType = null;
    IType pcfType = null;
    if (lhsType instanceof IJavaType) {
      javaType = (IJavaType)lhsType;
      pcfType = rhsType;
    } else if (rhsType instanceof IJavaType) {
      javaType = (IJavaType)rhsType;
      pcfType = lhsType;
    }
    if (javaType != null) {
      Class pcfTypeName = _javaPCFMap.get(javaType.getIntrinsicClass());
      if (pcfTypeName != null) {
        IType rootPCFType = TypeSystem.get(pcfTypeName);
        return rootPCFType.isAssignableFrom(pcfType);
      }
    }

    return false;
  }

  private boolean isJavaPCFType(IType lhsType) {
    if (lhsType instanceof IJavaType) {
      // Exact class membership: a subclass of a mapped class does not count.
      return _javaPCFMap.keySet().contains(((IJavaType)lhsType).getIntrinsicClass());
    }
    return false;
  }

  private boolean isPCFType(IType lhsType) {
    return lhsType instanceof IPCFType;
  }

  //
  // The following parse/format overrides provide same functionality but make some adjustments to take into
  // account the dependencies on EntityAccess / "currentTime" dependency
  //
  /**
   * This overrides the behaviour of parseDateTime() from the default impl, by utilising some of the date format code
   * which has been used to format PL dates, trying several formats in turn.
   * <P>
   * Returns null for null Strings.
   */
  @Override
  public Date parseDateTime(String str) throws ParseException {
    if (str == null) {
      return null;
    }
    // The relative word is rewritten before any parser runs, so every format below sees a plain
    // yyyy-MM-dd prefix.
    str = parseRelativeDateTime(str);
    // Without common dependencies the PL parsers are skipped entirely and the superclass parses
    // the rewritten text.
    if(PLDependencies.getCommonDependencies() == null) {
      return super.parseDateTime(str);
    }
    // Formats are tried in a fixed order, each on the previous one's failure: the shared
    // converter, two medium-date variants, two parseDate variants, the JDK default date-time
    // format in the default locale, and finally parseDate(false, true). That last call's
    // ParseException propagates to the caller. Only the first catch takes any Exception; later
    // ones catch just ParseException, so other exceptions from DateFormatUtil escape.
    try {
      return DateConverterUtil.getSharedInstance().convertStringToDate(str);
    } catch (Exception e) {
      try {
        return DateFormatUtil.parseMediumDate(true, true, str);
      } catch (ParseException e1) {
        try {
          return DateFormatUtil.parseMediumDate(true, false, str);
        } catch (ParseException e2) {
          try {
            return DateFormatUtil.parseDate(true, true, str);
          } catch (ParseException e3) {
            try {
              return DateFormatUtil.parseDate(true, false, str);
            } catch (ParseException e4) {
              try {
                DateFormat df = DateFormat.getDateTimeInstance();
                return df.parse(str);
              } catch (ParseException e5) {
                return DateFormatUtil.parseDate(false, true, str);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Replaces a leading relative day word with the matching date in yyyy-MM-dd form.
   *
   * @param str String
   * @return String
   */
  public String parseRelativeDateTime(String str) {
    // Null passes through unchanged.
    if (str == null) {
      return null;
    }
    // for example "today", "yesterday", or "tomorrow"

    String strLower = str.toLowerCase();
    // Prefix matching keeps whatever follows the word in its original case. For example,
    // "Yesterday 09:30" becomes the previous day as yyyy-MM-dd followed by " 09:30". The check is
    // prefix only, so "todays" also matches and leaves "s".
    if (strLower.startsWith(TODAY)) {
      // The date comes from entity access current time rather than the system clock. MessageFormat
      // renders it with the pattern in the default locale.
      String strToday = MessageFormat.format("{0,date,yyyy-MM-dd}", CommonServices.getEntityAccess().getCurrentTime());
      return strToday + (str.length() > TODAY.length()
              ? str.substring(TODAY.length())
              : "");
    }

    if (strLower.startsWith(YESTERDAY)) {
      // Calendar.add handles month and year rollover. The calendar uses the default time zone, so
      // the computed day follows that zone.
      Calendar yesterday = Calendar.getInstance();
      yesterday.setTime(CommonServices.getEntityAccess().getCurrentTime());
      yesterday.add(Calendar.DATE, -1);
      String strYesterday = MessageFormat.format("{0,date,yyyy-MM-dd}", yesterday.getTime());
      return strYesterday + (str.length() > YESTERDAY.length()
              ? str.substring(YESTERDAY.length())
              : "");
    }

    if (strLower.startsWith(TOMORROW)) {
      Calendar tomorrow = Calendar.getInstance();
      tomorrow.setTime(CommonServices.getEntityAccess().getCurrentTime());
      tomorrow.add(Calendar.DATE, 1);
      String strTomorrow = MessageFormat.format("{0,date,yyyy-MM-dd}", tomorrow.getTime());
      return strTomorrow + (str.length() > TOMORROW.length()
              ? str.substring(TOMORROW.length())
              : "");
    }

    // Text without a relative prefix is returned unchanged.
    return str;
  }


  // True when the generic type is Collection, List or Set, which ARRAY_TO_COLLECTION_COERCER swaps
  // for ArrayList or HashSet. It is also true when the generic type, or the type itself if it has
  // no generic type, has a no-argument constructor.
  private boolean canConstructCollection(IType lhsType) {
    //lhs has a generic type (most likely an interface).. default is that we can construct
    return ((lhsType.getGenericType() != null) && (
            //if it's a default collection, we can construct it
            ((lhsType.getGenericType() == IJavaType.COLLECTION) ||
                    (lhsType.getGenericType() == IJavaType.LIST) ||
                    (lhsType.getGenericType() == IJavaType.SET) ||
                    //otherwise have to validate
                    (lhsType.getGenericType().getTypeInfo().getConstructor() != null)
            ))
            //no generics... so it has to have a constructor
            || (lhsType.getTypeInfo().getConstructor() != null));
  }

  // Collection itself needs no lookup. Any other type is searched for its parameterized Collection
  // supertype.
  private IType getParameterizedCollectionSuperType(IType rhsType) {
    if ( rhsType == IJavaType.COLLECTION )
      return rhsType;

    return TypeSystem.findParameterizedType(rhsType, IJavaType.COLLECTION);
  }

  @Override
  public String formatDate(Date value, String strFormat) {
    // A null pattern, or missing common dependencies, gives null instead of formatted text.
    if (strFormat == null) {
      return null;
    }
    if (PLDependencies.getCommonDependencies() == null) {
      return null;
    }
    // A name known to DateTimeFormat is used as the date part of the platform output format. Any
    // other string is treated as a date pattern in the current locale.
    DateTimeFormat format = DateTimeFormat.getByName(strFormat);
    if (format == null) {
      return UltraFastDateFormat.getInstance(strFormat,
              LocaleUtil.getCurrentLocale().getJavaLocale()).format(value);
    }
    Format df = DateFormatUtil.getOutputDateFormat(format, null);
    return df.format(value);
  }

  @Override
  public String formatTime(Date value, String strFormat) {
    if (strFormat == null) {
      return null;
    }
    if (PLDependencies.getCommonDependencies() == null) {
      return null;
    }
    // Same lookup as formatDate, except the named format fills the time part and the date part is
    // null.
    DateTimeFormat format = DateTimeFormat.getByName(strFormat);
    if (format == null) {
      return UltraFastDateFormat.getInstance(strFormat,
              LocaleUtil.getCurrentLocale().getJavaLocale()).format(value);
    }
    Format df = DateFormatUtil.getOutputDateFormat(null, format);
    return df.format(value);
  }

  @Override
  public String formatNumber(Double value, String strFormat) {
    if (strFormat == null) {
      return null;
    }
    if (PLDependencies.getCommonDependencies() == null) {
      return null;
    }
    // The caller's pattern becomes a MessageFormat number style. For example, "#,##0.00" builds
    // "{0,number,#,##0.00}", which renders 1234.5 as "1,234.50" in an English locale. Keywords
    // such as "integer" or "percent" also work as styles.
    MessageFormat format = new MessageFormat("{0,number," + strFormat + "}",
            LocaleUtil.getCurrentLocale().getJavaLocale());
    return format.format(new Object[]{value});
  }

  /**
   * Parses a number, falling back to the locale's number, currency and percent formats; returns NaN if none match.
   */
  public Number parseNumber(String strValue) {
    try {
      // The platform parser is tried first. Any exception from it starts the fallbacks below.
      return NumberFormatUtil.parse(strValue);
    } catch (Exception e0) {
      GWNumberFormat numberFormat = NumberFormatUtil.getNumberFormat();
      // Thousands separators from the platform number format are stripped before the JDK parsers
      // run. For example, "1,234" becomes "1234" where the separator is a comma.
      strValue = StringUtils.replace(strValue, numberFormat.getThousandsSymbol(), "");
      Locale locale = CommonServices.getEntityAccess().getLocale();
      try {
        // Number, currency and percent formats are tried in the entity access locale. JDK parse
        // reads a leading prefix, so "12abc" gives 12 at the first step.
        return NumberFormat.getNumberInstance(locale).parse(strValue);
      } catch (Exception e1) {
        try {
          return NumberFormat.getCurrencyInstance(locale).parse(strValue);
        } catch (Exception e2) {
          try {
            return NumberFormat.getPercentInstance(locale).parse(strValue);
          } catch (Exception e3) {
            // NaN is the sentinel returned when no format matches.
            return IGosuParser.NaN;
          }
        }
      }
    }
  }

  @Override
  public BigDecimal makeBigDecimalFrom(Object obj) {
    if (obj instanceof String) {
      String strValue = (String) obj;
      // Empty text or a lone "-" gives zero, such as input a user has only started typing. Other
      // text goes through parseNumber, and its result's string form builds the BigDecimal.
      if (strValue.length() != 0 && !strValue.equals("-")) {
        return new BigDecimal(parseNumber(strValue).toString());
      }
      return IGosuParser.BIGD_ZERO;
    }
    // Non-string inputs use the superclass conversion.
    return super.makeBigDecimalFrom(obj);
  }

  // Converts a keyable bean to its id. A value that is not a KeyableBean fails the cast.
  private static final ICoercer KEY_COERCER = new CoercerBase() {
    @Override
    public Object coerceValue(IType typeToCoerceTo, Object value) {
      return ((KeyableBean) value).getId();
    }
  };

  // Builds a Key array of the same length where element i is bean i's id. A null element throws
  // NullPointerException.
  private static final ICoercer KEY_ARRAY_COERCER = new CoercerBase () {
    @Override
    public Object coerceValue(IType typeToCoerceTo, Object value){

        KeyableBean[] beans = (KeyableBean[])value;
        Key[] returnKeys = new Key[beans.length];
        for(int i = 0; i<beans.length; i++)
          returnKeys[i] = beans[i].getId();

        return returnKeys;
    }
  };

  private static final ICoercer ARRAY_TO_QUERY_COERCER = new CoercerBase() {
    @Override
    public Object coerceValue(IType typeToCoerceTo, Object value) {
      // An Object[] becomes a list view wrapped with the target's first type parameter as element
      // type. Other arrays are copied element by element through the type system, and the target
      // must then be an IQueryType for its entity type.
      if (value instanceof Object[]) {
        return new ListQueryProcessor(Arrays.asList((Object[]) value), typeToCoerceTo.getTypeParameters()[0]);
      }
      else {
        IType arrayType = TypeSystem.getFromObject(value);
        IType componentType = arrayType.getComponentType();
        int length = componentType.getArrayLength(value);
        ArrayList<Object> list = new ArrayList<Object>();
        for (int i = 0; i < length; i++) {
          list.add(componentType.getArrayComponent(value, i));
        }
        return new ListQueryProcessor(list, ((IQueryType) typeToCoerceTo).getEntityType());
      }
    }
  };

  private static final ICoercer QUERY_TO_COLLECTION_COERCER = new CoercerBase() {
    @Override
    public Object coerceValue(IType typeToCoerceTo, Object value) {
      // Returns a live view, not a copy: iteration delegates to the query and size() calls
      // getCount on every use. Since AbstractCollection's add is not overridden, adding throws
      // UnsupportedOperationException.
      final IQueryBeanResult qp = (IQueryBeanResult) value;
      return new AbstractCollection() {
        public Iterator iterator() {
          return qp.iterator();
        }

        public int size() {
          return qp.getCount();
        }
      };
    }

    // Implicit use is flagged because the result is a view backed by the query.
    @Override
    public boolean warnIfImplicit() {
      return true;
    }
  };

  private static final ICoercer STRING_TO_TYPEKEY_COERCER = new ICoercer() {

    // Looks up the typekey by the value's string form. An unknown code throws
    // IllegalArgumentException naming the target type.
    public Object coerceValue(IType typeToCoerceTo, Object value) {
      ITypeList tlType = (ITypeList) typeToCoerceTo;
      TypeKey key = tlType.getTypeKey(value.toString());
      if (key == null) {
        throw new IllegalArgumentException("Cannot convert value \"" + value + "\" to typekey of type " +
                typeToCoerceTo.getName());
      }
      return key;
    }

    public boolean warnIfImplicit() {
      return false;
    }

    public boolean handlesNull() {
      return false;
    }

    public int getPriority(IType to, IType from) {
      return 0;
    }
  };

  private static final ICoercer STRING_TO_ENCRYPTEDSTRING_COERCER = new CoercerBase() {
    @Override
    public Object coerceValue(IType typeToCoerceTo, Object value) {
      // Wraps the plain string. The cast fails on anything that is not a String.
      return new EncryptedString((String) value);
    }
  };

  private static final ICoercer DISPLAY_KEY_TO_STRING_CONVERTER = new CoercerBase() {
    @Override
    public Object coerceValue(IType typeToCoerceTo, Object value) {
      // Delegates to the globally registered coercion manager's makeStringFrom, so the text comes
      // from that manager's display-key handling.
      return CommonServices.getCoercionManager().makeStringFrom(value);
    }

    @Override
    public boolean warnIfImplicit() {
      return false;
    }
  };

  private static final ICoercer OBJECT_LITERAL_TO_ENTITY_COERCER = new ICoercer() {

    public Object coerceValue(IType typeToCoerceTo, Object value) {
      // hashCode of the literal is passed as the id to load from the root entity type. The result
      // is the loaded bean, or the DisplayableKey when no bean is available.
      HashedObjectLiteral hol = (HashedObjectLiteral)value;
      if (typeToCoerceTo.isAssignableFrom(hol.getAssignableClass())) {
        IEntityType beanType = ((IEntityType)hol.getAssignableClass()).getRootType();
        RemoteQueryService service = (RemoteQueryService)PLDependencies.getServiceFactory().getService(RemoteQueryService.class);
        DisplayableKey id = service.loadBean(beanType.getName(), hol.hashCode());
        // A missing id, or a loaded id whose type the target cannot accept, ends in a
        // RuntimeException. A literal whose class does not fit the target also reaches the final
        // throw.
        if(id == null) {
          throw new RuntimeException("No entity with id, " + hol.hashCode() + ", found for ObjectLiteral of type, " + beanType.getRelativeName());
        } else if (typeToCoerceTo.isAssignableFrom(id.getId().getType())) {
          KeyableBean bean = id.getBean(); // falls back to the DisplayableKey when no bean is available
          return bean == null ? id : bean;
        }
      }
      throw new RuntimeException("Failure attempting to convert entity class to a bean class.");
    }

    public boolean warnIfImplicit() {
      return false;
    }

    public boolean handlesNull() {
      return false;
    }

    public int getPriority(IType to, IType from) {
      return 0;
    }
  };

  private static final ICoercer META_ENTITY_TYPE_TO_CLASS_COERCER = new ICoercer() {
    public Object coerceValue(IType typeToCoerceTo, Object value) {
      // The value is the entity meta type itself. Its backing Java class is returned for the
      // Class<T> target.
      return ((IJavaBackedType) value).getBackingClass();
    }

    public boolean warnIfImplicit() {
      return false;
    }

    public boolean handlesNull() {
      return false;
    }

    public int getPriority(IType to, IType from) {
      return 0;
    }
  };

  private static final ICoercer STRING_TO_APACHE_ENUM_COERCER = new ICoercer() {
    public Object coerceValue(IType typeToCoerceTo, Object value) {
      // The name is lower-cased before lookup, so enum names must be registered in lower case. For
      // example, "ACTIVE" is looked up as "active".
      String name = CommonServices.getCoercionManager().makeStringFrom(value).toLowerCase();
      Class enumType = ((IJavaType)typeToCoerceTo).getIntrinsicClass();
      try {
        // Initializing the class first runs its static initializer, which creates and registers
        // the commons-lang Enum constants. Without that, EnumUtils could find nothing.
        Class.forName(enumType.getName(), true, enumType.getClassLoader());
      } catch (ClassNotFoundException e) {
        throw new RuntimeException(e);
      }
      return EnumUtils.getEnum(enumType, name);
    }

    public boolean warnIfImplicit() {
      return false;
    }

    public boolean handlesNull() {
      return false;
    }

    public int getPriority(IType to, IType from) {
      return 0;
    }

  };

  private static final ICoercer NUMERIC_TO_CURRENCYAMOUNT_COERCER = new CoercerBase() {
    @Override
    public Object coerceValue(IType typeToCoerceTo, Object value) {
      // The value is first converted to BigDecimal by the global coercion manager, then wrapped as
      // an amount.
      return CurrencyAmount.wrap((BigDecimal) CommonServices.getCoercionManager().convertValue(value, IJavaType.BIGDECIMAL));
    }
  };

  private static final ICoercer CURRENCYAMOUNT_TO_NUMERIC_COERCER = new CoercerBase() {
    @Override
    public Object coerceValue(IType typeToCoerceTo, Object value) {
      // Takes the amount and converts it to the requested numeric type. For example, an Integer
      // target yields the amount as an Integer.
      return CommonServices.getCoercionManager().convertValue(((IMoney) value).getAmount(), typeToCoerceTo);
    }
  };

  /**
   * Creates a collection of the requested type and populates it with the
   * values from an array.
   */
  public static final ICoercer ARRAY_TO_COLLECTION_COERCER = new CoercerBase() {
    @Override
    public Object coerceValue(IType typeToCoerceTo, Object value) {
      // Collection and List targets get an ArrayList, Set targets get a HashSet, and a non-generic
      // target is used as is. Any other generic type is built raw through its no-argument
      // constructor.
      IType genericType = typeToCoerceTo.getGenericType();
      if (genericType == IJavaType.COLLECTION || genericType == IJavaType.LIST) {
        genericType = (IType)IJavaType.ARRAYLIST;
      } else if (genericType == IJavaType.SET) {
        genericType = (IType)IJavaType.HASHSET;
      } else if (genericType == null) {
        genericType = typeToCoerceTo;
      }
      IConstructorInfo info = genericType.getTypeInfo().getConstructor();
      Collection col = (Collection)info.getConstructor().newInstance();
      // Three array shapes are handled: object arrays are added in one step, Gosu arrays go
      // through their intrinsic type, and primitive arrays are boxed by reflection. For example,
      // int[]{1, 2} becomes [1, 2] as Integers. Any other value leaves the collection empty.
      if (value instanceof Object[]) {
        Object[] arrVal = (Object[])value;
        col.addAll(Arrays.asList(arrVal));
      } else if (value instanceof IGosuObject) {
        IType arrayType = ((IGosuObject) value).getIntrinsicType();
        int iLength = arrayType.getArrayLength(value);
        for (int j = 0; j < iLength; j++) {
          col.add(arrayType.getArrayComponent(value, j));
        }
      } else if (value.getClass().isArray() && value.getClass().getComponentType().isPrimitive()) {
        for (int i = 0; i < Array.getLength(value); i++) {
          col.add(Array.get(value, i));
        }
      }
      return col;
    }
  };

  private static final ICoercer COLLECTION_TO_ARRAY_COERCER = new CoercerBase() {
    @Override
    public Object coerceValue(IType typeToCoerceTo, Object value) {
      if (value == null) {
        return null;
      }
      Collection c = (Collection)value;
      // The array is sized from c.size() and filled in iteration order. Each element is converted
      // to the component type by the global coercion manager, so a List of strings can fill an int
      // array.
      Object returnArray = typeToCoerceTo.getComponentType().makeArrayInstance(c.size());
      int i = 0;
      for (Object val : c) {
        typeToCoerceTo.setArrayComponent(returnArray, i++,
                CommonServices.getCoercionManager().convertValue(val, typeToCoerceTo.getComponentType()));
      }
      return returnArray;
    }
  };

  /**
   * This coercer converts a string into an array of the target component type.  (null is
   * returned if the string is null)
   */
  private static final ICoercer STRING_TO_ARRAY_COERCER = new CoercerBase() {
    @Override
    public Object coerceValue(IType typeToCoerceTo, Object value) {
      if (value == null) {
        return null;
      }
      IType componentType = typeToCoerceTo.getComponentType();
      // Splitting the string into elements is left to the inherited makeArrayFromString for the
      // target component type.
      return makeArrayFromString(value.toString(), componentType);
    }
  };

}
