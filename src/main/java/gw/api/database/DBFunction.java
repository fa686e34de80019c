/*
 * Static factories wrap a column, a constant or a text expression in an SQL function object (sum,
 * max, min, avg, count, constant or expression) and return it as a query column. The ColumnRef
 * variants pass the column's property to the function and also keep the ColumnRef, while the
 * property-info, constant and expression variants keep none. When a restriction asks for column
 * data, a kept ColumnRef ties the function to that column's table object; otherwise the
 * restriction builds the column data itself. Name, owner type and feature type are all read from
 * the wrapped SQL function.
 */
package gw.api.database;

import com.elnovio.commons.system.database.AvgSQLFunction;
import com.elnovio.commons.system.database.ConstantFunction;
import com.elnovio.commons.system.database.CountSQLFunction;
import com.elnovio.commons.system.database.ExpressionSQLFunction;
import com.elnovio.commons.system.database.MaxSQLFunction;
import com.elnovio.commons.system.database.MinSQLFunction;
import com.elnovio.commons.system.database.SQLFunction;
import com.elnovio.commons.system.database.SumSQLFunction;
import com.elnovio.pl.system.database.impl.DBColumnData;
import com.elnovio.pl.system.database.impl.DBRestriction;
import com.elnovio.pl.system.database.impl.SQLFunctionColumn;
import com.elnovio.pl.system.database.query.impl.DBFunctionImpl;

import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IQueryColumn;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.IType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Wraps an SQL aggregate, constant or expression so it can be used as a query column.
 */
@PublishInGosu
public class DBFunction implements IQueryColumn {
  /**
   * The wrapped function that getSQLFunction, getName, getOwnersType_Entity and getFeatureType all
   * read; it stays null when the protected constructor is used.
   */
  private SQLFunction _sqlFunction;
  /**
   * Set only by the ColumnRef factories; null means getDBColumn lets the restriction build the
   * column data.
   */
  private ColumnRef _columnRef;

  
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static DBFunction Sum(IEntityPropertyInfo column) {
    // No ColumnRef is kept here, so this function's column data always comes from the restriction.
    return new DBFunctionImpl(new SumSQLFunction(column), null);
  }

