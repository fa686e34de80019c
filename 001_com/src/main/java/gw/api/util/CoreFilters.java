/*
 * Supplies reusable list filters, most of which test one entity property in two ways: applyFilter
 * checks a single in-memory object cast to Bean, and filterQuery adds the matching restriction to
 * a database Query's primary table and returns that same query. The date filters read the platform
 * system clock or business calendar on every call, so each cutoff is computed when the filter
 * runs, not when it is built. The day-count filters share DaysBase, which exposes the count as a
 * filter parameter, and the Created variants bind an entity type's create-time property.
 */
package gw.api.util;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.Editable;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.util.Relop;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.GroupingQuery;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.filters.ParameterizedFilter;
import com.elnovio.pl.system.filters.QueryBasedQueryFilter;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.util.DateTimeUtil;
import com.elnovio.util.ArgCheck;

import gw.api.database.DBDateRange;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.java.IJavaType;

import java.util.Date;

import org.apache.commons.lang.ObjectUtils;

public class CoreFilters {

  /**
   * Passes every entity and leaves the query unchanged; toString supplies the localized label for
   * this choice.
   */
  public static class AllFilter implements QueryBasedQueryFilter {
        public boolean applyFilter(Object entityToInspect) {
          return true;
        }

        public Query filterQuery(Query query) {
          return query;
        }

        public String toString() {
          return PLDisplayKeys.Java_ListView_Filter_All.localize();
        }
      }

  public static QueryBasedQueryFilter ALL = new AllFilter();

  /**
   * Rejects every entity in memory, and filterQuery returns null rather than a restricted query.
   */
  public static QueryBasedQueryFilter NONE = new QueryBasedQueryFilter() {
    public boolean applyFilter(Object entityToInspect) {
      return false;
    }

    public Query filterQuery(Query query) {
      return null;
    }
  };


  /**
   * ObjectUtils.equals treats two nulls as equal, so a null _value matches entities whose property
   * is null in memory; the same value goes to compareEquals for the query.
   */
  public static class Equals implements QueryBasedQueryFilter {

    private IEntityPropertyInfo _propertyInfo;
    private Object _value;

    /**
     * The property is required, but the value may be null.
     */
    public Equals(IEntityPropertyInfo propertyInfo, Object value) {
      ArgCheck.nonNull(propertyInfo, "propertyInfo");
      _propertyInfo = propertyInfo;
      _value = value;
    }

    public boolean applyFilter(Object entityToInspect) {
      Bean bean = (Bean) entityToInspect;
      return ObjectUtils.equals(_value, bean.getFieldValue(_propertyInfo));
    }

    public Query filterQuery(Query query) {
      Restriction restriction = query.getPrimaryTableObject().getRestriction();
      restriction.compareEquals(_propertyInfo, _value, true);
      return query;
    }
  }

  public static class NotEquals implements QueryBasedQueryFilter {

    private IEntityPropInfoInternal _propertyInfo;
    private Object _value;

    /**
     * Gosu convenience constructor that takes an IEntityPropertyInfo instead of the P&L's
     * IEntityPropInfoInternal
     *
     * @param propertyInfo An entity property
     * @param value The value of the property
     */
    public NotEquals(IEntityPropertyInfo propertyInfo, Object value) {
      ArgCheck.nonNull(propertyInfo, "propertyInfo");
      // The property info must also implement IEntityPropInfoInternal, since the cast throws
      // ClassCastException otherwise; allowNullValue in filterQuery needs that type.
      _propertyInfo = (IEntityPropInfoInternal) propertyInfo;
      _value = value;
    }

    public boolean applyFilter(Object entityToInspect) {
      Bean bean = (Bean) entityToInspect;
      // In memory, a null property value counts as unequal to any non-null _value.
      return !ObjectUtils.equals(_value, bean.getFieldValue(_propertyInfo));
    }

    public Query filterQuery(Query query) {
      Restriction restriction = query.getPrimaryTableObject().getRestriction();

      // In SQL a not-equal test is never true for a NULL column, so for a nullable property and a
      // non-null value a second OR branch comparing with null is added to keep null rows. Example:
      // value "A" and a row whose property is null; applyFilter accepts it, and only the extra
      // branch lets the query return it too.
      if (_propertyInfo.allowNullValue()&& _value != null) {
        restriction.createOrRestriction().compare(_propertyInfo, Relop.NE_RELOP, _value, true);
        restriction.createOrRestriction().compareEquals( _propertyInfo, null, false );
      } else {

        // Non-nullable property or null value: a single not-equal comparison.
        restriction.compare(_propertyInfo, Relop.NE_RELOP, _value, true);
      }

      return query;
    }
  }

  public static class In implements QueryBasedQueryFilter {

    private IEntityPropertyInfo _propertyInfo;
    private Object[] _values;

