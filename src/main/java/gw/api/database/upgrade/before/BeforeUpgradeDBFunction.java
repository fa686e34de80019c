package gw.api.database.upgrade.before;

import com.elnovio.pl.system.database.upgrade.BeforeUpgradeDBFunctionMaker;

import gw.api.database.DateDiffPart;
import gw.api.database.DatePart;
import gw.datatype.GWJdbcType;
import gw.lang.PublishInGosu;

/**
 * This is a mechanism for including functions in queries including aggregate functions such
 * as {@code Sum}, {@code Max}, {@code Min}, and so on. The functions are applied to columns in
 * the database table. This class includes a method for every function supported.
 *
 */
@PublishInGosu
public class BeforeUpgradeDBFunction
{
    /**
     * So BeforeUpgradeDBFunction cannot be constructed.
     */
    private BeforeUpgradeDBFunction() {
    }

    /////////////////////////////////////
    // AGGREGATES
    /////////////////////////////////////

    /**
     * The Sum function.
     *
     * @param column Column
     *
     * @return Sum
     */
    public static IBeforeUpgradeDBFunction Sum(IBeforeUpgradeReadOnlyColumn column) {
        // Every method in this class forwards its arguments unchanged to
        // BeforeUpgradeDBFunctionMaker and returns its result. The class holds no state, so the
        // overloads differ only in how the operand is given.
        return BeforeUpgradeDBFunctionMaker.Sum(column);
    }

    /**
     * The Sum function.
     *
     * @param column Column
     *
     * @return Sum
     */
    public static IBeforeUpgradeDBFunction Sum(String column) {
        // Here the column is given by name. The other overloads take a read-only column, a column
        // reference or a nested function.
        return BeforeUpgradeDBFunctionMaker.Sum(column);
    }

    /**
     * The Sum function.
     *
     * @param column Column
     *
     * @return Sum
     */
    public static IBeforeUpgradeDBFunction Sum(IBeforeUpgradeColumnRef column) {
        return BeforeUpgradeDBFunctionMaker.Sum(column);
    }

    /**
     * The Sum function.
     *
     * @param function DBFunction
     *
     * @return Sum
     */
    public static IBeforeUpgradeDBFunction Sum(IBeforeUpgradeDBFunction function) {
        // Accepting a function lets aggregates wrap other expressions, for example Sum over Abs of
        // a column.
        return BeforeUpgradeDBFunctionMaker.Sum(function);
    }

    /**
     * The Max function.
     *
     * @param column Column
     *
     * @return Max
     */
    public static IBeforeUpgradeDBFunction Max(IBeforeUpgradeReadOnlyColumn column) {
        return BeforeUpgradeDBFunctionMaker.Max(column);
    }

    /**
     * The Max function.
     *
     * @param column Column
     *
     * @return Max
     */
    public static IBeforeUpgradeDBFunction Max(String column) {
        return BeforeUpgradeDBFunctionMaker.Max(column);
    }

    /**
     * The Max function.
     *
     * @param column Column
     *
     * @return Max
     */
    public static IBeforeUpgradeDBFunction Max(IBeforeUpgradeColumnRef column) {
        return BeforeUpgradeDBFunctionMaker.Max(column);
    }

    /**
     * The Max function.
     *
     * @param function DBFunction
     *
     * @return Max
     */
    public static IBeforeUpgradeDBFunction Max(IBeforeUpgradeDBFunction function) {
        return BeforeUpgradeDBFunctionMaker.Max(function);
    }

    /**
     * The Min function.
     *
     * @param column Column
     *
     * @return Min
     */
    public static IBeforeUpgradeDBFunction Min(IBeforeUpgradeReadOnlyColumn column) {
        return BeforeUpgradeDBFunctionMaker.Min(column);
    }

    /**
     * The Min function.
     *
     * @param column Column
     *
     * @return Min
     */
    public static IBeforeUpgradeDBFunction Min(String column) {
        return BeforeUpgradeDBFunctionMaker.Min(column);
    }

    /**
     * The Min function.
     *
     * @param column Column
     *
     * @return Min
     */
    public static IBeforeUpgradeDBFunction Min(IBeforeUpgradeColumnRef column) {
        return BeforeUpgradeDBFunctionMaker.Min(column);
    }

