/*
 * Sets three sources of one table's Oracle statistics settings side by side: actual, configured
 * and data-model-derived. The result is used for display and JSON transport. Each parameter is
 * exposed as an OracleTableStatsParameterView, a new anonymous object on every call that reads the
 * three views live. Configured and data model values are hidden, as null or as update for the
 * action, unless the global statistics config has useOracleStatsPreferences on. That check is made
 * again on every read. writeJSONString flattens the object into a fixed-order array and
 * fromJSONObject reads it back in the same order, so the two must change together.
 */
package com.elnovio.pl.system.database.dbstatistics.oracle;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.server.config.database.TablestatisticsActionConfigType;

import gw.api.locale.DisplayKey;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONArray;
import org.json.simple.JSONStreamAware;
import org.json.simple.JSONValue;

public class OracleTableOverview implements Comparable<OracleTableOverview>, JSONStreamAware {
  /**
   * Settings as read from the database. Shown unfiltered in every parameter view.
   */
  private final OracleTableStatsView _actual;
  /**
   * Settings from the statistics configuration.
   */
  private final OracleTableStatsView _configured;
  /**
   * Settings derived from the data model.
   */
  private final OracleTableStatsView _datamodel;

  /**
   * The three views must describe the same table. Names are compared ignoring case, and the check
   * runs only with assertions enabled.
   */
  OracleTableOverview(OracleTableStatsView actual, OracleTableStatsView configured, OracleTableStatsView datamodel) {
    _actual = actual;
    _configured = configured;
    _datamodel = datamodel;
    assert _actual.getTableName().equalsIgnoreCase(_configured.getTableName());
    assert _actual.getTableName().equalsIgnoreCase(_datamodel.getTableName());
  }

  public String getTableName() {
    return _actual.getTableName();
  }

  /**
   * The order matches getAllParameterViews, so list positions line up. The action entry uses
   * display-key text instead of a preferences parameter name, and getParameterViewByName compares
   * against that same text.
   */
  public static List<String> getAllParameterNames() {
    return Arrays.asList(new String[]{
        OracleTableStatsPreferences.ParameterName.NO_INVALIDATE.toString(),
        OracleTableStatsPreferences.ParameterName.CASCADE.toString(),
        OracleTableStatsPreferences.ParameterName.STALE_PERCENT.toString(),
        OracleTableStatsPreferences.ParameterName.ESTIMATE_PERCENT.toString(),
        OracleTableStatsPreferences.ParameterName.DEGREE.toString(),
        DisplayKey.get("Web.InternalTools.InfoPages.DatabaseStatisticsInfo.OracleStatsPreferences.TablePreferences.Action"),
        OracleTableStatsPreferences.ParameterName.METHOD_OPT.toString()
    });
  }

  /**
   * Matching is exact and case-sensitive against the names from getAllParameterNames. Any other
   * string throws IllegalStateException.
   */
  OracleTableStatsParameterView<?> getParameterViewByName(String parameterName) {
    if(parameterName.equals(OracleTableStatsPreferences.ParameterName.NO_INVALIDATE.toString())) {
      return getNoInvalidateView();
    } else if (parameterName.equals(OracleTableStatsPreferences.ParameterName.CASCADE.toString())) {
      return getCascadeView();
    } else if (parameterName.equals(OracleTableStatsPreferences.ParameterName.STALE_PERCENT.toString())) {
      return getStalePercentView();
    } else if (parameterName.equals(OracleTableStatsPreferences.ParameterName.ESTIMATE_PERCENT.toString())) {
      return getEstimatePercentView();
    } else if (parameterName.equals(OracleTableStatsPreferences.ParameterName.DEGREE.toString())) {
      return getDegreeView();
    } else if (parameterName.equals(DisplayKey.get("Web.InternalTools.InfoPages.DatabaseStatisticsInfo.OracleStatsPreferences.TablePreferences.Action"))) {
      return getActionView();
    } else if (parameterName.equals(OracleTableStatsPreferences.ParameterName.METHOD_OPT.toString())) {
      return getMethodOptView();
    } else {
      throw new IllegalStateException("Unknown parameter name: " + parameterName);
    }

  }

