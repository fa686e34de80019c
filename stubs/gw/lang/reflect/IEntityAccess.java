// Stand-in for the scripting-language runtime's access to the host's entity model (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

import gw.fs.IDirectory;
import gw.internal.gosu.parser.ExtendedTypeDataFactory;
import gw.lang.parser.IParseIssue;
import gw.lang.parser.ITypeUsesMap;
import gw.lang.reflect.gs.ICompilableType;
import gw.util.ILogger;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public interface IEntityAccess
{
  ITypeUsesMap getDefaultTypeUses();

  boolean isDomainInstance( Object value );

  boolean isEntityClass( IType cls );

  boolean verifyValueForType( IType type, Object value ) throws RuntimeException;

  String makeStringFrom( Object obj );

  void addEnhancementMethods( IType typeToEnhance, Collection methodsToAddTo );

  boolean isInternal( IType cls );

  ILogger getLogger();

  Locale getLocale();

  Date getCurrentTime();

  List<IGosuClassLoadingObserver> getGosuClassLoadingObservers();

  boolean areUsesStatementsAllowedInStatementLists( ICompilableType gosuClass );

  List<IDirectory> getAdditionalSourceRoots();

  IType getKeyType();

  IPropertyInfo getEntityIdProperty( IType rootType );

  boolean shouldAddWarning( IType type, IParseIssue warning );

  ExtendedTypeDataFactory getExtendedTypeDataFactory( String typeName );

  String getLocalizedTypeName( IType type );

  String getLocalizedTypeInfoName( IType type );
}