    /**
     * The Min function.
     *
     * @param function DBFunction
     *
     * @return Min
     */
    public static IBeforeUpgradeDBFunction Min(IBeforeUpgradeDBFunction function) {
        return BeforeUpgradeDBFunctionMaker.Min(function);
    }

    /**
     * The Avg function.
     *
     * @param column Column
     *
     * @return Avg
     */
    public static IBeforeUpgradeDBFunction Avg(IBeforeUpgradeReadOnlyColumn column) {
        return BeforeUpgradeDBFunctionMaker.Avg(column);
    }

    /**
     * The Avg function.
     *
     * @param column Column
     *
     * @return Avg
     */
    public static IBeforeUpgradeDBFunction Avg(String column) {
        return BeforeUpgradeDBFunctionMaker.Avg(column);
    }

    /**
     * The Avg function.
     *
     * @param column Column
     *
     * @return Avg
     */
    public static IBeforeUpgradeDBFunction Avg(IBeforeUpgradeColumnRef column) {
        return BeforeUpgradeDBFunctionMaker.Avg(column);
    }

    /**
     * The Avg function.
     *
     * @param function DBFunction
     *
     * @return Avg
     */
    public static IBeforeUpgradeDBFunction Avg(IBeforeUpgradeDBFunction function) {
        return BeforeUpgradeDBFunctionMaker.Avg(function);
    }

    /**
     * The Count function.
     *
     * @param column Column
     *
     * @return Count
     */
    public static IBeforeUpgradeDBFunction Count(IBeforeUpgradeReadOnlyColumn column) {
        return BeforeUpgradeDBFunctionMaker.Count(column);
    }

    /**
     * The Count function.
     *
     * @param column Column
     *
     * @return Count
     */
    public static IBeforeUpgradeDBFunction Count(String column) {
        return BeforeUpgradeDBFunctionMaker.Count(column);
    }

    /**
     * The Count function.
     *
     * @param column Column
     *
     * @return Count
     */
    public static IBeforeUpgradeDBFunction Count(IBeforeUpgradeColumnRef column) {
        return BeforeUpgradeDBFunctionMaker.Count(column);
    }

    /**
     * The Count function.
     *
     * @param function DBFunction
     *
     * @return Count
     */
    public static IBeforeUpgradeDBFunction Count(IBeforeUpgradeDBFunction function) {
        return BeforeUpgradeDBFunctionMaker.Count(function);
    }

    /**
     * The Count function.
     *
     * @param withDistinct Boolean true with distinct
     * @param column Column
     *
     * @return Count
     */
    public static IBeforeUpgradeDBFunction Count(boolean withDistinct, IBeforeUpgradeReadOnlyColumn column) {
        // The distinct flag is passed through as is. The single-argument Count overloads take no
        // such flag.
        return BeforeUpgradeDBFunctionMaker.Count(withDistinct, column);
    }

    /**
     * The Count function.
     *
     * @param withDistinct Boolean true with distinct
     * @param column Column
     *
     * @return Count
     */
    public static IBeforeUpgradeDBFunction Count(boolean withDistinct, String column) {
        return BeforeUpgradeDBFunctionMaker.Count(withDistinct, column);
    }

    /**
     * The Count function.
     *
     * @param withDistinct Boolean true with distinct
     * @param column Column
     *
     * @return Count
     */
    public static IBeforeUpgradeDBFunction Count(boolean withDistinct, IBeforeUpgradeColumnRef column) {
        return BeforeUpgradeDBFunctionMaker.Count(withDistinct, column);
    }

    /**
     * The Count Function.
     *
     * @param withDistinct Boolean true with distinct
     * @param function DBFunction
     *
     * @return Count
     */
    public static IBeforeUpgradeDBFunction Count(boolean withDistinct, IBeforeUpgradeDBFunction function) {
        return BeforeUpgradeDBFunctionMaker.Count(withDistinct, function);
    }

