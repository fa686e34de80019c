/*
 * Reusable list filters that each work two ways: applyFilter tests one in-memory object, and
 * filterQuery narrows a database Query by adding restrictions to its primary table. The equality
 * and membership filters compare a property's raw field value. The date filters compare a date
 * property with "now", read from the system clock or the business calendar at each call, so their
 * results move as time passes. DaysBase holds the day count and exposes it as the single filter
 * parameter, and the CompareNDays subclasses share its "N days before now" cutoff. applyFilter
 * casts its argument to Bean, so these filters expect beans.
 */
package gw.api.util;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.GroupingQuery;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.filters.ParameterizedFilter;
import com.elnovio.pl.system.filters.QueryBasedQueryFilter;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.util.DateTimeUtil;

import entity.Editable;

import gw.api.database.DBDateRange;
import gw.api.locale.DisplayKey;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.java.JavaTypes;
import gw.pl.persistence.core.Bean;
import gw.pl.util.ArgCheck;
import gw.pl.util.StaticInt;

import java.util.Date;

import org.apache.commons.lang.ObjectUtils;

public class CoreFilters {
  /**
   * Accepts everything; toString provides a localized representation of this filter
   */
  public static class AllFilter implements QueryBasedQueryFilter {
    @Override
    public boolean applyFilter(Object obj) {
      return true;
    }

    @Override
    public Query filterQuery(Query query) {
      return query;
    }
    
    @Override
    public String toString() {
      return DisplayKey.get("Java.ListView.Filter.All");
    }
  }

  @Deprecated
  public static QueryBasedQueryFilter ALL = new CoreFilters.AllFilter();

  /**
   * Rejects every object. filterQuery returns null instead of a query, so callers must handle a
   * null result.
   */
  public static QueryBasedQueryFilter NONE = new QueryBasedQueryFilter() {
    @Override
    public boolean applyFilter(Object obj) {
      return false;
    }

    @Override
    public Query filterQuery(Query query) {
      return null;
    }
  };

  /**
   * A null value is allowed: ObjectUtils.equals treats two nulls as equal, so the filter then
   * matches beans whose field is null.
   */
  public static class Equals implements QueryBasedQueryFilter {
    private IEntityPropertyInfo _propertyInfo;
    private Object _value;

    public Equals(IEntityPropertyInfo propertyInfo, Object value) {
      ArgCheck.nonNull(propertyInfo, "propertyInfo");
      _propertyInfo = propertyInfo;
      _value = value;
    }

    @Override
    public boolean applyFilter(Object obj) {
      Bean bean = (Bean) obj;
      return ObjectUtils.equals(_value, InternalMethods.asBeanInternal(bean).getRawFieldValue(_propertyInfo));
    }

    @Override
    public Query filterQuery(Query query) {
      Restriction restriction = query.getPrimaryTableObject().getRestriction();
      restriction.compareEquals(_propertyInfo, _value, true);
      return query;
    }
  }

  /**
   * The property info is converted to its internal form so that allowNullValue can be checked when
   * building the query.
   */
  public static class NotEquals implements QueryBasedQueryFilter {
    private IEntityPropInfoInternal _propertyInfo;
    private Object _value;

    public NotEquals(IEntityPropertyInfo propertyInfo, Object value) {
      ArgCheck.nonNull(propertyInfo, "propertyInfo");
      _propertyInfo = InternalMethods.asIEntityPropInfoInternal(propertyInfo);
      _value = value;
    }

    @Override
    public boolean applyFilter(Object obj) {
      Bean bean = (Bean) obj;
      return !ObjectUtils.equals(_value, InternalMethods.asBeanInternal(bean).getRawFieldValue(_propertyInfo));
    }

    @Override
    public Query filterQuery(Query query) {
      Restriction restriction = query.getPrimaryTableObject().getRestriction();
      // For nullable columns, rows holding null also count as "not equal"
      if (_propertyInfo.allowNullValue() && _value != null) {
        restriction.createOrRestriction().compare(_propertyInfo, Relop.NE_RELOP, _value, true);
        restriction.createOrRestriction().compareEquals(_propertyInfo, null, false);
      } else {
        restriction.compare(_propertyInfo, Relop.NE_RELOP, _value, true);
      }
      return query;
    }
  }

  /**
   * The constructor rejects a null array, an empty array and any null element. Its error message
   * numbers elements from 1, so the first null is reported as "value number 1".
   */
  public static class In implements QueryBasedQueryFilter {
    private IEntityPropertyInfo _propertyInfo;
    private Object[] _values;