  @Scriptable
  public static DBFunction Sum(ColumnRef column) {
    // The ColumnRef is kept as well as its property, so getDBColumn can bind the function to that
    // column's table object.
    return new DBFunctionImpl(new SumSQLFunction(column.getQueryRef().getProperty()), column);
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static DBFunction Max(IEntityPropertyInfo column) {
    return new DBFunctionImpl(new MaxSQLFunction(column), null);
  }


  @Scriptable
  public static DBFunction Max(ColumnRef column) {
    return new DBFunctionImpl(new MaxSQLFunction(column.getQueryRef().getProperty()), column);
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static DBFunction Min(IEntityPropertyInfo column) {
    return new DBFunctionImpl(new MinSQLFunction(column), null);
  }


  @Scriptable
  public static DBFunction Min(ColumnRef column) {
    return new DBFunctionImpl(new MinSQLFunction(column.getQueryRef().getProperty()), column);
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static DBFunction Avg(IEntityPropertyInfo column) {
    return new DBFunctionImpl(new AvgSQLFunction(column), null);
  }

  @Scriptable
  public static DBFunction Avg(ColumnRef column) {
    return new DBFunctionImpl(new AvgSQLFunction(column.getQueryRef().getProperty()), column);
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static DBFunction Count(IEntityPropertyInfo column) {
    return new DBFunctionImpl(new CountSQLFunction(column), null);
  }

  @Scriptable
  public static DBFunction Constant(String value) {
    // Constants never carry a ColumnRef, so their column data always comes from the restriction.
    return new DBFunctionImpl(new ConstantFunction(value), null);
  }

  @Scriptable
  public static DBFunction Constant(Number value) {
    return new DBFunctionImpl(new ConstantFunction(value), null);
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static DBFunction Constant(IDataType dataType, Object value) {
    return new DBFunctionImpl(new ConstantFunction(dataType, value), null);
  }
  
  /**
   * Builds an expression from text pieces and columns; a ColumnRef is reduced to its property
   * first.
   */
  @Scriptable
  public static DBFunction Expr(Object ... expr) {
    // Text pieces are appended as they are, and each column becomes a numbered placeholder; for
    // example ("", a, " + ", b, " * ", a) yields "${1} + ${2} * ${1}" with columns [a, b].
    StringBuilder exprBuf = new StringBuilder();
    // A column that appears more than once keeps the index from its first appearance, so it fills
    // one array slot however often it is used.
    HashMap<IEntityPropertyInfo, Integer> indexByProperty = new HashMap<IEntityPropertyInfo, Integer>();
    int counter = 0;
    for(Object component : expr) {
      // The ColumnRef itself is dropped after this, so an expression never keeps a table object
      // and getDBColumn defers to the restriction.
      if(component instanceof ColumnRef) {
        component = ((ColumnRef)component).getQueryRef().getProperty();
      }
      if(component instanceof CharSequence) {
        exprBuf.append((CharSequence)component);
      } else if(component instanceof IEntityPropertyInfo) {
        Integer index = indexByProperty.get(component);
        if (index == null) {
          // Indexes are handed out in order of first appearance, so they run 0, 1, 2 and so on
          // with no gaps.
          index = counter++;
          indexByProperty.put((IEntityPropertyInfo)component, index);
        }
        // Placeholders are 1-based while the array slot is the 0-based index.
        exprBuf.append("${").append(index + 1).append('}');
      } else {
        // Any other type, including a null component, fails the whole call before a function is
        // built.
        throw new IllegalArgumentException("Expression " + Arrays.toString(expr) + " contains an illegal component: " + component + ", class: " + 
        		(component == null ? null : component.getClass().getName()) +
        		"; each component of the expression must be an instance of either " + CharSequence.class.getName() + "," + 
            ColumnRef.class.getName() + ", or " + 
            IEntityPropertyInfo.class.getName());
      }
    }
    
    // Indexes run from 0 to size-1 with no gaps, so every map entry fills exactly one array slot.
    IEntityPropertyInfo[] columns = new IEntityPropertyInfo[indexByProperty.size()];
    for(Map.Entry<IEntityPropertyInfo, Integer> entry : indexByProperty.entrySet()) {
      columns[entry.getValue()] = entry.getKey();
    }
    
    // An empty argument list gives an empty expression string and a zero-length column array.
    return new DBFunctionImpl(new ExpressionSQLFunction(exprBuf.toString(), columns), null);
  }


  @Scriptable
  public static DBFunction Count(ColumnRef column) {
    return new DBFunctionImpl(new CountSQLFunction(column.getQueryRef().getProperty()), column);
  }

  private DBFunction(SQLFunction sqlFunction, ColumnRef columnRef) {
    _sqlFunction = sqlFunction;
    _columnRef = columnRef;
  }

  /**
   * For subclasses that hold their own function and column reference.
   */
  protected DBFunction() {
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public SQLFunction getSQLFunction() {
    return _sqlFunction;
  }

  /**
   * Package-private, so only code in this package can ask for column data.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  DBColumnData getDBColumn(DBRestriction dbRestriction){
    // A function built from a ColumnRef is tied to that column's table suffix; otherwise the
    // restriction builds the column data.
    if (_columnRef != null) {
      return new SQLFunctionColumn(_sqlFunction, _columnRef.getQueryRef().getTableObject());
    }
    return dbRestriction.makeColumnData(_sqlFunction);
  }

  /**
   * {@inheritDoc}
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public IEntityType getOwnersType_Entity() {
    return _sqlFunction.getOwnersType_Entity();
  }

  /**
   * {@inheritDoc}
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public String getName() {
    return _sqlFunction.getName();
  }

  /**
   * {@inheritDoc}
   */
  @Scriptable
  public IType getFeatureType() {
    return _sqlFunction.getFeatureType();
  }
}