    /**
     * The ABS function.
     *
     * @param column Column
     *
     * @return Abs
     */
    public static IBeforeUpgradeDBFunction Abs(IBeforeUpgradeReadOnlyColumn column) {
        return BeforeUpgradeDBFunctionMaker.Abs(column);
    }

    /**
     * The ABS function.
     *
     * @param column Column
     *
     * @return Abs
     */
    public static IBeforeUpgradeDBFunction Abs(String column) {
        return BeforeUpgradeDBFunctionMaker.Abs(column);
    }

    /**
     * The ABS function.
     *
     * @param column Column
     *
     * @return Abs
     */
    public static IBeforeUpgradeDBFunction Abs(IBeforeUpgradeColumnRef column) {
        return BeforeUpgradeDBFunctionMaker.Abs(column);
    }

    /**
     * The ABS function.
     *
     * @param function DBFunction
     *
     * @return Abs
     */
    public static IBeforeUpgradeDBFunction Abs(IBeforeUpgradeDBFunction function) {
        // Abs also accepts a function, so it can be applied to a computed value, such as a
        // DateDiff result, before aggregating.
        return BeforeUpgradeDBFunctionMaker.Abs(function);
    }

    /**
     * Returns a DB function that normalizes a column value for searching.
     *
     * @param column Column.
     *
     * @return Normalized string.
     */  
    public static IBeforeUpgradeDBFunction SearchDenorm(IBeforeUpgradeReadOnlyColumn column) {
        // SearchDenorm has no function overload, so it can only normalize a column, not a computed
        // expression.
        return BeforeUpgradeDBFunctionMaker.SearchDenorm(column);
    }

    /**
     * Returns a DB function that normalizes a column value for searching.
     *
     * @param column Column.
     *
     * @return Normalized string.
     */     
    public static IBeforeUpgradeDBFunction SearchDenorm(String column) {
        return BeforeUpgradeDBFunctionMaker.SearchDenorm(column);
    }

    /**
     * Returns a DB function that normalizes a column value for searching.
     *
     * @param column Column.
     *
     * @return Normalized string.
     */     
    public static IBeforeUpgradeDBFunction SearchDenorm(IBeforeUpgradeColumnRef column) {
        return BeforeUpgradeDBFunctionMaker.SearchDenorm(column);
    }

    /**
     * Returns a DB function based on a literal value constructed from expressions.
     *
     * @param exprs Array of objects
     *
     * @return Literal
     */
    public static IBeforeUpgradeDBFunction Literal(Object... exprs) {
        // A null type is passed, so the maker gets no explicit JDBC type. Java picks the most
        // specific overload, so a call whose first argument has static type GWJdbcType goes to the
        // typed overload below, and that argument is never taken as an expression.
        return BeforeUpgradeDBFunctionMaker.Literal(null, exprs);
    }

    /**
     * Returns a DB function based on a literal value constructed from expressions.
     * @param jdbcType The JDBCType literal to use for this expression.
     *
     * @param exprs Array of expressions (literals, columns)
     *
     * @return Literal
     */
    public static IBeforeUpgradeDBFunction Literal(GWJdbcType jdbcType, Object... exprs) {
        return BeforeUpgradeDBFunctionMaker.Literal(jdbcType, exprs);
    }

    /**
     * Returns a DB function based on a literal value constructed from expressions.
     *
     * This API specifies whether the return value of the function query is aggregate data. For example a literal
     * "COUNT(*)" field would be an aggregate value.
     *
     * @param isAggregate Boolean determines if the DB function query output is aggregate data.
     * @param jdbcType The jdbc type that this function will return.
     * @param exprs Array of objects
     *
     * @return Literal
     */
    public static IBeforeUpgradeDBFunction Literal(boolean isAggregate, GWJdbcType jdbcType, Object... exprs) {
        // This overload calls a separate maker method that also takes the aggregate flag. The
        // other two Literal overloads pass no such flag.
        return BeforeUpgradeDBFunctionMaker.Literal(isAggregate, jdbcType, exprs);
    }

    /**
     * Returns a DB function based on a list of expressions (columns, or literals), that have their values concatenated.
     *
     * @param exprs Columns or Literals
     *
     * @return String
     */
    public static IBeforeUpgradeDBFunction Concatenate(Object... exprs) {
        // No result type can be given here, unlike Literal and Coalesce.
        return BeforeUpgradeDBFunctionMaker.Concatenate(exprs);
    }

