package com.elnovio.commons.system.database;

import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;

import gw.api.database.DateDiffPart;
import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;

/**
 * Calculates the difference between two dates in a given DateDiffPart.
 * For example with {@link DateDiffPart#DAYS} it will calculate the number of Days between the two Dates.
 * Supported parts are DAYS, HOURS, SECONDS and MILLISECONDS.
 */
public class DateDiffFunction extends ExpressionBasedSQLFunctionImpl
{
  public DateDiffFunction( DateDiffPart datepart, IEntityPropertyInfo startdate, IEntityPropertyInfo enddate )
  {
    // The expression is built in a static method because instance methods cannot run before super.
    // DBSupport is read at construction time.
    super( "DATEDIFF", getDateDiffExpression( datepart ), startdate, enddate );
  }

  /**
   * get the expression that will be used in the database to calculate the different in dates
   * @param datepart {@link DateDiffPart}
   * @return the expression
   */
  private static String getDateDiffExpression( DateDiffPart datepart )
  {
    DBSupport dbSupport = DatabaseDependencies.getDatabase().getDBSupport();
    String expression;
    switch (datepart)
    {
      case DAYS:
        // ${1} and ${2} remain as placeholders for the two properties passed to super.
        expression = dbSupport.getDiffInDaysSQL( "${1}", "${2}" );
        break;
      case HOURS:
        expression = dbSupport.getDiffInHoursSQL( "${1}", "${2}" );
        break;
      case SECONDS:
        expression = dbSupport.getDiffInSecsSQL( "${1}", "${2}" );
        break;
      case MILLISECONDS:
        expression = dbSupport.getDiffInMillisecsSQL( "${1}", "${2}" );
        break;
      default:
        // Any other DateDiffPart fails at construction.
        throw new IllegalStateException( "Unknown DateDiffPart" + datepart );
    }

    // Example: a fragment containing 'd' becomes ''d''.
    return expression.replaceAll("'","''");
  }

  @Override
  public IDataType getDataTypeForColumn() {
    return PLDataTypes.integer();
  }

  @Override
  public String wrapInFunctionName( final String value )
  {
    // The database-specific expression is the whole calculation, so no DATEDIFF(...) wrapper is
    // added.
    return value; 
  }

}
