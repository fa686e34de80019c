package gw.api.datagen;

import com.elnovio.pl.domain.contact.tl.OrganizationType;
import com.elnovio.pl.system.util.DateTimeUtil;

import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Utility class for random data generation
 */
public class DatagenUtil {

  /**
   * Only the starting seed. Each thread's Random takes the current value and advances it, so
   * setRandomSeed affects only threads that have not yet called getRandom.
   */
  private static long _seed = 123456789;

  public static void setRandomSeed(long seed) {
    _seed = seed;
  }

  static ThreadLocal<Random> _threadLocal = new ThreadLocal<Random>() {
    @Override
    protected synchronized Random initialValue() {
      // Synchronized so two threads initialising at once cannot read the same seed. Which thread
      // gets which seed depends on the order of first use.
      return new Random(_seed++);
    }
  };

  public static Random getRandom() {
    return _threadLocal.get();
  }

  /**
   * @return the number as a string, left-padded with zeros to howManyDigits characters
   */
  public static String intToStringWithPadding(int value, int howManyDigits) {
    // A value already longer than howManyDigits is neither padded nor cut: (7, 3) gives "007",
    // (1234, 3) gives "1234".
    StringBuilder strBuf = new StringBuilder();
    String i = Integer.toString(value);
    for (int index = 0; index < howManyDigits - i.length(); index++) {
      strBuf.append('0');
    }
    strBuf.append(i);
    return strBuf.toString();
  }


  /**
   * Inserts a dash at position index.
   */
  public static String insertDashAtIndex(int index, String theString) {
    // index must be between 0 and the string's length, or substring throws. Example: (3, "123456")
    // gives "123-456".
    StringBuilder buf = new StringBuilder();
    buf.append(theString.substring(0, index));
    buf.append('-');
    buf.append(theString.substring(index, theString.length()));
    return buf.toString();
  }

  public static Object getRandomFromList(List l) {
    if (l == null || l.size() == 0) {
      throw new RuntimeException("Could not find random object from list because list was null or empty");
    } else {
      return l.get(getRandomNumber(l.size()));
    }
  }

  public static Object getRandomFromArray(Object[] objects) {
    if (objects == null || objects.length == 0) {
      throw new RuntimeException("Could not find random object from array because array was null or empty");
    } else {
      return objects[getRandomNumber(objects.length)];
    }
  }

  public static Object getRandomFromTypeList(Class typeKeyClass) {
    List l;
    try {
      // Invoked reflectively with a null receiver, so getAllTypeKeys must be static on
      // typeKeyClass.
      Method m = typeKeyClass.getMethod("getAllTypeKeys");
      l = (List) m.invoke(null, new Class[]{});
      if (l.size() > 0) {
        return l.get(getRandomNumber(l.size()));
      }
    } catch (Exception e) {
      e.printStackTrace();
      List<OrganizationType> list2 = OrganizationType.TYPE.get().getTypeKeys(false);
      assert (list2 != null);
    }
    // Reached both for an empty typelist and after any exception above, so callers see a single
    // failure type.
    throw new RuntimeException("Could not find random object from typelist because typelist was null or empty");
  }

  /**
   * Takes a distribution of objects, each associated with a number. The larger the number, the more likely it is that the associated object will be selected.
   * <pre>
   * Map&lt;Object, Integer&gt; distribution = new HashMap&lt;Object, Integer&gt;();
   * final Integer SMALL_PERCENT = Integer.valueOf(5);
   * final Integer MED_PERCENT = Integer.valueOf(25);
   * final Integer LARGE_PERCENT = Integer.valueOf(40);
   * final Integer AUTO_PERCENT = Integer.valueOf(30);
   * distribution.put("small", SMALL_PERCENT);
   * distribution.put("medium", MED_PERCENT);
   * distribution.put("large", LARGE_PERCENT);
   * distribution.put("automatic", AUTO_PERCENT);
   * </pre><p/>
   */
  public static Object getRandomFromDistribution(Map<Object, Integer> distribution) {
    Set<Map.Entry<Object, Integer>> entries = distribution.entrySet();
    int size = entries.size();
    if (size == 0) {
      throw new RuntimeException("Could not return random object from distribution because distribution was null or empty");
    }
    int[] buckets = new int[size];
    int total = 0;
    Object[] objArr = new Object[size];
    int i = 0;
    // Entries are paired with weights in the map's iteration order, which also sets the bucket
    // order below.
    for (Iterator<Map.Entry<Object, Integer>> iterator = entries.iterator(); iterator.hasNext() && i < size; i++) {
      Map.Entry<Object, Integer> entry = iterator.next();
      objArr[i] = entry.getKey();
      buckets[i] = entry.getValue();
      total += buckets[i];
    }

    // Weights must not be negative, since a negative total makes getRandomNumber throw. A total of
    // 0 yields rand 0.
    int rand = getRandomNumber(total);
    total = 0;
    // Cumulative scan. Weights 5, 25, 40, 30 give bounds 5, 30, 70, 100, so rand 29 selects the
    // second entry.
    for (int j = 0; j < buckets.length; j++) {
      int num = buckets[j];
      total += num;
      if (total > rand) {
        return objArr[j];
      }
    }
    // Reached only when no cumulative total exceeds rand, for example when every weight is zero.
    // The last entry in iteration order is then returned.
    return objArr[objArr.length - 1];
  }