  /**
   * Builds seven new view objects on each call, in the same order as getAllParameterNames.
   */
  public List<OracleTableStatsParameterView<?>> getAllParameterViews() {
    return Arrays.<OracleTableStatsParameterView<?>>asList(
        getNoInvalidateView(),
        getCascadeView(),
        getStalePercentView(),
        getEstimatePercentView(),
        getDegreeView(),
        getActionView(),
        getMethodOptView()
    );
  }

  /**
   * Every parameter view below follows this pattern: the actual value is passed through, while
   * configured and data model values go through getValueOrDefaultIfNotEnabled.
   */
  public OracleTableStatsParameterView<Boolean> getNoInvalidateView() {
    return new OracleTableStatsParameterView<Boolean>() {

      @Override
      public Boolean getActual() {
        return _actual.isNoInvalidate();
      }

      @Override
      public Boolean getConfigured() {
        return getValueOrDefaultIfNotEnabled(_configured.isNoInvalidate(), null);
      }

      @Override
      public Boolean getDatamodel() {
        return getValueOrDefaultIfNotEnabled(_datamodel.isNoInvalidate(), null);
      }

    };
  }

  public OracleTableStatsParameterView<Boolean> getCascadeView() {
    return new OracleTableStatsParameterView<Boolean>() {

      @Override
      public Boolean getActual() {
        return _actual.isCascade();
      }

      @Override
      public Boolean getConfigured() {
        return getValueOrDefaultIfNotEnabled(_configured.isCascade(), null);
      }

      @Override
      public Boolean getDatamodel() {
        return getValueOrDefaultIfNotEnabled(_datamodel.isCascade(), null);
      }

    };
  }

  public OracleTableStatsParameterView<Integer> getStalePercentView() {
    return new OracleTableStatsParameterView<Integer>() {

      @Override
      public Integer getActual() {
        return _actual.getIncrementalUpdateThresholdPercent();
      }

      @Override
      public Integer getConfigured() {
        return getValueOrDefaultIfNotEnabled(_configured.getIncrementalUpdateThresholdPercent(), null);
      }

      @Override
      public Integer getDatamodel() {
        return getValueOrDefaultIfNotEnabled(_datamodel.getIncrementalUpdateThresholdPercent(), null);
      }
    };
  }

  public OracleTableStatsParameterView<Integer> getEstimatePercentView() {
    return new OracleTableStatsParameterView<Integer>() {

      @Override
      public Integer getActual() {
        return _actual.getSamplingPercentage();
      }

      @Override
      public Integer getConfigured() {
        return getValueOrDefaultIfNotEnabled(_configured.getSamplingPercentage(), null);
      }

      @Override
      public Integer getDatamodel() {
        return getValueOrDefaultIfNotEnabled(_datamodel.getSamplingPercentage(), null);
      }
    };
  }

  public OracleTableStatsParameterView<Integer> getDegreeView() {
    return new OracleTableStatsParameterView<Integer>() {

      @Override
      public Integer getActual() {
        return _actual.getDegree();
      }

      @Override
      public Integer getConfigured() {
        return getValueOrDefaultIfNotEnabled(_configured.getDegree(), null);
      }

      @Override
      public Integer getDatamodel() {
        return getValueOrDefaultIfNotEnabled(_datamodel.getDegree(), null);
      }
    };
  }

  /**
   * Unlike the other views, this one reports update instead of null for configured and data model
   * values while preferences are disabled.
   */
  public OracleTableStatsParameterView<TablestatisticsActionConfigType> getActionView() {
    return new OracleTableStatsParameterView<TablestatisticsActionConfigType>() {

      @Override
      public TablestatisticsActionConfigType getActual() {
        return _actual.getAction();
      }

      @Override
      public TablestatisticsActionConfigType getConfigured() {
        return getValueOrDefaultIfNotEnabled(_configured.getAction(), TablestatisticsActionConfigType.update);
      }

      @Override
      public TablestatisticsActionConfigType getDatamodel() {
        return getValueOrDefaultIfNotEnabled(_datamodel.getAction(), TablestatisticsActionConfigType.update);
      }
    };
  }

