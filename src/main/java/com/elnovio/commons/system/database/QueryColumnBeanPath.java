/*
 * Represents one query column as a bean path, optionally wrapped in an SQL function such as
 * SUM(...), and optionally carrying an alias, a table object or a dynamic shared-column property.
 * Each constructor fills _origFullPath, which is the text as written with any function included,
 * and _pathWithoutFunction, which is the inner path. When a function is present, the root type and
 * leaf property come from the function's main bean path, or are null if that function is not tied
 * to a persisted path. Equality works on the full path, ignoring case, plus the root type, and
 * falls back to the dynamic property when no full path is set.
 */
package com.elnovio.commons.system.database;

import com.elnovio.commons.entity.type.EntityIntrinsicTypeHelper;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.metadata.beanpath.BeanPath;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.query.impl.QueryColumnUtil;

import gw.api.util.TypeUtil;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ObjectUtils;

public class QueryColumnBeanPath extends BeanPath implements Comparable
{
  /**
   * Set only by the dynamic-property constructors; when _origFullPath is null, equals and hashCode
   * rely on this value alone.
   */
  private final DynamicEntityPropertyInfoReference _sharedColumnDynProp;
  private SQLFunction _sqlFunction = null;
  /**
   * The path with its function wrapper, e.g. "SUM(A.B)"; getFullPath returns it, and it drives
   * equality, hashing and ordering.
   */
  String _origFullPath;
  /**
   * The inner path with the function name and outer parentheses removed, e.g. "A.B"; it is the
   * same as _origFullPath when there is no function.
   */
  String _pathWithoutFunction;
  String _alias;
  private final TableObject _tableObject;

  
  /**
   * The function builds the full path text, and bean-path initialization runs from the function's
   * main bean path only when that function is tied to a persisted path.
   */
  public QueryColumnBeanPath(SQLFunction sqlFunction, String beanPath)
  {
    _tableObject = null;
    _sharedColumnDynProp = null;
    _origFullPath = sqlFunction.getFullPath(beanPath);
    _pathWithoutFunction = beanPath;
    _sqlFunction = sqlFunction;
    if(needToProcessFieldData()) {
      initialize(_sqlFunction.getMainPropertyBeanPath().getPathWithoutFunction());
    }
  }
  
  public QueryColumnBeanPath(SQLFunction sqlFunction, String beanPath,String alias)
  {
    this(sqlFunction, beanPath);
    _alias = alias;
  }
  
  public QueryColumnBeanPath(SQLFunction sqlFunction, IEntityPropertyInfo property)
  {
    // Chooses the inner path: "?" for a ConstantFunction, null whenever property is null,
    // otherwise the owner type's relative name, a dot and the property name.
    this(sqlFunction, sqlFunction instanceof ConstantFunction ? "?" : sqlFunction instanceof ExpressionSQLFunction && property == null ? null : property == null ? null : property.getOwnersType().getRelativeName() + "." + property.getName());
  }

  public QueryColumnBeanPath(SQLFunction queryFunction, DynamicEntityPropertyInfoReference sharedColumnDynProp)
  {
    this(queryFunction, sharedColumnDynProp, null);
  }
  
  public QueryColumnBeanPath(SQLFunction queryFunction, DynamicEntityPropertyInfoReference sharedColumnDynProp, String alias)
  {
    // The delegated constructor leaves _origFullPath unset, so it is rebuilt here from the
    // function and the dynamic property's name.
    this(sharedColumnDynProp);
    _sqlFunction = queryFunction;
    _origFullPath = queryFunction.getFullPath(sharedColumnDynProp.getName());
    _alias = alias;
  }
    
  /**
   * Column name with a alias is used in the query result as column name and the column name
   * is replaced with the alias when used in QueryAPI getter methods in QueryRow
   */
  public QueryColumnBeanPath(String fullPath,String alias){
    this(fullPath);
    _alias = alias;
  }
  
  public QueryColumnBeanPath(String fullPath)
  {
    _tableObject = null;
    _sharedColumnDynProp = null;
    _origFullPath = fullPath;
    // processSQLFunction may set _sqlFunction as a side effect, so it must run before
    // needToProcessFieldData is checked.
    _pathWithoutFunction = processSQLFunction(fullPath);
    if(needToProcessFieldData()) initialize(
        _sqlFunction == null ? 
        _pathWithoutFunction : 
        _sqlFunction.getMainPropertyBeanPath().getPathWithoutFunction()
    );
  }

  /**
   * Column name with a alias is used in the query result as column name and the column name
   * is replaced with the alias when used in QueryAPI getter methods in QueryRow
   */
  public QueryColumnBeanPath(IEntityPropertyInfo property, String alias){
    this(property);
    _alias = alias;
  }
  