  /**
   * Normalises a distribution so that the starting total
   * numbers in the map match the total number given.  Note this
   * seems to work but is naive.
   *
   * @param totalNumber  The total number
   * @param distribution The distribution map
   * @return The distribution normalised
   */
  public static Map<Object, Integer> normaliseDistribution(int totalNumber, Map<Object, Integer> distribution) {
    Map<Object, Integer> map = new HashMap<Object, Integer>();
    int startTotal = 0;
    Collection<Integer> innerNumber = distribution.values();


    for (Iterator<Integer> integerIterator = innerNumber.iterator(); integerIterator.hasNext(); ) {
      Integer anInnerNumber = integerIterator.next();
      startTotal += anInnerNumber.intValue();
    }
    // A starting total of zero makes the factor non-finite.
    double factor = totalNumber / (double) startTotal;
    double remainder = 0;
    Set keySet = distribution.keySet();
    for (Iterator iterator = keySet.iterator(); iterator.hasNext(); ) {
      Object key = iterator.next();
      Integer origValue = distribution.get(key);
      double value = Math.floor(factor * origValue);
      // Fractional parts carry from key to key so the rounded values sum close to totalNumber.
      // With totalNumber 10 and weights 1, 1, 1, the results are 3, 4, 3 in iteration order.
      remainder += (factor * origValue) - value;
      if (remainder > 0.5) {
        value++;
        remainder--;
      }
      Integer val = (int) value;
      map.put(key, val);
    }
    return map;
  }


  ////////////////////////////////// STRINGS ////////////////////////////////////////


  public static char getRandomAlphaCharacter() {
    // Picks one of 26 lowercase letters, then uppercases it about half the time.
    char c = (char) ('a' + getRandomNumber(26));
    if (getRandom().nextFloat() > .5f) {
      c = Character.toUpperCase(c);
    }
    return c;
  }

  public static String getRandomAlphaString(int numChars) {
    StringBuilder strBuf = new StringBuilder();
    for (int i = 0; i < numChars; i++) {
      strBuf.append(getRandomAlphaCharacter());
    }
    return strBuf.toString();
  }


  ///////////////////////////////////////////// DATES /////////////////////////////////////////////////////


  public static Date getRandomDateFuture() {
    // Year 2020 through 2039.
    return getRandomDate(2020 + (int) (getRandom().nextFloat() * 20));
  }

  public static Date getRandomDatePast() {
    // Year 1980 through 1999.
    return getRandomDate(1980 + (int) (getRandom().nextFloat() * 20.0));
  }

  /**
   * Returns a random date that is within a year of the date provided.
   *
   * @param date initial date to be used as a base
   * @return a random date that is within a year of the date provided
   */
  public static Date getRandomDateNearAfter(Date date) {
    // 0 to 364 days ahead, so the base date itself can be returned.
    int numberOfDays = getRandomNumber(365);
    return DateTimeUtil.addDays(date, numberOfDays, false);
  }

  /**
   * Returns a random date that is within a week of the date provided.
   *
   * @param date initial date to be used as a base
   * @return a random date that is within a week of the date provided
   */
  public static Date getRandomDateWithinWeek(Date date) {
    // 0 to 6 days ahead.
    int numberOfDays = getRandomNumber(7);
    return DateTimeUtil.addDays(date, numberOfDays, false);
  }

  /**
   * Returns a random date that is within six months of today, in the past.
   */
  public static Date getRandomDateNearPast() {
    Date today = DateTimeUtil.getNow();
    // 0 to 179 days back.
    int numDaysFromToday = getRandomNumber(180);
    return DateTimeUtil.addDays(today, -numDaysFromToday, false);
  }

  /**
   * Returns a random date that is within six months in the past of the date provided.
   *
   * @param date initial date to be used as a base
   * @return a random date that is within six months in the past of the date provided
   */
  public static Date getRandomDateNearPast(Date date) {
    int numDaysFromDate = getRandomNumber(180);
    return DateTimeUtil.addDays(date, -numDaysFromDate, false);
  }


