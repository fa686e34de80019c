/*
 * Static helpers that turn the configured Japanese Imperial Calendar eras into Era objects for
 * rendering. getEras reads the ordered era map, and the other methods build on it: a JSON array of
 * era details, the era matching a value put into a template model, the split of a value into era
 * name and rest, and each era's first letter. Each call rebuilds the era list from DateFormatUtil.
 */
package com.elnovio.pl.web.value;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.system.util.DateFormatUtil;

import gw.api.system.PLLoggerCategory;
import org.apache.commons.collections.OrderedMap;
import org.apache.commons.collections.OrderedMapIterator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import typekey.LocaleType;

public class ImperialCalendarHelper {
  private ImperialCalendarHelper() {
  }

  /**
   * A Japanese Imperial Calendar era with its start date and maximum year.
   */
  static class Era {
    private final String _name;
    /**
     * Numbers are kept as strings, so getJSON emits them as JSON strings; for example, an int 12
     * becomes "12".
     */
    private final String _startYear, _max, _startMonth, _startDay;

    public Era(String name, int startYear, int max, int startMonth, int startDay) {
      _name = name;
      _startYear = "" + startYear;
      _startMonth = "" + startMonth;
      _startDay = "" + startDay;
      _max = "" + max;
    }

    public JSONObject getJSON() {
      JSONObject json = new JSONObject();
      json.put("name", _name);
      json.put("startYear", _startYear);
      json.put("startMonth", _startMonth);
      json.put("startDay", _startDay);
      json.put("max", _max);

      // The year, month and day symbols come from the locale current at call time, so the same era
      // yields different symbols under different locales.
      GWLocale locale = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();
      json.put("yearSymbol", locale.getJapaneseImperialYearSymbol());
      json.put("monthSymbol", locale.getJapaneseImperialMonthSymbol());
      json.put("daySymbol", locale.getJapaneseImperialDaySymbol());
      return json;
    }

    public String getName() {
      return _name;
    }

    /**
     * Placeholder with a null name and -1 for every number, used when no era matches.
     */
    private static final Era NONE = new Era(null, -1, -1, -1, -1);
  }

  /**
   * Retrieve the configured eras in a list. May return an empty list but never null
   */
  static List<Era> getEras() {
    List<Era> eras = new ArrayList<>();
    // A disabled calendar and missing era info both give an empty list.
    if (!DateFormatUtil.isJapaneseImperialCalendarEnabled()) {
      return eras;
    }
    OrderedMap eraInfo = DateFormatUtil.getJapaneseImperialEraInfo();
    if (eraInfo == null) {
      return eras;
    }
    OrderedMapIterator orderedIterator = eraInfo.orderedMapIterator();

    while (orderedIterator.hasNext()) {
      String eraName = (String) orderedIterator.next();
      // Each value is an Integer array read as start year, max year, start month, start day, in
      // the Era constructor's argument order.
      Integer[] eraDetail = (Integer[]) orderedIterator.getValue();
      eras.add(new Era(eraName, eraDetail[0], eraDetail[1], eraDetail[2], eraDetail[3]));
    }
    return eras;
  }

  static Matcher getEraMatcher(String val) {
    // Capture the era name and the rest of the value, without the space between them
    // E.g. take 明治 12年 1月 18日 and parse out 明治 (Meiji) and 12年 1月 18日
    Pattern p = Pattern.compile("^([^\\s]+)[\\s](.+)");
    return p.matcher(val);
  }

  static void addEraInfoToModel(HtmlTemplate.Model model, String eraValue) {
    // The first era whose name equals eraValue wins. With no match, including a null eraValue,
    // Era.NONE is stored.
    model.put("selectedEra", getEras().stream().filter(e -> e.getName().equals(eraValue)).findFirst().orElse(Era.NONE));
  }

  public static JSONArray getEraInfoJSON() {
    JSONArray eraDetails = new JSONArray();
    getEras().forEach(e -> eraDetails.put(e.getJSON()));
    return eraDetails;
  }

  public static JSONArray getEraPrefixes() {
    JSONArray prefixes = new JSONArray();
    // Eras are read with the US English locale made current, and each prefix is the uppercased
    // first character of an era name. If that locale is absent, the result is an empty array.
    GWLocale usLocale = MetadataDependencies.getLocaleFactory().getLocaleByCode(LocaleType.TC_EN_US.getCode());
    if (usLocale != null) {
      try {
        MetadataDependencies.getCurrentLocaleProvider().runAsCurrentLocale(usLocale, () -> {
          getEras().forEach(e -> prefixes.put(e.getName().substring(0, 1).toUpperCase()));
        });
      } catch (Exception e) {
        PLLoggerCategory.UI.error("Failed to read Japanese Imperial Calendar era names", e);
        // Any failure discards the prefixes already collected and returns a fresh empty array.
        return new JSONArray();
      }
    }
    return prefixes;
  }
}
