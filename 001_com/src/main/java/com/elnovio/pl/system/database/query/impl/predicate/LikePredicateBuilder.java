/*
 * Builds SQL for LIKE predicates in one of two shapes. When the database support asks for it,
 * starts-with searches become a range test 'col >= value AND col < next', where the upper bound
 * comes from incrementing the last alphanumeric character. Otherwise a LIKE is written with an
 * escaped value, '%' wildcards and an ESCAPE clause. Case-insensitive searches on case-sensitive
 * databases wrap the column, and for LIKE possibly the value, in the search denorm function, or in
 * LOWER when that lookup fails.
 */
package com.elnovio.pl.system.database.query.impl.predicate;

import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.impl.predicate.LikePredicate;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.pl.system.database.query.LikePredicateADTValuePair;
import com.elnovio.pl.system.database.query.impl.DBQuerySupport;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;

import gw.datatype.JdbcType;

/**
 * A builder that builds the appropriate SQL statement for LIKE
 * predicates.
 */
public class LikePredicateBuilder extends AbstractColumnPredicateBuilder
{

  /**
   * A single backslash, passed to escapeForLikeClause and also named in the ESCAPE clause so both
   * use the same character.
   */
  public final static String ESCAPE_CHAR = "\\";

  @Override
  public SQLDataHolder getSQLText(DBQuerySupport dbSupport, Predicate inPredicate)
  {
    LikePredicate predicate = (LikePredicate) inPredicate;
    // Contains searches always use LIKE, since a leading wildcard cannot be expressed as a range.
    if ((predicate.isContainsSearch() == false) && (dbSupport.convertLikeToLessThanGreaterThanSearch()))
    {
      return generateLTGTSQLText(predicate, dbSupport);
    }
    else
    {
      return generateLikeSQLText(predicate, predicate.isContainsSearch(), dbSupport);
    }

  }

  private SQLDataHolder generateLikeSQLText(LikePredicate predicate, boolean doContainsSearch, DBQuerySupport dbQuerySupport)
  {
    SQLDataHolder retValue = new SQLDataHolder();
    String value;
    String valueSQLString;

    // A denormalized column is not wrapped on the left-hand side.
    boolean shouldGenerateIgnoreCase = predicate.isIgnoreCase()
                                       && dbQuerySupport.dbIsCaseSensitive()
                                       && ! predicate.getColumn().getProperty().asColumn().isDenorm();

    value = predicate.getValue();
    // Escaping happens before the wildcards are added, so the '%' characters appended below remain
    // wildcards.
    value = dbQuerySupport.escapeForLikeClause(value, ESCAPE_CHAR);

    StringBuffer sql = new StringBuffer();
    if (shouldGenerateIgnoreCase)
    {
      sql.append(getLowerBuiltInFunctionName()).append("(");
    }

    appendLHSSQLText(predicate, dbQuerySupport, sql);

    if (shouldGenerateIgnoreCase)
    {
      sql.append(')');
    }
    sql.append(" LIKE ");

    //If denorm function needs to be applied, move "denorm('%' +" into the query and "+ '%'"
    final boolean applyLinguisticDenormFunction = predicate.isIgnoreCase() && dbQuerySupport.dbIsCaseSensitive() && DatabaseDependencies.getDatabase() != null;

    // When values are prefetched, the denorm form is computed here in Java and then gets wildcards
    // like any other value.
    if (applyLinguisticDenormFunction && dbQuerySupport.prefetchDenormSearchValues())
    {
       value = DatabaseDependencies.getDatabase().getDBSupport().getDenormOfSingleValue(value);
    }

    // For example, value 'ab' becomes 'ab%' for starts-with and '%ab%' for contains. When the
    // denorm function is applied in the query, the value stays bare and the wildcards are
    // concatenated in SQL instead.
    final boolean applyDenormInQuery = applyLinguisticDenormFunction && !dbQuerySupport.prefetchDenormSearchValues();

    if (!applyDenormInQuery)
    {
      value = (doContainsSearch ? "%" : "" ) + value + '%';
    }

    // LIKE values are bound whenever forceParameterForLike is set, and otherwise under the usual
    // control rule. Inlined values are always written as VARCHAR, whatever the column type.
    if (dbQuerySupport.forceParameterForLike() ||
        (dbQuerySupport.getParameterSupportControlValue() == 1) ||
        (predicate.isPreparedParameter() && (dbQuerySupport.getParameterSupportControlValue() == 2)))
    {
      valueSQLString = dbQuerySupport.getSQLParameterString(predicate.getColumn().getDataType());
      retValue.addValue(new LikePredicateADTValuePair(predicate.getColumn().getDataType(),value));
    }
    else
    {
      valueSQLString = DatabaseDependencies.getDatabase().getDBSupport().getSQLStringValue(value, JdbcType.VARCHAR);
    }

    // Gives concat(fn(value), '%') for starts-with and concat('%', concat(fn(value), '%')) for
    // contains, using the database's own concatenation SQL.
    if (applyDenormInQuery)
    {
      final DBSupport dbSupport = DatabaseDependencies.getDatabase().getDBSupport();
      valueSQLString = dbSupport.getConcatenationSQL(getLowerBuiltInFunctionName() + "(" + valueSQLString + ")", "'%'");

      if (doContainsSearch)
      {
        valueSQLString = dbSupport.getConcatenationSQL("'%'", valueSQLString);

      }
    }

    sql.append(valueSQLString);
    sql.append(" ESCAPE '").append(ESCAPE_CHAR).append("'");
    retValue.setSqlText(sql);
    return retValue;
  }