  public static Date getRandomDate(int year) {
    int month = (int) (getRandom().nextFloat() * 12.0);
    // Day 0 to 30. Leniency turns day 0 into the last day of the previous month and rolls overflow
    // such as day 30 of February into the next month. Month 0 with day 0 therefore lands in the
    // previous year.
    int date = (int) (getRandom().nextFloat() * 31.0);
    int hour = (int) (getRandom().nextFloat() * 24.0);
    int minute = (int) (getRandom().nextFloat() * 60.0);
    int second = (int) (getRandom().nextFloat() * 60.0);
    Calendar c = Calendar.getInstance();
    c.setLenient(true);
    // set leaves the milliseconds from the current time untouched.
    c.set(year, month, date, hour, minute, second);
    return c.getTime();
  }

  public static Date getRandomDateBetween(Date d1, Date d2) {
    // The offset is always added forward from d1, so the result falls between the dates only when
    // d1 is the earlier one.
    int days = getRandomNumber(Math.abs(DateTimeUtil.getDifference(d1, d2).getDays()));
    return DateTimeUtil.addDays(d1, days, false);
  }

  public static int getRandomNumber(int end) {
    return getRandomNumber(0, end);
  }

  //returns values from start (inclusive) to end (exclusive)
  public static int getRandomNumber(int start, int end) {
    // Equal bounds return start directly; nextInt(0) would throw.
    if (start == end) {
      return start;
    } else if (start > end) {
      throw new RuntimeException("Start (" + start + ") of range must be <= end (" + end + ") of range.");
    } else {
      // A span wider than Integer.MAX_VALUE overflows to a negative bound, and nextInt then
      // throws.
      return getRandom().nextInt(end - start) + start;
    }
  }

  public static int getRandomInRange(int[] range) {
    // Checked only with assertions enabled. Without them, extra elements are ignored and a shorter
    // array throws on indexing.
    assert (range.length == 2) : "length of range must be exactly 2 but was: " + range.length;
    return getRandomNumber(range[0], range[1]);
  }

  public static int getRandomInIntegerRange(Integer[] range) {
    assert (range.length == 2) : "length of range must be exactly 2 but was: " + range.length;
    // A null element throws when unboxed.
    return getRandomNumber(range[0], range[1]);
  }

  /**
   * Generates a normally distributed random number.
   *
   * @param min  the lowest number to return
   * @param mean the number that will be returned the plurality of the time
   * @param max  the highest number to return
   * @return a normally distributed random number
   */
  public static int getRandomBellCurve(int min, int mean, int max) {
    final double gauss = getRandom().nextGaussian();

    double range;
    // Each half is scaled so three standard deviations reach its bound. With min 0, mean 10, max
    // 40, a gauss of -1.5 gives 5 and +1.5 gives 25. The rarer values beyond three deviations are
    // clamped below.
    if (gauss < 0) {
      // Left half
      range = ((double) (mean - min)) / 3.0d;
    } else {
      // Right half
      range = ((double) (max - mean)) / 3.0d;
    }

    double offset = gauss * range;
    double meanD = mean;
    double result = meanD + offset;

    // Round to integer
    int resultInt = (int) Math.round(result);

    // Ensure result within expected range
    resultInt = Math.max(min, resultInt);
    resultInt = Math.min(max, resultInt);

    return resultInt;
  }


  public static boolean getRandomBoolean() {
    return getRandom().nextBoolean();
  }

  public static Boolean getRandomBooleanValue() {
    return getRandomBoolean();
  }

  public static int getRandomNonZeroInt(int x) {
    int random = getRandomNumber(x);
    // Result is 1 to x with equal chances, because 0 is replaced by x. An x of 0 returns 0.
    return (random == 0) ? x : random;
  }

  public static double getRandomDouble() {
    return getRandom().nextDouble();
  }


  /**
   * Delegates to a static method.
   *
   * @param clazz      - Name of object class
   * @param methodName - Name of Gosu method
   * @param params     - Parameters to pass to method
   * @return Object reference to return value
   */
  public static synchronized Object doStaticGosuCall(String clazz, String methodName, Object[] params)
      throws NoSuchMethodException {

    IType types[] = new IType[params.length];
    for (int i = 0; i < params.length; i++) {
      Object param = params[i];
      // Types come from each argument's runtime class, so elements must be non-null and overloads
      // resolve on runtime types.
      types[i] = TypeSystem.get(param.getClass());
    }

    IMethodInfo method = TypeSystem.getByFullName(clazz).getTypeInfo().getCallableMethod(methodName, types);
    if (method == null) throw new NoSuchMethodException();

    // Null receiver because the target is static. Synchronized on the class, so all such calls run
    // one at a time.
    return method.getCallHandler().handleCall(null, params);

  }

}