    public In(IEntityPropertyInfo propertyInfo, Object[] values) {
      ArgCheck.nonNull(propertyInfo, "propertyInfo");
      ArgCheck.nonNull(values, "values");
      // The list must be non-empty and hold no nulls, so an entity whose property is null never
      // matches in memory.
      ArgCheck.greaterThan(values.length, 0, "values");
      for (int i = 0; i < values.length; i++) {
        Object value = values[i];
        ArgCheck.nonNull(value, "value number " + (i+1));
      }

      _propertyInfo = propertyInfo;
      // The array reference is stored without copying, so later changes by the caller alter the
      // filter.
      _values = values;
    }

    public boolean applyFilter(Object entityToInspect) {
      Bean bean = (Bean) entityToInspect;
      Object propertyInfoValue = bean.getFieldValue(_propertyInfo);
      // Linear scan; stops at the first equal value.
      for (int i = 0; i < _values.length; i++) {
        if (ObjectUtils.equals(_values[i], propertyInfoValue)) {
          return true;
        }
      }
      return false;
    }

    public Query filterQuery(Query query) {
      Restriction restriction = query.getPrimaryTableObject().getRestriction();
      // All values go into one IN clause.
      restriction.compareValueListWithInClause(_propertyInfo, _values);
      return query;
    }
  }

  public static class DateInLastBusinessWeek implements QueryBasedQueryFilter {

    private IEntityPropertyInfo _propertyInfo;

    public DateInLastBusinessWeek(IEntityPropertyInfo propertyInfo) {
      ArgCheck.nonNull(propertyInfo, "propertyInfo");
      // Rejecting non-date properties here lets applyFilter cast the field value to Date.
      if (!IJavaType.DATE.isAssignableFrom(propertyInfo.getFeatureType())) {
        throw new IllegalArgumentException(propertyInfo + " is not a date property");
      }
      _propertyInfo = propertyInfo;
    }

    public boolean applyFilter(Object entityToInspect) {
      Bean bean = (Bean) entityToInspect;
      return PLDependencies.getBusinessCalendar().getWorker().isDuringCurrentBusinessWeek((Date) bean.getFieldValue(_propertyInfo));
    }

    public Query filterQuery(Query query) {
      // The query uses the range of the current business week, while applyFilter asks the same
      // calendar worker whether a date lies in that week.
      DBDateRange dateRange = PLDependencies.getBusinessCalendar().getWorker().getCurrentBusinessWeekRange();
      query.getPrimaryTableObject().getRestriction().compareRange(_propertyInfo, dateRange, true);
      return query;
    }
  }

  /**
   * Filters on bundle.CreateTime having occured in the last business week.
   */
  public static class CreatedInLastBusinessWeek extends DateInLastBusinessWeek {
    public CreatedInLastBusinessWeek(IEntityType editableType) {
      // Binds the create-time dynamic property of the given type.
      super(Editable.CREATETIME_DYNPROP.get(editableType));
    }
  }

  public static abstract class DaysBase implements QueryBasedQueryFilter, ParameterizedFilter {

    /**
     * Not validated, so zero or negative counts are accepted.
     */
    private int _days;

    protected DaysBase(int days) {
      _days = days;
    }

    public Object[] getParameterValues() {
      // The count is boxed through StaticInt.get to form the single parameter value.
      return new Object[]{StaticInt.get(_days)};
    }

    public int getDays() {
      return _days;
    }
  }


  /**
   * compares entity's to today's date - number of days.
   */
  public static class CompareNDays extends DaysBase {

    /**
     * Protected so subclasses can read the field in their applyFilter.
     */
    protected IEntityPropertyInfo _propertyInfo;

    public CompareNDays(IEntityPropertyInfo propertyInfo, int days) {
      super(days);
      ArgCheck.nonNull(propertyInfo, "propertyInfo");
      if (!IJavaType.DATE.isAssignableFrom(propertyInfo.getFeatureType())) {
        throw new IllegalArgumentException(propertyInfo + " is not a date property");
      }
      _propertyInfo = propertyInfo;
    }

    public boolean applyFilter(Object entityToInspect) {
      // Rejects everything in memory; the subclasses below replace this with a real date test.
      return false;
    }

    public Query filterQuery(Query query) {
      if( query instanceof GroupingQuery )
      {
        GroupingQuery gq = ( GroupingQuery )query;
        //first downcast the query to grouping query, because query methods does not allow to create joins
       gq.getLhs().getPrimaryTableObject().getRestriction().compare(_propertyInfo, Relop.GE_RELOP, getNDaysBefore(), true);
       // Both sides get the same lower bound, each computed by its own call to getNDaysBefore.
       gq.getRhs().getPrimaryTableObject().getRestriction().compare(_propertyInfo, Relop.GE_RELOP, getNDaysBefore(), true);
      }
      else
      {
        query.getPrimaryTableObject().getRestriction().compare(_propertyInfo, Relop.GE_RELOP, getNDaysBefore(), true);
      }


      return query;
    }