  public QueryColumnBeanPath(IEntityPropertyInfo property)
  {
    super(property);
    _tableObject = null;
    _sharedColumnDynProp = null;
    _origFullPath = _pathWithoutFunction = ((IEntityPropInfoInternal) property).getFullyQualifiedName();
  }
   
  public QueryColumnBeanPath(IEntityPropertyInfo property, TableObject tableObject)
  {
    super(property);
    _tableObject = tableObject;
    _sharedColumnDynProp = null;
    _origFullPath = _pathWithoutFunction = ((IEntityPropInfoInternal) property).getFullyQualifiedName();
  }

  /**
   * fullPath is relative to rootType; QueryColumnUtil combines the two into the stored full path.
   */
  public QueryColumnBeanPath(IEntityType rootType, String fullPath)
  {
    super(rootType, fullPath);
    _tableObject = null;
    _sharedColumnDynProp = null;
    _origFullPath = _pathWithoutFunction = QueryColumnUtil.getFullPath(rootType, fullPath);
  }

  public QueryColumnBeanPath(DynamicEntityPropertyInfoReference sharedColumnDynProp)
  {
    this(sharedColumnDynProp, null);
  }
  
  /**
   * Neither path field is set here, so getFullPath returns null, and equality and hashing fall
   * back to the dynamic property.
   */
  public QueryColumnBeanPath(DynamicEntityPropertyInfoReference sharedColumnDynProp, String alias)
  {
    _tableObject = null;
    _sharedColumnDynProp = sharedColumnDynProp;
    _alias = alias;
  }

  public boolean isDymanicPropertyRef()
  {
    return _sharedColumnDynProp != null;
  }

  /**
   * @return Null if {@link #isDymanicPropertyRef} is false.
   */
  public DynamicEntityPropertyInfoReference getDynamicProperty()
  {
    return _sharedColumnDynProp;
  }

  /**
   * Returns a unique identifier that can be used for each {@link QueryRow}.
   */
  public String getQueryRowKey()
  {
    // If the alias is non-null, just use that.
    String retVal = getAlias();

    // Lookup order is alias, then full path, then the dynamic property name; e.g. with no alias
    // and no full path, a dynamic property named X gives the key "X".
    if (retVal == null) 
    {
      // If there's no alias, use the full path.
      retVal = getFullPath();

      // If there's no full path and we have a dynamic prop, just use that.
      if (isDymanicPropertyRef())
        retVal = (retVal != null) ? retVal : getDynamicProperty().getName();
    }
    return retVal;
  }

  /**
   * @return Null if a column is returned instead of a table object
   */
  public TableObject getTableObject()
  {
    return _tableObject;
  }

  /**
   * Joins the root type's relative name and each link property name with dots. It expects a
   * non-null root type, which getRootType does not give for a function without a persisted path.
   */
  public String getPathWithoutLeaf()
  {
    StringBuilder path = new StringBuilder(getRootType().getRelativeName());
    for (Link link : getLinks())
    {
      path.append('.');
      path.append(link.getLinkProperty().getName());
    }

    return path.toString();
  }
  
  /**
   * Text before the first "(" is the function name, and text up to the last ")" is the path; e.g.
   * "count(A.B)" gives "count" and "A.B". Input without "(" is returned unchanged and leaves
   * _sqlFunction untouched. An opening parenthesis with no closing one makes substring throw.
   */
  private String processSQLFunction(String fullPath){
    String path = fullPath;
    int leftParenIndx = fullPath.indexOf('(');
    if(leftParenIndx != -1 ) {
      String functionName = fullPath.substring(0,leftParenIndx);
      path = fullPath.substring(leftParenIndx + 1,fullPath.lastIndexOf(')'));
      _sqlFunction = SQLFunctions.createSQLFunction(functionName,path);      
    }
    return path;
    
  }
  
  @Override
  public IPropertyInfo getLeafPropertyRaw()
  {
    // A function column takes its leaf property from the function's main bean path, or gets null
    // when nothing persisted backs it.
    if(_sqlFunction != null) 
    {
      // get property info from sql function only if the path is associated.
      return _sqlFunction.isAssociatedWithPersistedPath() ?
      _sqlFunction.getMainPropertyBeanPath().getQueryableProperty() : null;
    }
    else 
    {
      return super.getLeafPropertyRaw();
    }
  }
  
  /**
   * Gates bean-path initialization in the constructors: it is true with no function, or with a
   * function bound to a persisted path.
   */
  public boolean needToProcessFieldData() {
    return _sqlFunction == null || _sqlFunction.isAssociatedWithPersistedPath(); 
  }
  
  public boolean includeInSelectStatement() {
    return _sqlFunction == null || _sqlFunction.includeInSelectStatement();
  }

  @Override
  public String getFullPath()
  {
    return _origFullPath;
  }
  
  public String getAlias(){
    return _alias;
  }

  public SQLFunction getSqlFunction()
  {
    return _sqlFunction;
  }

