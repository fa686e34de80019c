package com.elnovio.pl.web.value;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.system.util.DateFormatUtil;

import org.apache.commons.collections.OrderedMap;
import org.apache.commons.collections.OrderedMapIterator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers only. The private constructor keeps the class from being instantiated.
 */
public class ImperialCalendarHelper
{
  @SuppressWarnings("unused")
  private ImperialCalendarHelper()
  {
  }

  /**
   * simple data class for containing relevant Imperial era info
   */
  static class Era {
    public Era(String name, int startYear, int max, int startMonth, int startDay, int order)
    {
      _name = name;
      // Every numeric field is stored as a string, so the JSON carries "startYear", "max" and the
      // rest as strings, not numbers.
      _startYear = "" + startYear;
      _startMonth = "" + startMonth;
      _startDay = "" + startDay;
      _max = "" + max;
      _order = "" + order;
    }

    /**
     * build a JSON object from this object
     */
    public JSONObject getJSON()
    {
      final JSONObject json = new JSONObject();
      json.put("name", _name);
      json.put("startYear", _startYear);
      json.put("startMonth", _startMonth);
      json.put("startDay", _startDay);
      json.put("max", _max);
      json.put("order", _order);
      // the next three are actually locale-specific!
      final GWLocale locale = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();
      json.put("yearSymbol", locale.getJapaneseImperialYearSymbol());
      json.put("monthSymbol", locale.getJapaneseImperialMonthSymbol());
      json.put("daySymbol", locale.getJapaneseImperialDaySymbol());
      return json;
    }

    // getter
    public String getName()
    {
      return _name;
    }

    // getter
    public String getOrder()
    {
      return _order;
    }

    private final String _name;
    private final String _startYear;
    private final String _max;
    private final String _startMonth;
    private final String _startDay;
    private final String _order;

    /**
     * Sentinel with a null name, put into the model when no configured era matches.
     */
    private static final Era NONE = new Era(null, -1, -1, -1, -1, -1);
  }

  /** gets a list of Eras in the configured order, numbered from 1.
   * returns the empty list if no era info is available
   *
   * @return  - Eras as a list
   */
  @SuppressWarnings({
                        "unchecked",
                        "unused" })
  static List<Era> getEras()
  {
    List<Era> eras = new ArrayList<Era>();
    OrderedMap erainfo = DateFormatUtil.getJapaneseImperialEraInfo();
    if (erainfo == null)
    {
      return eras;
    }
    // Eras are numbered from 1 in the map's iteration order, so "order" reflects the configured
    // sequence.
    int i = 1;
    OrderedMapIterator orderedIterator = erainfo.orderedMapIterator();
    while (orderedIterator.hasNext()) {
      final String name = (String) orderedIterator.next();
      // Each value must hold at least four entries, read in this order: start year, max, start
      // month, start day.
      final Integer[] details = (Integer[]) orderedIterator.getValue();
      eras.add(
                new Era(name, details[0], details[1], details[2], details[3]
                        , i));
      i++;
    }
    return eras;
  }

  /** creates a regex matcher for a string representation of an Era.
   * it stores two groups:
   * 1) The name of the Era
   * 2) The rest of the date
   *
   * @param val           - the value to be parsed out
   * @return the matcher
   */
  static Matcher getEraMatcher(String val)
  {
    // Group 1 is the first run of non-whitespace and group 2 is everything after one whitespace
    // character. For example, "Heisei 31/04/30" gives "Heisei" and "31/04/30". Input with leading
    // whitespace does not match.
    final Pattern pattern = Pattern.compile("^([^\\s]+)[\\s](.+)");
    return pattern.matcher(val);
  }

  /**
   * Puts the matching era, or an empty era if none matches, into the model.
   *
   * @param model to add to
   * @param eraValue name of the Imperial Era
   */
  static void addEraInfoToModel(HtmlTemplate.Model model, String eraValue)
  {
    model.put("selectedEra", getEras().stream().filter(
      e -> {
        // A null eraValue never equals a name, so it yields NONE.
        return e.getName().equals(eraValue);
      }).findFirst().orElse(Era.NONE));
  }

  /**
   * a JSONified version of the Japanese eras information.
   *
   * empty if the Imperial calendar is not enabled.
   *
   * @return JSONArray of Eras
   */
  public static JSONArray getEraInfoJSON()
  {
    JSONArray eraDetails = new JSONArray();
    // If the calendar is disabled the result is empty even when era info is configured.
    if (!DateFormatUtil.isJapaneseImperialCalendarEnabled())
    {
      return eraDetails;
    }
    final List<Era> eras = getEras();

    /**
     * reversed since the first era in the configuration list should be on top
     */

    for (int i = eras.size() - 1; i >= 0; i--)
    {
      Era era = eras.get(i);
      eraDetails.put(era.getJSON());
    }

    return eraDetails;
  }

}