    /**
     * Returns the DB function Coalesce. It returns the first arg that is non-null. No result type is given.
     *
     * @param exprs A list of expressions (columns or literals).
     *
     * @return The Coalesce DB function.
     */
    public static IBeforeUpgradeDBFunction Coalesce(Object... exprs) {
        // As with Literal, null means no result type. A leading argument typed as GWJdbcType
        // selects the typed overload instead of joining the coalesced expressions.
        return BeforeUpgradeDBFunctionMaker.Coalesce(null, exprs);
    }

    /**
     * Returns the DB function Coalesce. It returns the first arg that is non-null.
     *
     * @param jdbcType The JDBCType of the result datafield. Specify this if the input values don't match in type.
     * @param exprs A list of expressions (columns or literals).
     *
     * @return The Coalesce DB function.
     */
    public static IBeforeUpgradeDBFunction Coalesce(GWJdbcType jdbcType, Object... exprs) {
        return BeforeUpgradeDBFunctionMaker.Coalesce(jdbcType, exprs);
    }

    /**
     * Returns a DB function defining a row id for each value on the specified column.
     *
     * @param column Column
     * @param startID long Value where numbering starts
     *
     * @return DB function to define row id
     */
    public static IBeforeUpgradeDBFunction ID(IBeforeUpgradeReadOnlyColumn column, long startID) {
        // startID is a long and is forwarded unchanged, so numbering beyond the int range can be
        // requested.
        return BeforeUpgradeDBFunctionMaker.ID(column, startID);
    }

    /**
     * Returns a DB function defining a row id for each value on the specified column.
     *
     * @param column Column name
     * @param startID long Value where numbering starts
     *
     * @return DB function to define row id
     */
    public static IBeforeUpgradeDBFunction ID(String column, long startID) {
        return BeforeUpgradeDBFunctionMaker.ID(column, startID);
    }

    /**
     * Returns a DB function defining a row id for each value on the specified column.
     *
     * @param column Column
     * @param startID long Value where numbering starts
     *
     * @return DB function to define row id
     */
    public static IBeforeUpgradeDBFunction ID(IBeforeUpgradeColumnRef column, long startID) {
        return BeforeUpgradeDBFunctionMaker.ID(column, startID);
    }
    
    /**
     * Convert an int-based expression to a string, for concatenating.
     *
     * @param expression int-based expression
     *
     * @return string expression
     */
    public static IBeforeUpgradeDBFunction CastIntExpressionAsString(IBeforeUpgradeDBFunction expression) {
        // Only a function operand is accepted. There are no column or column-name overloads.
        return BeforeUpgradeDBFunctionMaker.CastIntExpressionAsString(expression);
    }

    /**
     * Generic function to return the number of DateDiffParts between two dates.
     *
     * @param diffPart One of the predefined <code>DateDiffPart</code>s to specify what date field to interpret in the calculation's resolution.
     * @param startDate The first specified date for the comparison.
     * @param endDate The end date, to calculate the datediff(endDate - startDate) on a DatePart basis.
     *
     * @return An int expression for the datediff in DateDiffParts.
     *
     * @see gw.api.database.DateDiffPart
     */
    public static IBeforeUpgradeDBFunction DateDiff(DateDiffPart diffPart, Object startDate, Object endDate) {
        // Both dates are typed Object, so the compiler cannot check that they are dates or
        // columns. They are forwarded in the given order and nothing here reorders them.
        return BeforeUpgradeDBFunctionMaker.DateDiff(diffPart, startDate, endDate);
    }

    /**
     * Generic function to return the <code>DatePart</code> of a date column.
     * @param datePart one of the predefined <code>DatePart</code>s to specify the extracted part of the column date.
     * @param column The column which provide the date data.
     */
    public static IBeforeUpgradeDBFunction DatePart(DatePart datePart, IBeforeUpgradeReadOnlyColumn column) {
        // DatePart has no function overload, so only a column or column name can be split.
        return BeforeUpgradeDBFunctionMaker.DatePart(datePart, column);
    }