  public String getPathWithoutFunction()
  {
    return _pathWithoutFunction;
  }

  @Override
  public IEntityType getRootType()
  {
    if (_sqlFunction != null) 
    {
      return _sqlFunction.isAssociatedWithPersistedPath() ? _sqlFunction.getMainPropertyBeanPath().getRootType() : null;
    }
    else
    {
      return super.getRootType();
    }
  }

  /**
   * A column is valid when its leaf property resolves, or when it is a function with no persisted
   * path that needs none.
   */
  public boolean verify()
  {
    return getLeafProperty() != null || (_sqlFunction != null && !_sqlFunction.isAssociatedWithPersistedPath());
  }
  
  @Override
  public String toString()
  {
    String retVal = getFullPath();
    // Dynamic-property columns print as "[Dynamic]:NAME", or as "[Dynamic]:FUNC(NAME)" when
    // wrapped in a function.
    if(getDynamicProperty() != null) {
      StringBuilder builder = new StringBuilder("[Dynamic]:");
      if(getSqlFunction() != null) {
        builder.append(getSqlFunction().getFunctionName());
        builder.append("(");
        builder.append(getDynamicProperty().getName());
        builder.append(")");
      } else {        
        builder.append(getDynamicProperty().getName());
      }
      retVal = builder.toString();
    }
    return retVal;
  }
  

  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (!(o instanceof QueryColumnBeanPath))
      return false;

    QueryColumnBeanPath queryColumnBeanPath = (QueryColumnBeanPath) o;

    if(_origFullPath != null) {
      // Case-insensitive, so "sum(a.b)" equals "SUM(A.B)" when both root types match, including
      // when both are null.
      return _origFullPath.equalsIgnoreCase(queryColumnBeanPath._origFullPath) && ObjectUtils.equals(getRootType(), queryColumnBeanPath.getRootType());
    } else {
      // Reached only when this column has no full path; the other column's dynamic property may be
      // null.
      return _sharedColumnDynProp.equals(queryColumnBeanPath._sharedColumnDynProp);
      
    }

  }

  public int hashCode()
  {
    if (_origFullPath == null) {
      return _sharedColumnDynProp.hashCode();
    }
    // Case-insensitive, to agree with equals.
    int h = 0;
    for (int i = 0; i < _origFullPath.length(); i++) {
      // Folding each character through upper and then lower case maps every pair that
      // equalsIgnoreCase treats as equal to one value.
      h = 31 * h + Character.toLowerCase(Character.toUpperCase(_origFullPath.charAt(i)));
    }
    return h;
  }
  
  public boolean canSortColumn(){
    // && binds tighter than ||, so this is true for any aggregate function, and otherwise only
    // when no link is a non-unique array.
    return getSqlFunction() != null && getSqlFunction() instanceof AggregateFunction || !doesPathContainNonUniqueArray();
  }

  public int compareTo(Object o)
  {
    // This ordering is case-sensitive, unlike equals. It throws ClassCastException for other
    // types, and NullPointerException if either full path is null.
    return getFullPath().compareTo(((QueryColumnBeanPath)o).getFullPath());
  }
  
  public boolean doesPathContainNonUniqueArray(){
    Link[] links = getLinks();
    for(int i = 0; i < links.length; i++){
      if(links[i].isNonUniqueArrayLink()) return true;
    }
    return false;
  }

  protected boolean shouldFlattenEdgeLinks()
  {
    return true;
  }

  protected IPropertyInfo getProperty(IType previousLink, String propPath)
  {
    return EntityIntrinsicTypeHelper.getPropertyFromRootAndSubtypes(previousLink, propPath);
  }
  
  protected boolean ignoreNonAssignableField(IPropertyInfo property, Object value){
    IType ownersIntrinsicType = property.getOwnersType();
    // For an array owner type, the element type is checked against the value.
    if(ownersIntrinsicType.isArray()){
      ownersIntrinsicType = ownersIntrinsicType.getComponentType();
    }
    
    // Returns true, meaning skip, when the value's runtime type cannot be assigned to the owner
    // type.
    return !TypeUtil.isNominallyOrStructurallyAssignable(ownersIntrinsicType, TypeSystem.getFromObject(value));
  }
  
  /**
   * Applies a regex replaceAll to the full path, so $n group references work in toRegex; e.g.
   * "A\\." to "B." turns "SUM(A.x)" into "SUM(B.x)". The copy is rebuilt from text alone, so
   * alias, table object and dynamic property are dropped.
   */
  public QueryColumnBeanPath cloneWithExpressionTransformation(String fromRegex, String toRegex)
  {
    String newPath = getFullPath();
    Pattern p = Pattern.compile(fromRegex);
    Matcher m = p.matcher(newPath);
    newPath = m.replaceAll(toRegex);
    return new QueryColumnBeanPath(newPath);
  }
}
