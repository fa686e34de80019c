package gw.document;

import com.elnovio.pl.plugin.script.internal.ScriptHost;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.external.ExternalClassConverter;
import com.elnovio.util.GWRunnable;

import gw.api.util.LocaleUtil;
import gw.i18n.ILocale;
import gw.lang.reflect.gs.IGosuClassInstance;
import gw.plugin.document.DocumentConfigUtil;
import gw.plugin.document.IDocumentProductionBase;
import gw.plugin.script.IScriptHost;

import java.io.Reader;
import java.io.StringWriter;

import org.apache.commons.lang.StringUtils;

public class TemplatePluginUtils {

  /**
   * obj must be non-null. Gosu instances are returned as they are without checking iface; other
   * objects not implementing iface are wrapped in a proxy.
   */
  public static IDocumentProductionBase castDocumentProduction(Object obj, Class iface) {
    if (obj instanceof IGosuClassInstance) {
      return (IDocumentProductionBase) obj;
    } else {
      if (iface.isAssignableFrom(obj.getClass())) {
        return (IDocumentProductionBase) obj;
      } else {
        ExternalClassConverter externalClassConverter = PLDependencies.getExternalClassConverter();
        return (IDocumentProductionBase) externalClassConverter.getPluginInterfaceConverter().getInternalProxy(
            iface, obj, externalClassConverter, null);
      }        
    }
  }

  public static String getUrlFromPath(String strPath, String rootPath) {
    // Only spaces are encoded; other characters in either path are left unchanged.
    return encodeSpaces("file:///" + rootPath + "/" + DocumentConfigUtil.forwardSlashify(strPath));
  }

  public static boolean match(String found, String[] expected) {
    // StringUtils.split drops empty tokens, and testEquals trims each found value, so "Auto, Home"
    // gives "Auto" and "Home".
    return match(StringUtils.split(found, ","), expected);
  }

  public static boolean match(String[] found, String[] expected) {
    // If the match expression is null or empty, it matches everything
    if (expected == null || expected.length == 0 || (expected[0] == null || expected[0].length() == 0)) {
      return true;
    }
    // If not matching everything and there are no values to test, return false
    if (found == null || found.length == 0) {
      return false;
    }
    // Compare each value ignoring case and return false on first non match
    return testEquals(found, expected);
  }

  public static boolean matchStringsEqual(Object found, Object expected) {
    // If the match expression is null, it matches everything
    if (expected == null) {
      return true;
    }
    // A string expected value is split on commas with surrounding spaces removed.
    String[] testExpected = coerceToStringArray(expected);
    if (testExpected.length == 0 || testExpected[0] == null || testExpected[0].length() == 0) {
      return true;
    }
    // If not matching everything and there are no values to test, return false
    if (found == null) {
      return false;
    }
    String[] testFound = coerceToStringArray(found);
    // An empty found string gives {""}, not an empty array, so it fails here only when it is a
    // String[] of length zero.
    if (testFound.length == 0) {
      return false;
    }
    // Compare each value ignoring case and return false on first non match
    return testEquals(testFound, testExpected);
  }

  public static String[] coerceToStringArray(Object obj) {
    if (obj == null) {
      return new String[0];
    }
    if (obj instanceof String) {
      // "a , b" gives {"a","b"}; trailing empty tokens are dropped, but "" gives {""}.
      return ((String) obj).split("\\s*,\\s*");
    }
    if (obj instanceof String[]) {
      return (String[]) obj;
    }
    // Fail if not String or String[]
    throw new IllegalArgumentException("Value should have been a string or string array");
  }

  private static boolean testEquals(String[] found, String[] expected) {
    for (String expctd : expected) {
      boolean foundOne = false;
      for (String fnd : found) {
        // Expected values are not trimmed; only the found side is.
        if (expctd.equalsIgnoreCase(StringUtils.trim(fnd))) {
          foundOne = true;
          break;
        }
      }
      if (!foundOne) {
        return false;
      }
    }
    return true;
  }

  public static boolean matchStringsStartsWith(Object found, Object expected) {
    // If the match expression is null, it matches everything
    if (expected == null) {
      return true;
    }
    String[] testExpected = coerceToStringArray(expected);
    if (testExpected.length == 0 || testExpected[0] == null || testExpected[0].length() == 0) {
      return true;
    }
    // If not matching everything and there are no values to test, return false
    if (found == null) {
      return false;
    }
    // Compare the startsWith for each matchCriteria. For example, if matchCriteria is "foo52"
    // it will match either "foo52" or "foo52xyz". It will not match "foo5"
    String[] testFound = coerceToStringArray(found);
    if (testFound.length == 0) {
      return false;
    }
    return testStartsWith(testFound, testExpected);
  }

  private static boolean testStartsWith(String[] found, String[] expected) {
    for (String expctd : expected) {
      boolean foundOne = false;
      for (String fnd : found) {
        int len = fnd.length();
        int endPos = expctd.length();
        // A found value shorter than the expected one is compared whole, so it matches only if
        // equal. For expected "foo52", found "foo52xyz" becomes "foo52" and matches.
        String tstStr = len <= endPos ? fnd : fnd.substring(0, endPos);
        // Case is ignored, but unlike testEquals found values are not trimmed.
        if (expctd.equalsIgnoreCase(tstStr)) {
          foundOne = true;
          break;
        }
      }
      if (!foundOne) {
        return false;
      }
    }
    return true;
  }

  /**
   * Replaces all spaces in the given string.
   *
   * @param strUrl The filename that may contain spaces.
   * @return The filename with spaces replaced by %20
   */
  public static String encodeSpaces(String strUrl) {
    StringBuffer sb = new StringBuffer();
    // strUrl must be non-null. Example: "my doc.rtf" becomes "my%20doc.rtf".
    for (int i = 0; i < strUrl.length(); i++) {
      char c = strUrl.charAt(i);
      if (c == ' ') {
        sb.append("%20");
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  public static interface TemplateSetupBlock {
    void execute(IScriptHost scriptHost);
  }

  public static interface TemplateResultBlock {
    void execute(String[] templateResults);
  }

  public static void resolveTemplates(final ILocale locale,
                                      final Reader[] templateSources,
                                      final TemplateSetupBlock setupBlock,
                                      final TemplateResultBlock resultBlock) throws Exception {
    IScriptHost scriptHost = new ScriptHost();
    // Setup runs before pushScope, so whatever it defines sits in the outer scope and is not
    // removed by popScope.
    if (setupBlock != null) {
      setupBlock.execute(scriptHost);
    }
    // popScope in the finally block restores the host's scope even when a template throws.
    scriptHost.pushScope();
    try {
      final String[] templateResults = new String[templateSources.length];
      LocaleUtil.runAsCurrentLocale(locale, new GWRunnable() {
        @Override
        public void run() throws Exception {
          // Templates run in order under the given locale, and each result goes into the slot
          // matching its source.
          for (int i = 0; i != templateSources.length; ++i) {
            StringWriter result = new StringWriter();
            scriptHost.executeTemplate(templateSources[i], result);
            templateResults[i] = result.toString();
          }
          // resultBlock must be non-null. It is called once, still under the locale, and only if
          // every template succeeded.
          resultBlock.execute(templateResults);
        }
      });
    } finally {
      scriptHost.popScope();
    }
  }

}
