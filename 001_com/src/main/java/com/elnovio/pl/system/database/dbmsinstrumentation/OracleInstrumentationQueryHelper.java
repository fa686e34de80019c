/*
 * Fills placeholders of the form ${name} in a SQL script template with the caller's values and
 * returns the finished query. The snapshot range comes from the context, the module name from the
 * running product's name, and the rest from the arguments. Only the first ${columnToSum} can carry
 * a division by the divisor, and only when the divisor is not 1; any later occurrences get the
 * bare column.
 */
package com.elnovio.pl.system.database.dbmsinstrumentation;

import com.elnovio.pl.system.server.InitTab;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleInstrumentationQueryHelper
{
  public static String getQuery(
    OracleInstrumentationContextBase context,
    String script,
    String columnToSum,
    int divisor,
    String units,
    String sumColumnName,
    int maxRows,
    String likePattern,
    String planPattern,
    String schemaName,
    String planOptionsPattern)
  {
    String columnToSumRegexp = "\\$\\{columnToSum\\}";
    String scriptContents = script;

    String moduleName = InitTab.getInstance().getProduct().getProductName();
    Pattern p = Pattern.compile(columnToSumRegexp);
    Matcher m = p.matcher(scriptContents);

    // A divisor of 1 leaves the column as is. For example, columnToSum "ELAPSED", divisor 1000 and
    // units "s" make the first placeholder "ELAPSED/1000" and turn a sumColumnName of "TIME" into
    // "TIME(s)".
    boolean withDivisor = divisor != 1;
    scriptContents = m.replaceFirst(columnToSum + (withDivisor ? "/" + Integer.toString(divisor) : ""));
    scriptContents = scriptContents.replaceAll(columnToSumRegexp, columnToSum); // replace any remaining
    if (withDivisor)
    {
      sumColumnName = sumColumnName + "(" + units + ")";
    }
    // Each value goes through String.replaceAll as the replacement text, so a '$' or '\' inside a
    // value is read as a group reference or escape rather than as a literal character.
    scriptContents = scriptContents.replaceAll("\\$\\{beginSnap\\}", Integer.toString(context.getBeginSnapID()));
    scriptContents = scriptContents.replaceAll("\\$\\{endSnap\\}", Integer.toString(context.getEndSnapID()));
    scriptContents = scriptContents.replaceAll("\\$\\{sumColumnName\\}", sumColumnName);
    scriptContents = scriptContents.replaceAll("\\$\\{maxRows\\}", Integer.toString(maxRows));
    scriptContents = scriptContents.replaceAll("\\$\\{likePattern\\}", likePattern);
    scriptContents = scriptContents.replaceAll("\\$\\{planPattern\\}", planPattern);
    scriptContents = scriptContents.replaceAll("\\$\\{planOptionsPattern\\}", planOptionsPattern);
    scriptContents = scriptContents.replaceAll("\\$\\{moduleName\\}", moduleName);
    scriptContents = scriptContents.replaceAll("\\$\\{schemaName\\}", schemaName);

    return scriptContents;
  }
}
