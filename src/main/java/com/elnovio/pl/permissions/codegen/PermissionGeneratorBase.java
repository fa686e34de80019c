/*
 * Shared base for permission code generators: it holds the source roots, code model and progress
 * monitor, plus the qualified names of the runtime security types used by generated code. Each
 * entity gets a Java class <entity>PermKeys in INTERNAL_PERM_PACKAGE with one public static final
 * field per key. It also gets an external class in PERM_PACKAGE with a static check member per
 * key. Field names and check-member lookups both uppercase the key, which keeps the two classes
 * linked by name. Helpers also build PermissionHandlerConfig builder chains and stamp each class
 * with a Generated annotation.
 */
package com.elnovio.pl.permissions.codegen;

import com.elnovio.codegen.CGCodeModel;
import com.elnovio.codegen.CGUtil;
import com.elnovio.codegen.api.CGExpr;
import com.elnovio.codegen.declarations.CGClass;
import com.elnovio.codegen.declarations.CGField;
import com.elnovio.codegen.declarations.CGGosuClass;
import com.elnovio.codegen.declarations.CGGosuGetProperty;
import com.elnovio.codegen.declarations.CGJavaClass;
import com.elnovio.codegen.declarations.CGMethod;
import com.elnovio.codegen.declarations.CGMethodBase;
import com.elnovio.codegen.declarations.CGModifier;
import com.elnovio.codegen.expressions.CGInvocation;
import com.elnovio.codegen.expressions.CGNewExpr;
import com.elnovio.codegen.types.CGType;
import com.elnovio.pl.codegen.api.ProgressMonitor;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static com.elnovio.codegen.declarations.CGModifier.FINAL;
import static com.elnovio.codegen.declarations.CGModifier.PUBLIC;
import static com.elnovio.codegen.declarations.CGModifier.STATIC;

public abstract class PermissionGeneratorBase
{
  public static final String SECURITY_CONFIG_PL_XML = "config/security/security-config-pl.xml";
  public static final String SECURITY_CONFIG_APP_XML = "config/security/security-config-app.xml";
  public static final String SECURITY_CONFIG_XML = "config/security/security-config.xml";
  public static final String INTERNAL_PERM_PACKAGE = "com.elnovio._generated.security";
  public static final String PERM_PACKAGE = "perm";

  public static final CGType IENTITY_TYPE_TYPE = CGUtil.type( "gw.entity.IEntityType" );
  public static final CGType PERMISSION_HANDLER_CONFIG_TYPE = CGUtil.type( "com.elnovio.pl.system.security.PermissionHandlerConfig" );
  public static final CGType PERMISSION_KEY_TYPE = CGUtil.type( "com.elnovio.pl.system.security.PermissionKey" );
  public static final CGType STATIC_PERM_KEY_TYPE = CGUtil.type( "com.elnovio.pl.system.security.StaticPermissionKey" );
  public static final CGType WRAP_PERM_KEY_TYPE = CGUtil.type( "com.elnovio.pl.system.security.WrapPermissionKey" );
  public static final CGType OBJECT_PERM_KEY_TYPE = CGUtil.type( "com.elnovio.pl.system.security.ObjectPermissionKey" );
  public static final CGType OPTIONAL_OBJECT_PERM_KEY_TYPE = CGUtil.type( "com.elnovio.pl.system.security.OptionalObjectPermissionKey" );
  public static final CGType SYSTEM_PERMISSION_TYPE = CGUtil.type( "typekey.SystemPermissionType" );
  public static final CGType ENTITY_USER_TYPE = CGUtil.type( "entity.User" );
  public static final CGType GENERATED_TYPE = CGUtil.type( chooseGeneratedAnnotationFQName() );

  public static final String HAS_PERMISSION = "hasPermission";
  public static final String OBJECT = "object";
  public static final String SYSTEM_ENTITY_NAME = "System";

  protected List<Path> _sourceRoots;
  protected CGCodeModel _codeModel;
  protected ProgressMonitor _codegenContext;

  private static String chooseGeneratedAnnotationFQName()
  {
    return "javax.annotation.Generated";
  }

  public PermissionGeneratorBase( List<Path> modules, CGCodeModel codeModel, ProgressMonitor codegenContext )
  {
    _sourceRoots = modules;
    _codeModel = codeModel;
    _codegenContext = codegenContext;
  }

  /**
   * Builds a call to the type key class's static getTypeKey with the code as a literal; for
   * example, code "admin" with SYSTEM_PERMISSION_TYPE gives
   * SystemPermissionType.getTypeKey("admin").
   */
  public static CGExpr typecode( String code, CGType typeKeyType )
  {
    return CGUtil.invoke( typeKeyType.ref(), "getTypeKey" ).arg( CGUtil.lit( code ) );
  }

  /**
   * The value element records this.getClass().getName(), so each class is stamped with the
   * concrete subclass that generated it, such as EntityPermissionsGenerator.
   */
  protected void addGeneratedAnnotation( CGClass generatedClass, String generationComment )
  {
    generatedClass.annotate( GENERATED_TYPE )
      .arg( "comments", CGUtil.lit( generationComment ) )
      .arg( "date", CGUtil.lit( "" ) )
      .arg( "value", CGUtil.lit( this.getClass().getName() ) );
  }

  /**
   * Reduces the paths to file names, then sorts, deduplicates and joins them with semicolons. For
   * example, a/x.xml, b/x.xml and y.xml give "x.xml;y.xml", so the comment does not depend on
   * input order.
   */
  public static String generationCommentForFiles( List<Path > files )
  {
    return files.stream().map( Path::getFileName ).map( Path::toString ).sorted().distinct().collect( Collectors.joining( ";" ) );
  }