  public OracleTableStatsParameterView<String> getMethodOptView() {
    return new OracleTableStatsParameterView<String>() {

      @Override
      public String getActual() {
        return _actual.getMethodOpt();
      }

      @Override
      public String getConfigured() {
        return getValueOrDefaultIfNotEnabled(_configured.getMethodOpt(), null);
      }

      @Override
      public String getDatamodel() {
        return getValueOrDefaultIfNotEnabled(_datamodel.getMethodOpt(), null);
      }
    };
  }

  /**
   * Reads the global setting on every call, so views already handed out follow later changes to
   * it. For example, with preferences off, getStalePercentView().getConfigured() returns null even
   * when the configured view holds 10.
   */
  private static <T> T getValueOrDefaultIfNotEnabled(T value, T dflt) {
    if(DatabaseDependencies.getDatabase().getDBStatisticsSupport().getDBStatisticsConfig().isUseOracleStatsPreferences()) {
      return value;
    } else {
      return dflt;
    }
  }

  @Override
  public int compareTo(@NotNull OracleTableOverview other) {
    return getTableName().compareTo(other.getTableName());
  }

  @Override
  public void writeJSONString(Writer out) throws IOException {
    List<Object> list = new ArrayList<Object>();
    list.add(getTableName());
    addViewValues(list, _actual);
    addViewValues(list, _configured);
    addViewValues(list, _datamodel);
    JSONValue.writeJSONString(list, out);
  }

  /**
   * The value order must match readViewValues exactly. Reordering either method breaks
   * round-tripping through JSON.
   */
  private void addViewValues(List<Object> list, OracleTableStatsView view){
    list.add(view.isNoInvalidate());
    list.add(view.isCascade());
    list.add(view.getIncrementalUpdateThresholdPercent());
    list.add(view.getSamplingPercentage());
    list.add(view.getDegree());
    list.add(view.getAction().toString());
    list.add(view.getMethodOpt());
  }

  /**
   * Expects exactly 22 elements. A shorter array makes iterator.next throw NoSuchElementException,
   * and extra trailing elements are caught only by the assert.
   */
  public static OracleTableOverview fromJSONObject(JSONArray json) {
    Iterator<Object> iterator = json.iterator();
    final String tableName = (String) iterator.next();
    OracleTableStatsView actual = readViewValues(tableName, iterator);
    OracleTableStatsView configured = readViewValues(tableName, iterator);
    OracleTableStatsView datamodel = readViewValues(tableName, iterator);
    assert !iterator.hasNext();
    return new OracleTableOverview(actual, configured, datamodel );
  }

  private static OracleTableStatsView readViewValues(final String tableName, Iterator<Object> iterator) {
    final Boolean isNoValidate = (Boolean) iterator.next();
    final Boolean isCascade = (Boolean) iterator.next();
    // json-simple parses integral numbers as Long, so each one is narrowed to int and null is kept
    // as null. Values outside the int range wrap: 4294967306 becomes 10.
    Long next = (Long) iterator.next();
    final Integer incrementalUpdateThresholdPercent = next == null ? null : (int) next.longValue();
    next = (Long) iterator.next();
    final Integer samplingPercentage = next == null ? null : (int) next.longValue();
    next = (Long) iterator.next();
    final Integer degree = next == null ? null : (int) next.longValue();
    // The string must be an exact enum constant name, otherwise valueOf throws.
    final TablestatisticsActionConfigType action = TablestatisticsActionConfigType.valueOf((String) iterator.next());
    final String methodOpt = (String) iterator.next();

    // Returns a fixed snapshot of the parsed values. Other parameters are not part of the JSON
    // layout, so getOtherParameters cannot be answered.
    return new OracleTableStatsView(){

      @Override
      public String getTableName() {
        return tableName;
      }

      @Override
      public Boolean isNoInvalidate() {
        return isNoValidate;
      }

      @Override
      public Boolean isCascade() {
        return isCascade;
      }

      @Override
      public Integer getIncrementalUpdateThresholdPercent() {
        return incrementalUpdateThresholdPercent;
      }

      @Override
      public Integer getSamplingPercentage() {
        return samplingPercentage;
      }

      @Override
      public Integer getDegree() {
        return degree;
      }

      @Override
      public String getMethodOpt() {
        return methodOpt;
      }

      @Override
      public TablestatisticsActionConfigType getAction() {
        return action;
      }

      @Override
      public String getOtherParameters() {
        throw new IllegalStateException("Not expected to be called");
      }
    };
  }

}