    protected Date getNDaysBefore() {
      // Subtracts whole days from the current instant and keeps the time of day. Example: at 14:30
      // on day 10 with 7 days, the cutoff is 14:30 on day 3.
      Date now = PLDependencies.getSystemClock().getDateTime();
      now = DateTimeUtil.addDays(now, -getDays(), false);
      return now;
    }
  }


  /**
   * compares entity's to today's date - number of days.
   */
  public static class DateInLastNDays extends CompareNDays {

    public DateInLastNDays(IEntityPropertyInfo propertyInfo, int days) {
      super(propertyInfo, days);
    }

    public boolean applyFilter(Object entityToInspect) {
      Bean bean = (Bean) entityToInspect;
      Date date = (Date) bean.getFieldValue(_propertyInfo);
      // A missing date never passes, as a SQL comparison on NULL would also fail.
      if (date == null) {
        return false;
      }
      // Inclusive bound, matching the greater-or-equal test in filterQuery.
      return date.getTime() >= getNDaysBefore().getTime();
    }
  }

  /**
   * compares entity's (targetDate) to today's date + number of days.
   */
  public static class DateDueInNextNDays extends DaysBase {

    private IEntityPropertyInfo _propertyInfo;

    public DateDueInNextNDays(IEntityPropertyInfo propertyInfo, int days) {
      super(days);
      if (!IJavaType.DATE.isAssignableFrom(propertyInfo.getFeatureType())) {
        throw new IllegalArgumentException(propertyInfo + " is not a date property");
      }
      _propertyInfo = propertyInfo;
    }

    public boolean applyFilter(Object entityToInspect) {
      Bean bean = (Bean) entityToInspect;
      Date date = (Date) bean.getFieldValue(_propertyInfo);
      if (date == null) {
        return false;
      }
      // Strictly before the cutoff, matching the less-than test in filterQuery; past dates also
      // pass.
      return date.before(getTodayPlusN());
    }

    public Query filterQuery(Query query) {
      Restriction restriction = query.getPrimaryTableObject().getRestriction();

      // Any date before the cutoff matches, with no lower bound.
      restriction.compare(_propertyInfo, Relop.LT_RELOP, getTodayPlusN(), true);

      return query;
    }

    private Date getTodayPlusN() {
      // The cutoff starts at midnight today. Example: at 15:00 on day 10 with 3 days, the cutoff
      // is midnight starting day 13, so dates up to the end of day 12 pass.
      Date today = DateTimeUtil.trimToDay(PLDependencies.getSystemClock().getDateTime());
      // With zero days the cutoff stays at the start of today, so only dates before today pass.
      if (getDays() != 0) {
        today = DateTimeUtil.addDays(today, getDays(), true);
      }
      return today;
    }
  }

  /**
   * compares entity's to today's date - number of days.
   */
  public static class DateMoreThanNDays extends CompareNDays {

    public DateMoreThanNDays(IEntityPropertyInfo propertyInfo, int days) {
      super(propertyInfo, days);
    }

    public boolean applyFilter(Object entityToInspect) {
      Bean bean = (Bean) entityToInspect;
      Date date = (Date) bean.getFieldValue(_propertyInfo);
      if (date == null) {
        return false;
      }
      // Inclusive: a date exactly N days before now still matches.
      return date.getTime() <= getNDaysBefore().getTime();
    }

    public Query filterQuery(Query query) {
      // Both sides of a grouping query get the same cutoff, matching the inclusive test in
      // applyFilter.
      if( query instanceof GroupingQuery )
      {
        GroupingQuery gq = ( GroupingQuery )query;
        gq.getLhs().getPrimaryTableObject().getRestriction().compare(_propertyInfo, Relop.LE_RELOP, getNDaysBefore(), true);
        gq.getRhs().getPrimaryTableObject().getRestriction().compare(_propertyInfo, Relop.LE_RELOP, getNDaysBefore(), true);
      }
      else
      {
        query.getPrimaryTableObject().getRestriction().compare(_propertyInfo, Relop.LE_RELOP, getNDaysBefore(), true);
      }
      return query;
    }

  }

  /**
   * Filters on bundle.CreateTime that is more recent than N days ago.
   */
  public static class CreatedInLastNDays extends DateInLastNDays {

    public CreatedInLastNDays(IEntityType editableType, int days) {
      // Uses the type's create-time property as the date being tested.
      super(Editable.CREATETIME_DYNPROP.get(editableType), days);
    }
  }

  /**
   * Filters on bundle.CreateTime that is more than N days ago.
   */
  public static class CreatedMoreThanNDays extends DateMoreThanNDays {

    public CreatedMoreThanNDays(IEntityType editableType, int days) {
      // Same create-time binding, applied to the older-than test.
      super(Editable.CREATETIME_DYNPROP.get(editableType), days);
    }
  }


  /**
   * Never instantiated; only the static members and nested classes are used.
   */
  private CoreFilters(){}

}