  /**
   * Generates a Greater than, Less than search
   */
  private SQLDataHolder generateLTGTSQLText(Predicate inPredicate, DBQuerySupport dbSupport)
  {
    LikePredicate predicate = (LikePredicate) inPredicate;
    SQLDataHolder retValue = new SQLDataHolder();

    boolean ignoreCase = predicate.isIgnoreCase();

    // ignoreCase only takes effect on case-sensitive databases. Both bounds are then lowered, but
    // the column is wrapped only when it is not denormalized.
    ignoreCase = ignoreCase && dbSupport.dbIsCaseSensitive();
    boolean shouldGenerateIgnoreCase = ignoreCase && !predicate.getColumn().getProperty().asColumn().isDenorm();

    String _value = predicate.getValue();
    // The upper bound is derived from the value before lowering, and is lowered separately below.
    String rightValue = getLessThanLikeCompare(_value, ignoreCase);

    if (ignoreCase)
    {
      _value = _value.toLowerCase();
    }

    StringBuffer sql = new StringBuffer();
    if (shouldGenerateIgnoreCase)
    {
      sql.append(getLowerBuiltInFunctionName()).append("(");
    }

    appendLHSSQLText(predicate, dbSupport, sql);

    if (shouldGenerateIgnoreCase)
    {
      sql.append(')');
    }
    sql.append(" >= ");
    if ((dbSupport.getParameterSupportControlValue() == 1) ||
        (predicate.isPreparedParameter() && (dbSupport.getParameterSupportControlValue() == 2)))
    {
      sql.append(dbSupport.getSQLParameterString(predicate.getColumn().getDataType()));
      retValue.addValue(_value, predicate.getColumn().getDataType());
    }
    else
    {
      sql.append(dbSupport.getSQLInlineString(_value, predicate.getColumn().getDataType()));
    }

    // If no character could be incremented there is no upper bound, and only the '>=' test is
    // written.
    if (rightValue != null)
    {
      sql.append(" AND ");
      if (ignoreCase)
      {
        rightValue = rightValue.toLowerCase();
      }

      if (shouldGenerateIgnoreCase)
      {
        sql.append(getLowerBuiltInFunctionName()).append("(");
      }

      appendLHSSQLText(predicate, dbSupport, sql);

      if (shouldGenerateIgnoreCase)
      {
        sql.append(')');
      }

      sql.append(" < ");
      if ((dbSupport.getParameterSupportControlValue() == 1) ||
          (predicate.isPreparedParameter() && (dbSupport.getParameterSupportControlValue() == 2)))
      {
        sql.append(dbSupport.getSQLParameterString(predicate.getColumn().getDataType()));
        retValue.addValue(rightValue, predicate.getColumn().getDataType());
      }
      else
      {
        sql.append(dbSupport.getSQLInlineString(rightValue, predicate.getColumn().getDataType()));
      }
    }
    retValue.setSqlText(sql);
    return retValue;
  }

  /**
   * Increments the last character in the order 0-9, A-Z, a-z, first dropping trailing characters
   * that are not alphanumeric or are already at 61. For example, 'abz': 'z' is 61 so it is
   * dropped, then 'b' is 37 and becomes 'c', giving 'ac'. It returns null when only one character
   * is left and it cannot be incremented, as with 'z' or '%'. value must be non-empty.
   */
  String getLessThanLikeCompare(String value, boolean ignoreCase)
  {
    String retValue = null;
    boolean done = false;
    while (!done)
    {
      char lastChar = value.charAt(value.length() - 1);
      int charNum = getCharNum(lastChar, ignoreCase);
      if (charNum == -1 || ++charNum > 61)
      {
        if (value.length() > 1)
        {
          value = value.substring(0, value.length() - 1);
        }
        else
        {
          done = true;
          retValue = null;
        }
      }
      else
      {
        done = true;
        retValue = value.substring(0, value.length() - 1) + getCharForNum(charNum);
      }
    }
    return retValue;
  }

  /**
   * Maps 0-9, A-Z and a-z onto 0..61; upper case letters share the lower case
   * range when case is ignored. Other characters give -1.
   */
  int getCharNum(char c, boolean ignoreCase)
  {
    int retValue = -1;
    if (c >= '0' && c <= '9')
    {
      retValue = c - '0';
    }
    else if (c >= 'A' && c <= 'Z')
    {
      if (ignoreCase)
      {
        // With ignoreCase, upper case letters map into the lower case range 36..61, so 'A'
        // increments to 'b'.
        retValue = (c - 'A') + 36;
      }
      else
      {
        retValue = (c - 'A') + 10;
      }
    }
    else if (c >= 'a' && c <= 'z')
    {
      retValue = (c - 'a') + 36;
    }
    return retValue;
  }

  /**
   * Inverse of getCharNum for 0..61: 0-9 are digits, 10-35 upper case letters and 36-61 lower case
   * letters.
   */
  char getCharForNum(int num)
  {
    char retValue = ' ';
    if (num < 10)
    {
      retValue = (char) ('0' + num);
    }
    else if (num < 36)
    {
      retValue = (char) ('A' + (num - 10));
    }
    else
    {
      retValue = (char) ('a' + (num - 36));
    }
    return retValue;
  }

  /**
   * Returns the search denorm function. If any lookup in the chain is null, the resulting
   * NullPointerException is caught and 'LOWER' is used instead.
   */
  String getLowerBuiltInFunctionName()
  {
    try
    {
      return DatabaseDependencies.getDatabase().getDBSupport().getSearchDenormFunction();
    }
    catch (NullPointerException npe)
    {
      return "LOWER";
    }
  }
}
