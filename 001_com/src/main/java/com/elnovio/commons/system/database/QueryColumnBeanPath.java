/*
 * Describes a select-list column as a bean path from a root entity type, optionally wrapped in an
 * SQL function such as MAX(Claim.Amount). The string constructor splits off the function name and
 * builds the SQLFunction through createSQLFunction. When the function processes field data, the
 * path is resolved against the function's main property, and root type, leaf property and verify
 * all defer to that function. Columns are equal when their full text matches ignoring case and
 * their root types match.
 */
package com.elnovio.commons.system.database;

import com.elnovio.commons.entity.type.EntityIntrinsicTypeHelper;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.metadata.beanpath.BeanPath;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QueryColumnBeanPath extends BeanPath implements Comparable
{
  /**
   * Null for a plain path; when set, getRootType, getLeafPropertyRaw and verify go through it.
   */
  private SQLFunction _sqlFunction = null;
  String _origFullPath;
  String _pathWithoutFunction;

  public QueryColumnBeanPath( SQLFunction function, String beanPath ) {
    // The full path is the function's rendering, so MaxSQLFunction with Claim.Amount gives
    // MAX(Claim.Amount).
    _origFullPath = function.getFullPath( beanPath );
    _pathWithoutFunction = beanPath;
    _sqlFunction = function;
    // Functions that skip field data, such as CustomFunction and ConstantFunction, leave the path
    // unresolved.
    if (processFieldData()) {
      initialize( _sqlFunction.getMainPropertyBeanPath().getPathWithoutFunction() );
    }
  }

  public QueryColumnBeanPath( SQLFunction function, IEntityPropertyInfo property ) {
    this( function, property.getOwnersType().getRelativeName() + '.' + property.getName() );
  }

  public QueryColumnBeanPath( String fullPath )
  {
    super();
    _origFullPath = fullPath;
    // Must run before processFieldData, which reads the _sqlFunction this call sets.
    _pathWithoutFunction = processSQLFunction( fullPath );
    if (processFieldData()) {
      initialize( _sqlFunction == null ? _pathWithoutFunction : _sqlFunction.getMainPropertyBeanPath().getPathWithoutFunction() );
    }
  }

  public QueryColumnBeanPath( IEntityPropertyInfo property )
  {
    super( property );
    _origFullPath = _pathWithoutFunction = ((IEntityPropInfoInternal) property).getFullyQualifiedName();
  }

  public QueryColumnBeanPath( IEntityType rootType, String pathFromRoot )
  {
    super( rootType, pathFromRoot );
    _origFullPath = _pathWithoutFunction = rootType.getRelativeName() + '.' + pathFromRoot;
  }

  /**
   * Joins the root type name and each link property name with dots, so root Claim with a link
   * through Policy gives Claim.Policy.
   */
  public String getPathWithoutLeaf() {
    String path = getRootType().getRelativeName();
    for( Link link: getLinks() ) {
      path += "." + link.getLinkProperty().getName();
    }
    return path;
  }

  /**
   * Splits at the first '(' and the last ')': MAX(Claim.Amount) yields function name MAX and path
   * Claim.Amount. Text without '(' is returned as is and sets no function.
   */
  private String processSQLFunction( String fullPath )
  {
    String path = fullPath;
    int leftParenIndx = fullPath.indexOf( '(' );
    if ( leftParenIndx != -1 )
    {
      String functionName = fullPath.substring( 0, leftParenIndx );
      path = fullPath.substring( leftParenIndx + 1, fullPath.lastIndexOf( ')' ) );
      _sqlFunction = SQLFunction.createSQLFunction( functionName, path );
    }
    return path;
  }

  public IPropertyInfo getLeafPropertyRaw()
  {
    if ( this._sqlFunction != null )
    {
      return this._sqlFunction.getMainProperty();
    } else {
      return super.getLeafPropertyRaw();
    }
  }
 
  public boolean processFieldData()
  {
    return _sqlFunction == null || _sqlFunction.processFieldData();
  }

  public boolean includeInSelectStatement() {
    return _sqlFunction == null || _sqlFunction.includeInSelectStatement();
  }

  public String getFullPath() {
    return _origFullPath;
  }

  public SQLFunction getSqlFunction() {
    return _sqlFunction;
  }

  public String getPathWithoutFunction() {
    return _pathWithoutFunction;
  }

  public IEntityType getRootType()
  {
     if ( _sqlFunction != null ) {
      return _sqlFunction.getRootType();
    }
    else {
      return super.getRootType();
    }
  }

  public boolean verify() {
    // A plain path is valid when its leaf property resolves; a function path defers to the
    // function's verify.
    return ( ( (_sqlFunction == null) && getLeafProperty() != null ) ) || ( _sqlFunction != null && _sqlFunction.verify( this ) );
  }

  public String toString() {
    return getFullPath();
  }

  public boolean equals( Object o )
  {
    if ( this == o ) return true;
    if ( !(o instanceof QueryColumnBeanPath) ) return false;

    final QueryColumnBeanPath queryColumnBeanPath = (QueryColumnBeanPath)o;
    // Path text is compared ignoring case, and the root types must also match.
    return _origFullPath.equalsIgnoreCase( queryColumnBeanPath._origFullPath) && getRootType().equals( queryColumnBeanPath.getRootType());
  }

  public int hashCode()
  {
    int h = 0;
    for ( int i = 0; i < _origFullPath.length(); i++ ) {
      // Folds case the same way equalsIgnoreCase does, so paths that differ only in case get the
      // same hash; leaving out the root type keeps the hash consistent with equals.
      h = 31 * h + Character.toLowerCase( Character.toUpperCase( _origFullPath.charAt( i ) ) );
    }
    return h;
  }


  // a column can be sorted if it is an aggregate function
  // or if its bean path does not pass through a non-unique array
  public boolean canSortColumn()
  {
    return ( getSqlFunction() != null && getSqlFunction().isAggregate() ) ||
        !doesPathContainNonUniqueArray();
  }

  public int compareTo( Object o )
  {
    // Orders by full path with case-sensitive ordering; casting o means any other type throws
    // ClassCastException.
    return getFullPath().compareTo( ((QueryColumnBeanPath)o).getFullPath() );
  }

  public boolean doesPathContainNonUniqueArray()
  {
    Link[] links = getLinks();
    for( int i = 0; i < links.length; i++ )
    {
      Link link = links[i];
      if ( link.isNonUniqueArrayLink() ) return true;
    }
    return false;
  }

  protected boolean shouldFlattenEdgeLinks()
  {
    return true;
  }

  protected IPropertyInfo getProperty( IType intrinsicRootType, String currentPropertyName )
  {
    return EntityIntrinsicTypeHelper.getPropertyFromRootAndSubtypes( intrinsicRootType, currentPropertyName );
  }

  protected boolean ignoreNonAssignableField( IPropertyInfo property, Object value )
  {
    IType ownersIntrinsicType = property.getOwnersType();
    if (ownersIntrinsicType.isArray()) {
       ownersIntrinsicType = ownersIntrinsicType.getComponentType();
    }
    // True when the value's runtime type cannot be assigned to the property's owner type, using
    // the element type for an array owner, so the field is ignored.
    return !ownersIntrinsicType.isAssignableFrom( TypeSystem.getFromObject( value ) );
  }

  public QueryColumnBeanPath cloneWithExpressionTransformation(String regex, String replacement) {
    String fullPath = getFullPath();
    Pattern p = Pattern.compile( regex );
    Matcher m = p.matcher( fullPath );
    // The replacement follows Matcher.replaceAll, so groups such as $1 work; for example, regex
    // MAX with replacement MIN turns MAX(Claim.Amount) into MIN(Claim.Amount), which is reparsed
    // with a MinSQLFunction.
    fullPath = m.replaceAll( replacement );

    return new QueryColumnBeanPath( fullPath );
  }
}