    public In(IEntityPropertyInfo propertyInfo, Object[] values) {
      ArgCheck.nonNull(propertyInfo, "propertyInfo");
      ArgCheck.nonNull(values, "values");
      ArgCheck.greaterThan(values.length, 0, "values");
      for (int i = 0; i < values.length; i++) {
        Object value = values[i];
        ArgCheck.nonNull(value, "value number " + (i + 1));
      }
      _propertyInfo = propertyInfo;
      _values = values;
    }

    @Override
    public boolean applyFilter(Object obj) {
      Bean bean = (Bean) obj;
      Object propertyInfoValue = InternalMethods.asBeanInternal(bean).getRawFieldValue(_propertyInfo);
      // Linear scan that stops at the first value equal to the bean's raw field value.
      for (Object _value : _values) {
        if (ObjectUtils.equals(_value, propertyInfoValue)) {
          return true;
        }
      }
      return false;
    }

    @Override
    public Query filterQuery(Query query) {
      Restriction restriction = query.getPrimaryTableObject().getRestriction();
      restriction.compareValueListWithInClause(_propertyInfo, _values);
      return query;
    }
  }

  public static class DateInLastBusinessWeek implements QueryBasedQueryFilter {
    private IEntityPropertyInfo _propertyInfo;

    /**
     * Only properties whose type is assignable to Date are accepted, because both filter paths
     * treat the field as a Date.
     */
    public DateInLastBusinessWeek(IEntityPropertyInfo propertyInfo) {
      ArgCheck.nonNull(propertyInfo, "propertyInfo");
      if (!TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.DATE(), propertyInfo.getFeatureType())) {
        throw new IllegalArgumentException(propertyInfo + " is not a date property");
      }
      _propertyInfo = propertyInfo;
    }

    @Override
    public boolean applyFilter(Object obj) {
      Bean bean = (Bean) obj;
      // Which week counts as current is decided by the business calendar at call time, not by a
      // fixed seven days.
      return PLDependencies.getBusinessCalendar().getWorker().isDuringCurrentBusinessWeek((Date) bean.getFieldValue(_propertyInfo));
    }

