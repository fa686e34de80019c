/*
 * Static helpers for document template plugins. They cast or proxy a plugin object to
 * IDocumentProduction, build file URLs with spaces encoded, match comma-separated value lists
 * case-insensitively by equality or by prefix, and run a batch of templates through a new script
 * host. In the match methods, an empty expected list matches anything and an empty found list
 * matches nothing. Both routes end in testEquals or testStartsWith, which need every expected
 * value to hit some found value. resolveTemplates runs the setup block, pushes a scope, renders
 * each reader in order under the given locale, and hands all results to the result block at once.
 */
package gw.document;

import com.elnovio.pl.plugin.script.internal.ScriptHost;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.external.ExternalClassConverter;

import gw.api.util.LocaleUtil;
import gw.i18n.ILocale;
import gw.pl.util.GWRunnable;
import gw.plugin.document.DocumentConfigUtil;
import gw.plugin.document.IDocumentProduction;
import gw.plugin.script.IScriptHost;

import java.io.Reader;
import java.io.StringWriter;

import org.apache.commons.lang.StringUtils;

public class TemplatePluginUtils
{
  public static IDocumentProduction castDocumentProduction(Object obj, Class iface)
  {
    // Objects that already implement iface are cast directly; any other object is wrapped in a
    // proxy from the external class converter.
    if (iface.isAssignableFrom(obj.getClass())) {
      return (IDocumentProduction) obj;
    } else {
      ExternalClassConverter externalClassConverter = PLDependencies.getExternalClassConverter();
      return (IDocumentProduction)
              externalClassConverter
                      .getPluginInterfaceConverter()
                      .getInternalProxyWithSharedBundle(iface, obj, externalClassConverter);
    }
  }

  public static String getUrlFromPath(String strPath, String rootPath)
  {
    // Every space in either the root or the path becomes %20, because encodeSpaces runs over the
    // whole assembled string.
    return encodeSpaces("file:///" + rootPath + "/" + DocumentConfigUtil.forwardSlashify(strPath));
  }

  public static boolean match(String found, String[] expected)
  {
    // StringUtils.split drops empty tokens, so "a,,b" gives two values, and a null found string
    // gives null, which counts as no match below.
    return match(StringUtils.split(found, ","), expected);
  }

  public static boolean match(String[] found, String[] expected)
  {
    // Only the first expected entry is checked for emptiness, so {"", "x"} still matches
    // everything.
    if (expected == null || expected.length == 0 || expected[0] == null || expected[0].length() == 0)
    {// always matches if no values expected
      return true;
    }
    else if (found == null || found.length == 0)
    {// no match if nothing was found
      return false;
    }
    return testEquals(found, expected);
  }

  public static boolean matchStringsEqual(Object found, Object expected)
  {
    if (expected == null)
    {// always matches if no values expected
      return true;
    }
    String[] testExpected = coerceToStringArray(expected);
    if (testExpected.length == 0 || testExpected[0] == null || testExpected[0].length() == 0)
    {// always matches if no values expected
      return true;
    }
    else if (found == null)
    {
      return false;
    }
    String[] testFound = coerceToStringArray(found);
    if (testFound.length == 0)
    { // no found
      return false;
    }
    return testEquals(testFound, testExpected);
  }

  public static String[] coerceToStringArray(Object obj)
  {
    if (obj == null)
    {
      return new String[0];
    }
    else if (obj instanceof String)
    {
      // Commas and the whitespace around them are removed, so "a , b" gives {"a","b"}. An empty
      // string gives {""}, which the first-entry checks treat as nothing expected.
      return ((String) obj).split("\\s*,\\s*");
    }
    else if (obj instanceof String[])
    {
      return (String[]) obj;
    }
    else
    {
      throw new IllegalArgumentException(
              "Value should have been a string or string array");
    }
  }

  private static boolean testEquals(String[] found, String[] expected)
  {
    // Found values are trimmed but expected values are not. Order and duplicates don't matter:
    // found {"Letter ", " Memo"} with expected {"memo"} is true.
    for (String expctd : expected)
    {
      boolean test = false;
      for (String fnd : found)
      {
        if (expctd.equalsIgnoreCase(StringUtils.trim(fnd)))
        {
          test = true;
          break;
        }
      }
      if (!test)
      {
        return false;
      }
    }
    return true;
  }

  public static boolean matchStringsStartsWith(Object found, Object expected)
  {
    if (expected == null)
    {// always matches if no values expected
      return true;
    }
    String[] testExpected = coerceToStringArray(expected);
    if (testExpected.length == 0 || testExpected[0] == null || testExpected[0].length() == 0)
    {// always matches if no values expected
      return true;
    }
    else if (found == null)
    {
      return false;
    }
    String[] testFound = coerceToStringArray(found);
    if (testFound.length == 0)
    { // no found
      return false;
    }
    return testStartsWith(testFound, testExpected);
  }

  private static boolean testStartsWith(String[] found, String[] expected)
  {
    for (String expctd : expected)
    {
      boolean test = false;
      for (String fnd : found)
      {
        int len = fnd.length();
        int endPos = expctd.length();
        // The found value is cut to the expected length before comparing. For example, expected
        // "inv" against found "Invoice" compares "Inv" and matches. A found value shorter than the
        // expected one is compared whole, so it never matches.
        String tstStr = len <= endPos ? fnd : fnd.substring(0, endPos);
        if (expctd.equalsIgnoreCase(tstStr))
        {
          test = true;
          break;
        }
      }
      if (!test)
      {
        return false;
      }
    }
    return true;
  }

  public interface TemplateResultBlock
  {
    void execute(String[] result);
  }

  public interface TemplateSetupBlock
  {
    void execute(IScriptHost scriptHost);
  }

  public static String encodeSpaces(String strUrl)
  {
    StringBuilder sb = new StringBuilder();
    for(int i=0; i < strUrl.length(); i++)
    {
      char c = strUrl.charAt(i);
      if (c == ' ')
      {
        sb.append("%20");
      }
      else
      {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  public static void resolveTemplates(ILocale locale, final Reader[] templateSources, TemplateSetupBlock setupBlock, final TemplateResultBlock resultBlock) throws Exception
  {
    // Each call gets its own host. popScope in finally balances the push even when a template or
    // the result block throws.
    IScriptHost scriptHost = new ScriptHost();
    if (setupBlock != null)
    {
      setupBlock.execute(scriptHost);
    }
    scriptHost.pushScope();
    try
    {
      final String[] templateResults = new String[templateSources.length];
      LocaleUtil.runAsCurrentLocale(locale, new GWRunnable() {
        @Override
        public void run() throws Exception {
          // Results are stored in source order. resultBlock runs only after every template
          // renders, and it still runs under the locale and inside the pushed scope.
          for (int i = 0; i != templateSources.length; i++)
          {
            StringWriter result = new StringWriter();
            scriptHost.executeTemplate(templateSources[i], result);
            templateResults[i] = result.toString();
          }

          resultBlock.execute(templateResults);
        }
      });
    }
    finally
    {
      scriptHost.popScope();
    }
  }
}
