/*
 * Turns REST filter and sort strings into typed actions and applies them either as restrictions on
 * a database query or as predicates and comparators on an in-memory stream, then pages the result.
 * Filters of the form "prop:op:value" are parsed with a per-property parse function into a TreeMap
 * of FilterAction lists and checked for format, operator and contradictory bounds; errors are
 * collected and thrown together. performQuery restricts the query's own entity, refuses properties
 * of other entity types, orders the select and wraps its iterator as a limited stream.
 * filterStream does the same work in memory using per-property fetch functions. PageInfo is shared
 * mutable state: paging reads start, page size and fetch limit from it and writes total counts
 * back into it.
 */
package gw.api.rest.framework.v1;

import com.google.common.collect.ImmutableSet;
import com.elnovio.pl.json.converters.DateOnlyJsonDataConverter;
import com.elnovio.pl.json.converters.DateTimeJsonDataConverter;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.api.database.IQueryBeanResult;
import gw.api.database.ISelectQueryBuilder;
import gw.api.database.Query;
import gw.api.database.QuerySelectColumns;
import gw.api.database.Relop;
import gw.api.exception.ErrorInfo;
import gw.api.exception.GWIllegalArgumentException;
import gw.api.exception.HasErrorInfo;
import gw.api.rest.exceptions.InternalServerErrorException;
import gw.api.util.DateUtil;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.util.Pair;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class QueryUtil {
  /**
   * Operators allowed for a non-null value whose parse function is anything other than
   * STRING_PARSE; validateOperation enforces this.
   */
  public static final Set<String> COMPARABLE_OPS = ImmutableSet.of("eq", "ne", "lt", "gt", "le", "ge", "in", "ni");
  /**
   * Operators allowed for a non-null value parsed by STRING_PARSE: the comparable set plus "sw"
   * and "cn", which the query and predicate code map to starts-with and contains.
   */
  public static final Set<String> STRING_OPS = ImmutableSet.of("eq", "ne", "lt", "gt", "le", "ge", "in", "ni", "sw", "cn");
  /**
   * The only operators accepted with a non-null value on a property whose info reports it is not
   * queryable; see validateClobFilters.
   */
  public static final Set<String> CLOB_OPS = ImmutableSet.of("sw", "cn");
  /**
   * Operators allowed when the filter value is the literal text null.
   */
  public static final Set<String> NULL_OPS = ImmutableSet.of("eq", "ne");
  /**
   * Ascending and descending markers; parseSortActions uses "a" when no operator is given.
   */
  public static final Set<String> SORT_OPS = ImmutableSet.of("a", "d");

  /**
   * One parsed filter condition: for "in" and "ni" the value is a Set of parsed values, otherwise
   * a single Comparable or null.
   */
  public static class FilterAction<T> {
    final String _op;
    T _value;

    FilterAction(final String op, final T value) {
      _op = op;
      _value = value;
    }

    public String getOp() {
      return _op;
    }

    public T getValue() {
      return _value;
    }

    public void setValue(final T value) {
      _value = value;
    }
  }

  /**
   * One validated sort key, the property name plus "a" or "d", built only by createSortAction.
   */
  public static class SortAction {
    final String _field;
    String _op;

    SortAction(final String field, final String op) {
      _op = op;
      _field = field;
    }

    public String getOp() {
      return _op;
    }

    public String getField() {
      return _field;
    }
  }

  private QueryUtil() {
  }

  /**
   * Converts raw filter text into a comparable value; callers turn any exception it throws into a
   * GWIllegalArgumentException naming the filter.
   */
  public static interface FunctionThatThrows {
    Comparable apply(String text) throws Exception;
  }

  /**
   * validateOperation compares against this exact instance, so only properties mapped to it get
   * the string operator set; another lambda with the same behaviour would get COMPARABLE_OPS.
   */
  public static FunctionThatThrows STRING_PARSE = s -> s;
  /**
   * Accepts "now", a date-time containing "T" or a date-only value, each optionally followed by a
   * duration offset.
   */
  public static FunctionThatThrows DATE_PARSE = QueryUtil::calculateDateValue;

  /**
   * Parses filters with config.propParse and sorts against config.sortPropNames before any query
   * work, so malformed input fails as GWIllegalArgumentException before the database is touched.
   */
  public static <T extends KeyableBean> Stream<T> performQuery(@NotNull PageInfo pageInfo, Query<T> query,
                                                               List<String> filters, List<String> sorts,
                                                               final QueryPropertiesConfig<T> config) {

    Map<String, List<FilterAction>> filterActions = parseFilters(filters, config.propParse);

    List<SortAction> sortActions = parseSortActions(sorts, config.sortPropNames);

    return performQuery(pageInfo, query, filterActions, sortActions, config);
  }

  /**
   * Order matters: restrictions must be added to the query before select() is called, and the
   * select is ordered and paged in setupResult. A filter on a property of another entity type
   * cannot be applied here and aborts with InternalServerErrorException.
   */
  public static <T extends KeyableBean> Stream<T> performQuery(@NotNull PageInfo pageInfo, Query<T> query,
                                                               Map<String, List<FilterAction>> filterActions,
                                                               List<SortAction> sortActions,
                                                               final QueryPropertiesConfig<T> config) {
    // Looks up every filter key in config.queryProps and uses the result directly, so each
    // filtered property must be present there.
    validateClobFilters(filterActions, config.queryProps);

    final Set<IEntityType> todo = createRestrictionsOnRow(query, filterActions, config.queryProps);

    if (!todo.isEmpty()) {
      final InternalServerErrorException e = new InternalServerErrorException("Missed implemented query, the configuration permitted children values but the simple access method was called");
      e.getErrorInfo().with("todo", todo.toString())
        .with("filterActions", filterActions);
      throw e;
    }

    final IQueryBeanResult<T> select = query.select();

    return setupResult(select, sortActions, pageInfo, config.queryProps);
  }


  /**
   * Same as the three-argument form with no named filters.
   */
  public static Map<String, List<FilterAction>> parseFilters(final List<String> filters, final Map<String, FunctionThatThrows> propParse) {
    return parseFilters(filters, propParse, Collections.emptySet());
  }

  /**
   * @param namedFilters filters without following segments
   */
  public static Map<String, List<QueryUtil.FilterAction>> parseFilters(final List<String> filters, final Map<String, FunctionThatThrows> propParse, final Set<String> namedFilters) {

    // TreeMap keeps property keys sorted, so errors are reported and restrictions added in a
    // stable order.
    Map<String, List<FilterAction>> rtn = new TreeMap<>();
    List<ErrorInfo> toBeThrown = new ArrayList<>();

    if (filters == null) {
      return rtn;
    }

    // A failing filter is recorded and the loop continues, so one exception can report every bad
    // filter at once.
    filters.forEach(filter -> {
      // A named filter is a bare name with no ":op:value" part; it is stored with an empty list so
      // callers can see it was requested, and an existing entry is left as is.
      if (namedFilters.contains(filter) ) {
        rtn.computeIfAbsent(filter, s-> Collections.emptyList());
        return;
      }
      try {
        parseASingleAction(propParse, rtn, filter);
      } catch (Exception e) {
        // Exceptions that already carry ErrorInfo keep it; others are wrapped with the filter text
        // and the cause.
        if (e instanceof HasErrorInfo) {
          toBeThrown.add(((HasErrorInfo) e).getErrorInfo());
        } else {
          toBeThrown.add(new ErrorInfo().with("filter", filter).withCause(e));
        }
      }
    });

    // Cross-filter checks run over whatever did parse, even when some filters failed, so both
    // kinds of error reach the same exception.
    rtn.forEach((key, value) -> validateInterFilterOperators(key, value, toBeThrown));

    if (!toBeThrown.isEmpty()) {
      GWIllegalArgumentException exception = new GWIllegalArgumentException().withPropertyName("filter");
      for (ErrorInfo detail : toBeThrown) {
        exception.getErrorInfo().withDetail(detail);
      }
      throw exception;
    }
    return rtn;
  }

  /**
   * Reports multiple eq operators or impossible less than / greater than combinations for a property.
   */
  private static void validateInterFilterOperators(final String key, final List<FilterAction> value, final List<ErrorInfo> toBeThrown) {
    // Two equality filters on one property, e.g. "name:eq:a" and "name:eq:b", are reported.
    if (value.stream().filter(a -> "eq".equals(a.getOp())).count() > 1) {
      toBeThrown.add(new ErrorInfo().withDisplayKey("Java.QueryUtil.Multiple.Equals").with("property", key));
    }

    // One-element arrays give the lambda below a slot it can reassign, which a plain local
    // captured by a lambda cannot be.
    final Comparable[] leValue = new Comparable[1];   // Need to use arrays due to lambda.
    final Comparable[] geValue = new Comparable[1];

    // geValue keeps the smallest lower bound and leValue the largest upper bound; it reports only
    // when even these fail to overlap. Example: "age:gt:10" with "age:lt:5" gives ge 10, le 5, and
    // 5 < 10 is reported; "age:gt:5" with "age:lt:5" compares equal and is not.
    value.forEach(a -> {
      if (("ge".equals(a.getOp()) || "gt".equals(a.getOp())) &&
        (geValue[0] == null || geValue[0].compareTo(a.getValue()) > 0)) {
        geValue[0] = (Comparable) a.getValue();
      }
      if (("le".equals(a.getOp()) || "lt".equals(a.getOp())) &&
        (leValue[0] == null || leValue[0].compareTo(a.getValue()) < 0)) {
        leValue[0] = (Comparable) a.getValue();
      }
    });

    if (leValue[0] != null && geValue[0] != null && leValue[0].compareTo(geValue[0]) < 0) {
      toBeThrown.add(new ErrorInfo().withDisplayKey("Java.QueryUtil.Multiple.LessThanGreaterThan")
        .with("property", key)
        .with("less than", leValue[0])
        .with("greater than", geValue[0]));
    }

  }

  /**
   * For properties whose info reports not queryable, only eq/ne with null or sw/cn with a value
   * pass. Example: "notes:cn:abc" and "notes:eq:null" pass, while "notes:eq:abc" is collected; all
   * violations go into one exception.
   */
  private static void validateClobFilters(final Map<String, List<FilterAction>> filterActions, final Map<String, Pair<IEntityType, IEntityPropertyInfo>> queryProps) {
    List<ErrorInfo> toBeThrown = new ArrayList<>();

    for (Entry<String, List<FilterAction>> entry : filterActions.entrySet()) {
      Pair<IEntityType, IEntityPropertyInfo> pair = queryProps.get(entry.getKey());
      if (!pair.getSecond().isQueryable()) {
        for (FilterAction action : entry.getValue()) {
          if (action.getValue() == null && !NULL_OPS.contains(action.getOp()) ||
            action.getValue() != null && !CLOB_OPS.contains(action.getOp())) {
            toBeThrown.add(new ErrorInfo().with("property", entry.getKey()).with("op", action.getOp()));
          }
        }
      }
    }
    if (!toBeThrown.isEmpty()) {
      GWIllegalArgumentException exception = new GWIllegalArgumentException().withDisplayKey("Java.REST.Filter.Queryable.Operators");
      for (ErrorInfo detail : toBeThrown) {
        exception.getErrorInfo().withDetail(detail);
      }
      throw exception;
    }
  }

  /**
   * The split limit of 3 keeps later colons in the value, e.g. "t:eq:a:b" gives value "a:b". The
   * operator is lowercased so "EQ" works, while the property name must match a propParse key
   * exactly.
   */
  private static void parseASingleAction(final Map<String, FunctionThatThrows> propParse, final Map<String, List<FilterAction>> rtn, final String filter) {
    String[] tokens = filter.split(":", 3);

    if (tokens.length != 3) {
      throw new GWIllegalArgumentException().withPropertyName("filter").withIllegalValue(filter)
        .withDisplayKey("Java.REST.Filter.Format.Illegal");
    }

    String propertyName = tokens[0];
    String op = tokens[1].toLowerCase();

    FunctionThatThrows parse = validateProperty(propParse, propertyName, filter);

    // validateOperation and the null literal are not applied on this path, so each element,
    // including the text "null", goes straight to the parse function; the HashSet drops
    // duplicates.
    if (("in".equals(op) || "ni".equals(op))) {
      Set<Comparable> inSet = new HashSet<>();
      try {
        // Commas with surrounding spaces split the list, e.g. "a , b,c" gives "a", "b" and "c".
        String[] valueTokens = tokens[2].split("\\s*,\\s*");
        for (String token : valueTokens) {
          Comparable value = parse.apply(token.trim());
          inSet.add(value);
        }
      } catch (Exception e) {
        throw new GWIllegalArgumentException(e).withPropertyName("value").withIllegalValue(filter);
      }
      rtn.computeIfAbsent(propertyName, p -> new ArrayList<>()).add(new FilterAction(op, inSet));
      return;
    }

    Comparable<?> value = parseValue(tokens, parse, filter);
    validateOperation(op, parse, value, filter);
    rtn.computeIfAbsent(propertyName, p -> new ArrayList<>()).add(new FilterAction(op, value));
  }

  @Nullable
  private static Comparable<?> parseValue(final String[] tokens, final FunctionThatThrows parse, final String filter) {
    Comparable<?> value;
    // An empty value such as "name:eq:" is rejected; a null filter must say null explicitly.
    if (tokens.length == 2 || tokens[2].isEmpty()) {
      throw new GWIllegalArgumentException().withPropertyName("value").withIllegalValue(filter)
        .withDisplayKey("Java.REST.Filter.Format.Illegal");
    }

    try {
      // The text null in any case yields a null value without calling the parser.
      value = "null".equalsIgnoreCase(tokens[2]) ? null : parse.apply(tokens[2]);
    } catch (Exception e) {
      throw new GWIllegalArgumentException(e).withPropertyName("value").withIllegalValue(filter);
    }
    return value;
  }


  /**
   * Each sort is "prop", "prop:op" with optional spaces around the colon, or "-prop" for
   * descending. Example: "-name" gives name/d, "age : d" gives age/d, "age" gives age/a.
   */
  public static List<SortAction> parseSortActions(final List<String> sorts, final Set<String> sortablePropNames) {
    return sorts == null ? Collections.emptyList() : sorts.stream()
      .map(a -> a.startsWith("-") ? swaggerFormatDescending(a) : a.split("\\s*:\\s*"))
      .map(a -> createSortAction(sortablePropNames, a[0], a.length == 2 ? a[1] : "a"))
      .collect(Collectors.toList());
  }

  private static String[] swaggerFormatDescending(final String sort) {
    String[] rtn = new String[2];
    rtn[0] = sort.substring(1);
    rtn[1] = "d";
    return rtn;
  }

  /**
   * The operator is checked before the property, so a bad operator reports the possible operators
   * even when the property is also unknown.
   */
  private static SortAction createSortAction(final Set<String> sortablePropNames, final String propName, final String op) {
    if (!SORT_OPS.contains(op)) {
      throw new GWIllegalArgumentException().withPropertyName("op").withIllegalValue(propName + ":" + op)
        .withPossibleValues(SORT_OPS.toString());
    }
    if (!sortablePropNames.contains(propName)) {
      throw new GWIllegalArgumentException().withPropertyName("sortField").withIllegalValue(propName + ":" + op)
        .withPossibleValues(sortablePropNames.toString());
    }

    return new SortAction(propName, op);
  }

  @NotNull
  private static FunctionThatThrows validateProperty(final Map<String, FunctionThatThrows> properties, final String propertyName, final String filter) {
    FunctionThatThrows parse = properties.get(propertyName);

    if (parse == null) {
      throw new GWIllegalArgumentException().withPropertyName("property").withIllegalValue(filter)
        .withPossibleValues(properties.keySet().toString());
    }
    return parse;
  }

  /**
   * A null value allows only eq/ne. Otherwise the parse function chooses the set, so "sw" or "cn"
   * on a property parsed by DATE_PARSE is rejected.
   */
  private static void validateOperation(final String op, final FunctionThatThrows parse, final Comparable value, final String filter) {
    if (value == null) {
      if (!NULL_OPS.contains(op)) {
        throw new GWIllegalArgumentException().withPropertyName("op").withIllegalValue(filter)
          .withPossibleValues(NULL_OPS.toString());
      }
    } else {
      if (parse == QueryUtil.STRING_PARSE) {
        if (!STRING_OPS.contains(op)) {
          throw new GWIllegalArgumentException().withPropertyName("op").withIllegalValue(filter)
            .withPossibleValues(STRING_OPS.toString());
        }
      } else {
        if (!COMPARABLE_OPS.contains(op)) {
          throw new GWIllegalArgumentException().withPropertyName("op").withIllegalValue(filter)
            .withPossibleValues(COMPARABLE_OPS.toString());
        }
      }
    }
  }

  /**
   * @return the entity types of filtered properties that do not belong to the query's entity and were not restricted.
   */
  public static Set<IEntityType> createRestrictionsOnRow(final ISelectQueryBuilder query, final Map<String, List<FilterAction>> actions, final Map<String, Pair<IEntityType, IEntityPropertyInfo>> queryFilterProperties) {
    Set<IEntityType> rtn = new HashSet<>();

    if (actions == null || queryFilterProperties == null) {
      return rtn;
    }

    for (Entry<String, List<FilterAction>> propActions : actions.entrySet()) {
      final Pair<IEntityType, IEntityPropertyInfo> info = queryFilterProperties.get(propActions.getKey());

      if (info != null && InternalMethods.asIEntityPropInfoInternal(info.getSecond()).isColumnInDb()) {
        if (!info.getFirst().equals(query.getEntityType())) {
          rtn.add(info.getFirst());
        } else {
          propActions.getValue().forEach(action -> createDBCompare(query, info.getSecond(), action.getOp(), action.getValue()));
        }
      }
    }
    return rtn;
  }

  /**
   * Null values match under "ni", "lt", "le" and non-null "ne" through an OR with an equals-null
   * comparison, and do not match under "eq" with a value, "gt", "ge" or "in"; getPredicate keeps
   * the same rules in memory. Example: "age:lt:5" keeps age 3 and a null age, "age:ge:5" drops the
   * null. String values use case-insensitive comparisons.
   */
  public static void createDBCompare(final @NotNull ISelectQueryBuilder query, final IEntityPropertyInfo column, final String op, final Object value) {
    switch (op) {
      case "in":
        // The value is the Set built by parseASingleAction for "in"/"ni".
        query.compareIn(column, (Set) value);
        break;
      case "ni":
        query.or(restriction -> {
          restriction.compare(column, Relop.Equals, null);
          restriction.compareNotIn(column, (Set) value);
        });
        break;
      case "cn":
        query.contains(column, (String) value, true);
        break;
      case "sw":
        query.startsWith(column, (String) value, true);
        break;
      case "eq":
        // A null value goes through plain compare, since the case-insensitive form is used only
        // when the value is a String.
        if (value == null) {
          query.compare(column, Relop.Equals, value);
        } else if (value instanceof String) {
          query.compareIgnoreCase(column, Relop.Equals, value);
        } else {
          query.compare(column, Relop.Equals, value);
        }
        break;
      case "ne":
        if (value == null) {
          query.compare(column, Relop.NotEquals, value);
        } else {
          query.or(restriction -> {
            restriction.compare(column, Relop.Equals, null);
            if (value instanceof String) {
              restriction.compareIgnoreCase(column, Relop.NotEquals, value);
            } else {
              restriction.compare(column, Relop.NotEquals, value);
            }
          });
        }
        break;
      case "lt":
        query.or(restriction -> {
          restriction.compare(column, Relop.Equals, null);
          if (value instanceof String) {
            restriction.compareIgnoreCase(column, Relop.LessThan, value);
          } else {
            restriction.compare(column, Relop.LessThan, value);
          }
        });
        break;
      case "gt":
        if (value instanceof String) {
          query.compareIgnoreCase(column, Relop.GreaterThan, value);
        } else {
          query.compare(column, Relop.GreaterThan, value);
        }
        break;
      case "le":
        query.or(restriction -> {
          restriction.compare(column, Relop.Equals, null);
          if (value instanceof String) {
            restriction.compareIgnoreCase(column, Relop.LessThanOrEquals, value);
          } else {
            restriction.compare(column, Relop.LessThanOrEquals, value);
          }
        });
        break;
      case "ge":
        if (value instanceof String) {
          query.compareIgnoreCase(column, Relop.GreaterThanOrEquals, value);
        } else {
          query.compare(column, Relop.GreaterThanOrEquals, value);
        }
        break;
      // Parsed actions carry validated operators, so this is reached only by callers passing their
      // own operator.
      default:
        throw new GWIllegalArgumentException().withPropertyName("operator").withIllegalValue(op);
    }
  }

  @NotNull
  private static <T> Predicate<T> createFilter(@NotNull final Map<String, List<FilterAction>> actions, final Map<String, Function<T, Stream<? extends Comparable>>> properties) {
    Predicate<T> rtn = v -> true;

    for (Entry<String, Function<T, Stream<? extends Comparable>>> entry : properties.entrySet()) {
      List<FilterAction> list = actions.get(entry.getKey());

      // Named filters stored with empty lists are skipped here.
      if (list == null || list.isEmpty()) {
        continue;
      }
      final Predicate<Comparable> work = getFilter(list);

      if (work != null) {
        Function<T, Stream<? extends Comparable>> valueStream = properties.get(entry.getKey());

        if (valueStream == null) {
          throw new IllegalStateException("Configured property '" + entry.getKey() + "' does not have a defined filter fetch");
        }

        // Combine top level (AND)
        rtn = rtn.and(t -> valueStream.apply(t).anyMatch(work));
      }
    }

    return rtn;
  }

  /**
   * Returns null for an empty list, which createFilter treats as no condition.
   */
  private static Predicate<Comparable> getFilter(@NotNull final List<FilterAction> list) {
    Predicate<Comparable> rtn = null;

    for (FilterAction filterAction : list) {
      Predicate<Comparable> predicate = getPredicate(filterAction);
      // Combine all for a field (AND)
      rtn = rtn == null ? predicate : rtn.and(predicate);
    }
    return rtn;
  }

  /**
   * The casts assume fetched values share the filter value's type; a String filter value casts
   * each fetched value to String.
   */
  private static Predicate<Comparable> getPredicate(final FilterAction filterAction) {
    final Object value = filterAction.getValue();

    switch (filterAction.getOp()) {
      case "eq":
        if (value == null) {
          return Objects::isNull;
        } else if (value instanceof String) {
          return v -> ((String) value).equalsIgnoreCase((String) v);
        } else {
          return value::equals;
        }
      case "ne":
        if (value == null) {
          return Objects::nonNull;
        } else if (value instanceof String) {
          return v -> !((String) value).equalsIgnoreCase((String) v);
        } else {
          return v -> !value.equals(v);
        }
      case "in":
        return v -> v != null && ((Set) value).contains(v);
      case "ni":
        return v -> v == null || !((Set) value).contains(v);
      case "lt":
        if (value instanceof String) {
          return v -> v == null || ((String) v).compareToIgnoreCase((String) value) < 0;
        } else {
          return  v -> v == null || v.compareTo(value) < 0;
        }
      case "gt":
        if (value instanceof String) {
          return  v -> v != null && ((String) v).compareToIgnoreCase((String) value) > 0;
        } else {
          return v -> v != null && v.compareTo(value) > 0;
        }
      case "le":
        if (value instanceof String) {
          return v -> v == null || ((String) v).compareToIgnoreCase((String) value) <= 0;
        } else {
          return v -> v == null || v.compareTo(value) <= 0;
        }
      case "ge":
        if (value instanceof String) {
          return v -> v != null && ((String) v).compareToIgnoreCase((String) value) >= 0;
        } else {
          return v -> v != null && v.compareTo(value) >= 0;
        }
      case "cn":
        // The filter value is lowercased once, outside the lambda, so each element only lowercases
        // itself.
        final String lcValue = ((String)value).toLowerCase();
        return v -> v != null && ((String) v).toLowerCase().contains(lcValue);
      case "sw":
        final String lcValue2 = ((String)value).toLowerCase();
        return v -> v != null && ((String) v).toLowerCase().startsWith(lcValue2);
      default:
        throw new IllegalStateException("Impossible " + filterAction.getOp());
    }
  }

  /**
   * The split on an optional minus followed by P separates the base from a duration: "now-P1D"
   * gives base "now", and the offset taken from the original text is "-P1D", one day earlier.
   * "now" matches in any case; a base containing "T" is parsed as a date-time, anything else as a
   * date-only value.
   */
  private static Date calculateDateValue(final String valueString) throws DatatypeConfigurationException {
    final String[] tokens = valueString.split("-?P", 2);
    final Date value = ("now".equalsIgnoreCase(tokens[0])) ? DateUtil.currentDate() :
      (tokens[0].contains("T")) ? DateTimeJsonDataConverter.INSTANCE.stringToObject(tokens[0]) :
        dateFromToken(tokens[0]);

    if (tokens.length == 2) {
      final String offset = valueString.substring(tokens[0].length());
      adjustDateForOffset(offset, value);
    }

    return value;
  }

  private static Date dateFromToken(final String dateOnly) {
    final LocalDate localDate = DateOnlyJsonDataConverter.INSTANCE.stringToObject(dateOnly);
    // Midnight in the JVM's default zone, so the resulting instant depends on the server's zone
    // setting.
    return Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
  }

  /**
   * Duration.addTo changes the given Date in place, which is how calculateDateValue's return value
   * carries the offset; a leading minus is stripped and the duration negated.
   */
  private static void adjustDateForOffset(final String offset, final Date value) throws DatatypeConfigurationException {
    if (offset.startsWith("-")) {
      DatatypeFactory.newInstance().newDuration(offset.substring(1)).negate().addTo(value);
    } else {
      DatatypeFactory.newInstance().newDuration(offset).addTo(value);
    }
  }


  /**
   * Counts first, before paging is applied, limited by the fetch limit; a page size of 0 then
   * returns an empty stream, so callers can request only a count. Every sort field must be a key
   * of propSortProperty, and the first sort uses orderBy while later ones use thenBy.
   */
  public static <T extends KeyableBean> Stream<T> setupResult(IQueryBeanResult<T> select, final List<SortAction> sortActions, final @NotNull PageInfo pageInfo, final @NotNull Map<String, Pair<IEntityType, IEntityPropertyInfo>> propSortProperty) {
    boolean sorted = false;
    boolean first = true;

    if (pageInfo.isTotalCountDesired()) {
      pageInfo.setTotalCnt(select.getCountLimitedBy(pageInfo.getFetchLimit()));
    }

    if (pageInfo.getPageSize() == 0) {
      return Stream.empty();
    }

    // A non-null sort list marks the stream SORTED even when the list is empty.
    if (sortActions != null) {
      sorted = true;
      for (SortAction action : sortActions) {
        final String propName = action.getField();
        final Pair<IEntityType, IEntityPropertyInfo> info = propSortProperty.get(propName);

        if (first) {
          if ("a".equals(action.getOp())) {
            select.orderBy(QuerySelectColumns.path(info.getSecond()));
          } else {
            select.orderByDescending(QuerySelectColumns.path(info.getSecond()));
          }
          first = false;
        } else {
          if ("a".equals(action.getOp())) {
            select.thenBy(QuerySelectColumns.path(info.getSecond()));
          } else {
            select.thenByDescending(QuerySelectColumns.path(info.getSecond()));
          }
        }
      }
    }
    // Stops at the page size or at the fetch limit, whichever is nearer. Example: page size 25,
    // fetch limit 100, start 90 gives min(25, 10) = 10 rows.
    final long limit = Long.min(pageInfo.getPageSize(), pageInfo.getFetchLimit() - pageInfo.getStart());

    final Iterator<T> iterator = select.iterator(pageInfo.getStart());

    // A sequential stream over the select's iterator, which starts at the page offset.
    return StreamSupport.stream(Spliterators.spliteratorUnknownSize(iterator, sorted ? Spliterator.SORTED : Spliterator.ORDERED), false)
      .limit(limit);

  }


  /**
   * Filters, then sorts only if sort actions exist, then skips and limits with PageInfo; a null
   * action map leaves the stream unfiltered.
   */
  public static <T> Stream<T> filterStream(@NotNull final Stream<T> stream, final Map<String, List<FilterAction>> actions, final List<SortAction> sortActions, final PageInfo pageInfo, @NotNull final Map<String, Function<T, ? extends Comparable>> propSortFetch, final Map<String, Function<T, Stream<? extends Comparable>>> propFilterFetch) {
    Stream<T> rtn = actions == null ? stream : stream.filter(createFilter(actions, propFilterFetch));

    return addStartAndLimit(sortActions == null || sortActions.isEmpty() ? rtn :
      rtn.sorted(createComparator(sortActions, propSortFetch)), pageInfo );

  }


  public static <R, T> List<R> collect(final Stream<T> stream, final Function<T, R> convert) {
    return stream.map(convert).collect(Collectors.toList());
  }

  /**
   * Nulls come first for ascending keys; since reversed() flips the whole comparator, "d" puts
   * them last. Example: 3, null, 1 sorts as null, 1, 3 ascending and 3, 1, null descending. Every
   * sort field needs an entry in propertySuppliers.
   */
  private static <T> Comparator<T> createComparator(@NotNull final List<SortAction> sortActions,
                                                    @NotNull final Map<String, Function<T, ? extends Comparable>> propertySuppliers) {
    Comparator<T> comparator = null;

    for (SortAction sortElement : sortActions) {
      final String propName = sortElement.getField();
      final Function<T, ? extends Comparable> supplier = propertySuppliers.get(propName);
      Comparator<T> work = Comparator.nullsFirst(Comparator.comparing(supplier, Comparator.nullsFirst(Comparator.naturalOrder())));
      if ("d".equals(sortElement.getOp())) {
        work = work.reversed();
      }
      comparator = comparator == null ? work : comparator.thenComparing(work);
    }
    return comparator;
  }

  /**
   * Paging and counting happen lazily, so PageInfo counts are only complete after a terminal
   * operation consumes the stream.
   */
  public static <T> Stream<T> addStartAndLimit(@NotNull final Stream<T> stream, final PageInfo pageInfo) {
    Stream<T> work = pageInfo.getStart() > 0 ? stream.skip(pageInfo.getStart()) : stream;

    if (pageInfo.isTotalCountDesired()) {
      // With a count wanted but no positive page size, the stream is returned without counting.
      if (pageInfo.getPageSize() <= 0) {
        return work;
      } else {
        // incTotalCnt runs once for each element past the skip, and testAndIncrementCnt decides
        // which elements stay; no limit() is applied, so the stream is read to the end to finish
        // the count.
        return work.filter(e -> {
          pageInfo.incTotalCnt();
          return true;
        }).filter(e -> pageInfo.testAndIncrementCnt());
      }
    }

    // Without a count, a positive page size is a plain limit and zero or less leaves the stream
    // unbounded.
    if (pageInfo.getPageSize() > 0) {
      return work.limit(pageInfo.getPageSize());
    }
    return work;
  }
}