    @Override
    public Query filterQuery(Query query) {
      DBDateRange dateRange = PLDependencies.getBusinessCalendar().getWorker().getCurrentBusinessWeekRange();
      query.getPrimaryTableObject().getRestriction().compareRange(_propertyInfo, dateRange, true);
      return query;
    }
  }

  public static class CreatedInLastBusinessWeek extends DateInLastBusinessWeek {
    /**
     * Filters on the creation-time property of the given type, which is assumed to be Editable.
     */
    public CreatedInLastBusinessWeek(IEntityType editableType) {
      super(Editable.CREATETIME_DYNPROP.get(editableType));
    }
  }

  /**
   * The day count is not validated, so zero or negative values pass through to the date arithmetic
   * unchanged.
   */
  public static abstract class DaysBase implements QueryBasedQueryFilter, ParameterizedFilter {
    private int _days;

    protected DaysBase(int days) {
      _days = days;
    }

    /**
     * Gets the filter parameters
     *
     * @return The filter parameters
     */
    @Override
    public Object[] getParameterValues() {
      // The day count is returned as the filter's single parameter value.
      return new Object[]{StaticInt.get(_days)};
    }

    /**
     * Gets the value of the first and only parameter
     *
     * @return The number of days
     */
    public int getDays() {
      return _days;
    }
  }

  public static class CompareNDays extends DaysBase {
    protected IEntityPropertyInfo _propertyInfo;

    public CompareNDays(IEntityPropertyInfo propertyInfo, int days) {
      super(days);
      ArgCheck.nonNull(propertyInfo, "propertyInfo");
      if (!TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.DATE(), propertyInfo.getFeatureType())) {
        throw new IllegalArgumentException(propertyInfo + " is not a date property");
      }
      _propertyInfo = propertyInfo;
    }

    @Override
    public boolean applyFilter(Object obj) {
      return false;
    }

    @Override
    public Query filterQuery(Query query) {
      // A grouping query has two sub-queries, and the cutoff restriction is added to each of them;
      // otherwise only the main query's primary table is restricted.
      if (query instanceof GroupingQuery) {
        GroupingQuery gq = (GroupingQuery) query;
        // getNDaysBefore is called once per side, so each side computes its own reading of the
        // clock.
        gq.getLhs().getPrimaryTableObject().getRestriction().compare(_propertyInfo, Relop.GE_RELOP, getNDaysBefore(), true);
        gq.getRhs().getPrimaryTableObject().getRestriction().compare(_propertyInfo, Relop.GE_RELOP, getNDaysBefore(), true);
      } else {
        query.getPrimaryTableObject().getRestriction().compare(_propertyInfo, Relop.GE_RELOP, getNDaysBefore(), true);
      }
      return query;
    }

    protected Date getNDaysBefore() {
      // With days set to 7, the cutoff is seven days before the current system-clock time.
      Date now = PLDependencies.getSystemClock().getDateTime();
      return DateTimeUtil.addDays(now, -getDays(), false);
    }
  }

  public static class DateInLastNDays extends CompareNDays {
    public DateInLastNDays(IEntityPropertyInfo propertyInfo, int days) {
      super(propertyInfo, days);
    }

    @Override
    public boolean applyFilter(Object obj) {
      Bean bean = (Bean) obj;
      Date date = (Date) bean.getFieldValue(_propertyInfo);
      // A null date never matches, and the cutoff is inclusive, matching the GE comparison that
      // filterQuery uses.
      return date != null && date.getTime() >= getNDaysBefore().getTime();
    }
  }

  /**
   * Returns true if the date property is before 0:00am this morning plus n days.
   */
  public static class DateDueInNextNDays extends DaysBase {
    private IEntityPropertyInfo _propertyInfo;

    public DateDueInNextNDays(IEntityPropertyInfo propertyInfo, int days) {
      super(days);
      if (!TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.DATE(), propertyInfo.getFeatureType())) {
        throw new IllegalArgumentException(propertyInfo + " is not a date property");
      }
      _propertyInfo = propertyInfo;
    }

    @Override
    public boolean applyFilter(Object obj) {
      Bean bean = (Bean) obj;
      Date date = (Date) bean.getFieldValue(_propertyInfo);
      // Before is strict, matching the LT comparison in filterQuery, so a date exactly at the
      // cutoff is excluded.
      return date != null && date.before(getTodayPlusN());
    }

    @Override
    public Query filterQuery(Query query) {
      Restriction restriction = query.getPrimaryTableObject().getRestriction();
      restriction.compare(_propertyInfo, Relop.LT_RELOP, getTodayPlusN(), true);
      return query;
    }

    private Date getTodayPlusN() {
      // The clock time is trimmed to the start of today. With days set to 3, the cutoff becomes
      // the start of the day three days ahead; with days set to 0, it stays at the start of today,
      // so only dates earlier than today match.
      Date today = DateTimeUtil.trimToDay(PLDependencies.getSystemClock().getDateTime());
      return getDays() != 0 ? DateTimeUtil.addDays(today, getDays(), true) : today;
    }
  }

  public static class DateMoreThanNDays extends CompareNDays {
    public DateMoreThanNDays(IEntityPropertyInfo propertyInfo, int days) {
      super(propertyInfo, days);
    }

    @Override
    public boolean applyFilter(Object obj) {
      Bean bean = (Bean) obj;
      Date date = (Date) bean.getFieldValue(_propertyInfo);
      // This is the mirror of DateInLastNDays: a bean matches when its date is at or before the
      // cutoff, so a date exactly N days old is included, and a null date is excluded.
      return date != null && date.getTime() <= getNDaysBefore().getTime();
    }

    @Override
    public Query filterQuery(Query query) {
      if (query instanceof GroupingQuery) {
        GroupingQuery gq = (GroupingQuery) query;
        gq.getLhs().getPrimaryTableObject().getRestriction().compare(_propertyInfo, Relop.LE_RELOP, getNDaysBefore(), true);
        gq.getRhs().getPrimaryTableObject().getRestriction().compare(_propertyInfo, Relop.LE_RELOP, getNDaysBefore(), true);
      } else {
        query.getPrimaryTableObject().getRestriction().compare(_propertyInfo, Relop.LE_RELOP, getNDaysBefore(), true);
      }
      return query;
    }
  }

  public static class CreatedInLastNDays extends DateInLastNDays {
    public CreatedInLastNDays(IEntityType editableType, int days) {
      super(Editable.CREATETIME_DYNPROP.get(editableType), days);
    }
  }

  public static class CreatedMoreThanNDays extends DateMoreThanNDays {
    public CreatedMoreThanNDays(IEntityType editableType, int days) {
      super(Editable.CREATETIME_DYNPROP.get(editableType), days);
    }
  }

  private CoreFilters() {
    //prevent instantiation
  }
}