  protected CGJavaClass createInternalPermClass( String entityName, String generationComment )
  {
    CGJavaClass internalClass = _codeModel.addJavaClass( INTERNAL_PERM_PACKAGE + "." + entityName + "PermKeys" );
    internalClass.withUnsortedFields();
    addGeneratedAnnotation( internalClass, generationComment );
    return internalClass;
  }

  protected CGGosuClass createExternalPermClass( String entityName, String generationComment )
  {
    // The external class is named by the bare entity name inside PERM_PACKAGE, for example
    // perm.User for entity "User".
    CGGosuClass permClass = _codeModel.addGosuClass(  PERM_PACKAGE + "." + entityName );
    permClass.withUnsortedFields();
    addGeneratedAnnotation( permClass, generationComment );
    return permClass;
  }

  /**
   * All three overloads funnel into the last one. Varargs become a list, the list becomes the
   * constructor arguments of new fieldType(...) in order, and the field is named by the uppercased
   * key, so "viewNotes" becomes VIEWNOTES.
   */
  public static void addPermissionKeyField( CGJavaClass internalPermClass, String permissionKey, CGType fieldType, CGExpr... arguments )
  {
    addPermissionKeyField( internalPermClass, permissionKey, fieldType, Arrays.asList( arguments ) );
  }

  public static void addPermissionKeyField( CGJavaClass internalPermClass, String permissionKey, CGType fieldType, List<CGExpr> arguments )
  {
    CGNewExpr initializer = CGUtil.newExpr( fieldType );
    arguments.forEach( initializer::arg );
    addPermissionKeyField( internalPermClass, permissionKey, fieldType, initializer );
  }

  public static void addPermissionKeyField( CGJavaClass internalPermClass, String permissionKey, CGType fieldType, CGExpr initializer )
  {
    CGField field = internalPermClass.addField( fieldType, permissionKey.toUpperCase(), PUBLIC, STATIC, FINAL );
    field.setInitializer( initializer );
  }

  /**
   * The method is named by the key exactly as configured, not uppercased, and forwards its Object
   * parameter "object" to the key's hasPermission.
   */
  public static void addPermissionMethodWithArgument( CGGosuClass externalPermClass, CGJavaClass internalPermClass,
    String permissionKey )
  {
    CGMethod method = externalPermClass.addMethod( boolean.class, permissionKey, CGModifier.PUBLIC, STATIC );
    method.addParameter( OBJECT, CGUtil.type( Object.class ) );
    callHasPermissionInBody( internalPermClass, permissionKey, method, CGUtil.ref( OBJECT ) );
  }

  /**
   * The property getter passes null as the object, so hasPermission receives the current user and
   * null.
   */
  public static void addPermissionMethodWithoutArgument( CGGosuClass externalPermClass, CGJavaClass internalPermClass,
    String permissionKey )
  {
    CGGosuGetProperty getter = externalPermClass.addPropertyGetter( permissionKey, CGUtil.type( boolean.class ), PUBLIC, STATIC );
    callHasPermissionInBody( internalPermClass, permissionKey, getter, CGUtil._null() );
  }

  /**
   * Generates return <PermKeys>.<KEY>.hasPermission(User.util.CurrentUser, argument). The field is
   * found with the same uppercasing that addPermissionKeyField used to name it.
   */
  private static void callHasPermissionInBody( CGJavaClass internalPermClass, String permissionKey,
    CGMethodBase<?> method, CGExpr argument )
  {
    CGExpr fieldRef = internalPermClass.staticRef( permissionKey.toUpperCase() );
    CGInvocation currentUser = CGUtil.invoke( CGUtil.invoke( ENTITY_USER_TYPE.ref(), "util" ).asField(), "CurrentUser" ).asField();
    method.body().add( CGUtil._return( CGUtil.invoke( fieldRef, HAS_PERMISSION ).arg( currentUser ).arg( argument ) ) );
  }

  /**
   * Each permission code becomes a string literal argument of withPermissions.
   */
  protected CGExpr buildConfig( List<String> permissions, String description, String displayKey )
  {
    return buildConfigWithPermissionExpressions( permissions.stream().map( CGUtil::lit ).collect( Collectors.toList() ), description, displayKey );
  }

  /**
   * Builds PermissionHandlerConfig.builder(), then optional withPermissions(...),
   * withDescription(...) and withDisplayKey(...) in that order, ending in build(). A step is left
   * out when its input is empty or null, so a description alone yields
   * builder().withDescription("d").build().
   */
  protected CGExpr buildConfigWithPermissionExpressions( List<? extends CGExpr> permissionExpressions, String description, String displayKey )
  {
    CGInvocation builder = CGUtil.invoke( PERMISSION_HANDLER_CONFIG_TYPE.ref(), "builder" );
    if( !permissionExpressions.isEmpty() )
    {
      // builder is reassigned to the new invocation so that the arg calls below attach the
      // permissions to withPermissions, not to builder().
      builder = CGUtil.invoke( builder, "withPermissions" );
      for( CGExpr permissionExpr : permissionExpressions )
      {
        builder.arg( permissionExpr );
      }
    }
    if( description != null )
    {
      builder = CGUtil.invoke( builder, "withDescription" ).arg( CGUtil.lit( description ) );
    }
    if( displayKey != null )
    {
      builder = CGUtil.invoke( builder, "withDisplayKey" ).arg( CGUtil.lit( displayKey ) );
    }
    return CGUtil.invoke( builder, "build" );
  }
}