    /**
     * Generic function to return the <code>DatePart</code> of a date column.
     * @param datePart One of the predefined <code>DatePart</code>s to specify the extracted part of the column date.
     * @param column Name of the column which provide the date data.
     */
    public static IBeforeUpgradeDBFunction DatePart(DatePart datePart, String column) {
        return BeforeUpgradeDBFunctionMaker.DatePart(datePart, column);
    }

    /**
     * Generic function to return the <code>DatePart</code> of a date column.
     * @param datePart One of the predefined <code>DatePart</code>s to specify the extracted part of the column date.
     * @param column The column which provide the date data.
     */
    public static IBeforeUpgradeDBFunction DatePart(DatePart datePart, IBeforeUpgradeColumnRef column) {
        return BeforeUpgradeDBFunctionMaker.DatePart(datePart, column);
    }

    /**
     * Returns a DB function to extract the Date portion of a Datetime value in a column.
     *
     * @param column Column
     *
     * @return DB function Datefromdatetime
     */
    public static IBeforeUpgradeDBFunction DateFromDatetime(IBeforeUpgradeReadOnlyColumn column) {
        return BeforeUpgradeDBFunctionMaker.DateFromDatetime(column);
    }

    /**
     * Returns a DB function to extract the Date portion of a Datetime value in a column.
     *
     * @param column Column
     *
     * @return DB function Datefromdatetime
     */
    public static IBeforeUpgradeDBFunction DateFromDatetime(String column) {
        return BeforeUpgradeDBFunctionMaker.DateFromDatetime(column);
    }

    /**
     * Returns a DB function to extract the Date portion of a Datetime value in a column.
     *
     * @param column Column
     *
     * @return DB function Datefromdatetime
     */
    public static IBeforeUpgradeDBFunction DateFromDatetime(IBeforeUpgradeColumnRef column) {
        return BeforeUpgradeDBFunctionMaker.DateFromDatetime(column);
    }

    /**
     * Returns a DB function to calculate the Date portion of a Datetime value in another DB function (for when the
     * value isn't just a pure column).
     *
     * @param function DBFunction
     *
     * @return DB function Datefromdatetime
     */
    public static IBeforeUpgradeDBFunction DateFromDatetime(IBeforeUpgradeDBFunction function) {
        return BeforeUpgradeDBFunctionMaker.DateFromDatetime(function);
    }

    /**
     * Returns a DB function giving the date in another date column, plus the specified number of days.
     *
     * @param daysToAdd How many days to add to the specified date column. This can be a negative number to subtract days instead.
     * @param column The column with the date that we need
     *
     * @return The DB function that encapsulates this type of data
     */
    public static IBeforeUpgradeDBFunction AddDaysToDate(int daysToAdd, IBeforeUpgradeColumn column) {
        // Unlike the other column overloads in this class, this one takes a writable
        // IBeforeUpgradeColumn, not a read-only one, and there is no function overload. A negative
        // daysToAdd subtracts days, as documented, and the value is forwarded unchanged.
        return BeforeUpgradeDBFunctionMaker.AddDaysToDate(daysToAdd, column);
    }

    /**
     * Returns a DB function giving the date in another date column, plus the specified number of days.
     *
     * @param daysToAdd How many days to add to the specified date column. This can be a negative number to subtract days instead.
     * @param column The column with the date that we need
     *
     * @return The DB function that encapsulates this type of data
     */
    public static IBeforeUpgradeDBFunction AddDaysToDate(int daysToAdd, String column) {
        return BeforeUpgradeDBFunctionMaker.AddDaysToDate(daysToAdd, column);
    }

    /**
     * Returns a DB function giving the date in another date column, plus the specified number of days.
     *
     * @param daysToAdd How many days to add to the specified date column. This can be a negative number to subtract days instead.
     * @param column The column with the date that we need
     *
     * @return The DB function that encapsulates this type of data
     */
    public static IBeforeUpgradeDBFunction AddDaysToDate(int daysToAdd, IBeforeUpgradeColumnRef column) {
        return BeforeUpgradeDBFunctionMaker.AddDaysToDate(daysToAdd, column);
    }
}
