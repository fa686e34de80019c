/*
 * Turns the loaded security configuration into generated permission code for each entity: a Java
 * class of static permission-key fields, plus a matching external class whose static members check
 * the current user against those keys. generate loads SecurityConfigData and creates both classes
 * for each entity. It then dispatches each handler by its XML tag to generateHandler,
 * generateWrapHandler or a registered HandlerGenerator, and collects the handlers it handled. The
 * collected handlers feed a getPermissionKeys method on the internal class, and a final
 * PermKeyAccess class maps every entity type to that list. Every generated class carries one
 * annotation comment built from the loaded file names.
 */
package com.elnovio.pl.permissions.codegen;

import com.elnovio.codegen.CGCodeModel;
import com.elnovio.codegen.CGUtil;
import com.elnovio.codegen.api.CGExpr;
import com.elnovio.codegen.declarations.CGGosuClass;
import com.elnovio.codegen.declarations.CGJavaClass;
import com.elnovio.codegen.declarations.CGMethod;
import com.elnovio.codegen.declarations.CGParameter;
import com.elnovio.codegen.types.CGSimpleType;
import com.elnovio.codegen.types.CGType;
import com.elnovio.pl.codegen.api.ProgressMonitor;
import com.elnovio.pl.permissions.codegen.schema.AbstractHandlerNode;
import com.elnovio.pl.permissions.codegen.schema.WrapHandlerNode;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.elnovio.codegen.declarations.CGModifier.PUBLIC;
import static com.elnovio.codegen.declarations.CGModifier.STATIC;

public class EntityPermissionsGenerator extends PermissionGeneratorBase
{
  public EntityPermissionsGenerator( List<Path> modules, CGCodeModel codeModel, ProgressMonitor codegenContext )
  {
    super( modules, codeModel, codegenContext );
  }

  /**
   * Handlers are visited in configuration order, and that order is kept in each generated key
   * list. A handler whose tag is not one of the four standard tags and that has no registered
   * generator gets no field and no check member.
   */
  public void generate( Set<String> systemPermissionTypes )
  {
    SecurityConfigData securityConfigData = new SecurityConfigData( systemPermissionTypes );
    if( !securityConfigData.load( _sourceRoots, _codegenContext ) )
    {
      // Loading the security configuration failed; generate nothing.
      return;
    }
    String generationComment = generationCommentForFiles( securityConfigData.getLoadedSecurityConfigFiles() );

    // The same entity names are iterated again by generatePermKeyAccess, so the per-entity classes
    // and the map entries come from one list.
    Iterable<String> entityNames = securityConfigData.getEntityNames();
    for( String entityName : entityNames )
    {
      CGJavaClass internalClass = createInternalPermClass( entityName, generationComment );
      CGGosuClass permClass = createExternalPermClass( entityName, generationComment );

      Iterable<HandlerData> handlers = securityConfigData.getHandlers( entityName );
      List<HandlerData> keyedHandlers = new ArrayList<>();
      for( HandlerData handler : handlers )
      {
        switch( handler.getTag() )
        {
          case "StaticHandler":
            generateHandler( permClass, internalClass, handler, HandlerType.STATIC );
            break;

          case "ObjectHandler":
            generateHandler( permClass, internalClass, handler, HandlerType.OBJECT );
            break;

          case "OptionalObjectHandler":
            generateHandler( permClass, internalClass, handler, HandlerType.OBJECT_OPTIONAL );
            break;

          case "WrapHandler":
            generateWrapHandler( handler, permClass, internalClass );
            break;

          default:
            HandlerGenerator generator = handler.getGenerator();
            if( generator != null )
            {
              generator.generate( handler, permClass, internalClass );
            }
            else
            {
              // continue skips the keyedHandlers.add below, so an unhandled handler adds no entry
              // to getPermissionKeys.
              continue;
            }
            break;
        }
        keyedHandlers.add( handler );
      }

      // Runs after the handler loop and names every keyed handler's key, uppercased, as a field of
      // internalClass, so each of those fields must have been declared by a handler case above.
      generateGetPermissionKeys( internalClass, keyedHandlers );
    }

    generatePermKeyAccess( entityNames, generationComment );
  }

  /**
   * Emits a static getPermissionKeys() that fills an ArrayList with a reference to each handler's
   * field, named by its uppercased key, and returns it through Collections.unmodifiableList. For
   * example, keys "view" then "edit" add VIEW then EDIT. An entity with no keyed handlers returns
   * an empty list.
   */
  private void generateGetPermissionKeys( CGJavaClass internalClass, Iterable<HandlerData> handlers )
  {
    CGType returnType = CGUtil.type( List.class ).narrow( PERMISSION_KEY_TYPE );
    CGMethod method = internalClass.addMethod( returnType, "getPermissionKeys", PUBLIC, STATIC );
    method.body().add(
      CGUtil.var( new CGParameter( "permissionKeys", returnType ),
        CGUtil.newExpr( CGUtil.type( ArrayList.class ).narrow() ) ) );
    for( HandlerData handler : handlers )
    {
      method.body().add( CGUtil.invoke( CGUtil.ref( "permissionKeys" ), "add" ).arg( CGUtil.ref( handler.getKey().toUpperCase() ) ) );
    }
    method.body().add( CGUtil._return(
      CGUtil.invoke( CGUtil.type( Collections.class ).ref(), "unmodifiableList" ).arg( CGUtil.ref( "permissionKeys" ) ) ) );
  }

  /**
   * Emits PermKeyAccess.getAllPermissionKeys(), which maps each entity's TYPE.get() to the list
   * from its <entityName>PermKeys.getPermissionKeys(). That class is referenced by simple name,
   * which resolves because createInternalPermClass puts it in INTERNAL_PERM_PACKAGE, the same
   * package as PermKeyAccess.
   */
  private void generatePermKeyAccess( Iterable<String> entityNames, String generationComment )
  {
    // Generate entity type -> permissions map
    CGJavaClass permKeyAccess = _codeModel.addJavaClass( "com.elnovio._generated.security.PermKeyAccess", PUBLIC );
    addGeneratedAnnotation( permKeyAccess, generationComment );
    CGType returnType = CGUtil.type( Map.class ).narrow( IENTITY_TYPE_TYPE, CGUtil.type( List.class ).narrow( PERMISSION_KEY_TYPE ) );
    CGMethod method = permKeyAccess.addMethod( returnType, "getAllPermissionKeys", PUBLIC, STATIC );
    method.body().add(
      CGUtil.var( new CGParameter( "allPermissionKeys", returnType ),
        CGUtil.newExpr( CGUtil.type( HashMap.class ).narrow(  ) ) ) );
    for( String entityName : entityNames )
    {
      method.body().add( CGUtil.invoke( CGUtil.ref( "allPermissionKeys" ), "put" )
        .arg( CGUtil.invoke( CGUtil.invoke( CGUtil.type( "entity." + entityName ).ref(), "TYPE" ).asField(), "get" ) )
        .arg( CGUtil.invoke( CGUtil.ref( entityName + "PermKeys" ), "getPermissionKeys" ) ) );
    }
    method.body().add( CGUtil._return(
      CGUtil.invoke( CGUtil.type( Collections.class ).ref(), "unmodifiableMap" ).arg( CGUtil.ref( "allPermissionKeys" ) ) ) );
  }

  /**
   * Maps each standard handler kind to the key class that its field is instantiated as.
   * generateHandler also uses the kind to choose which check members the external class gets.
   */
  enum HandlerType
  {
    STATIC( STATIC_PERM_KEY_TYPE ),
    OBJECT( OBJECT_PERM_KEY_TYPE ),
    OBJECT_OPTIONAL( OPTIONAL_OBJECT_PERM_KEY_TYPE );

    CGType Superclass;

    HandlerType( CGType permKeyType )
    {
      Superclass = permKeyType;
    }
  }

  /**
   * STATIC yields only a no-argument property, OBJECT only a method taking an object, and
   * OBJECT_OPTIONAL both. Every kind gets a field constructed with the key literal, the entity's
   * simple name at runtime, and the config-or-handler expression.
   */
  protected void generateHandler( CGGosuClass permClass, CGJavaClass internalClass, HandlerData handler, HandlerType handlerType )
  {
    String permKey = handler.getKey();
    // permClass's simple name is the entityName passed to createExternalPermClass, so this
    // generates entity.<entityName>.class.getSimpleName().
    CGExpr entityNameRef = CGUtil.invoke( CGUtil.type( "entity." + permClass.getSimpleName() ).dotclass(), "getSimpleName" );

    addPermissionKeyField( internalClass, permKey, handlerType.Superclass,
      CGUtil.lit( permKey ), entityNameRef, configOrHandler( handler ) );
    if( handlerType == HandlerType.STATIC || handlerType == HandlerType.OBJECT_OPTIONAL )
    {
      addPermissionMethodWithoutArgument( permClass, internalClass, permKey );
    }
    if( handlerType == HandlerType.OBJECT || handlerType == HandlerType.OBJECT_OPTIONAL )
    {
      addPermissionMethodWithArgument( permClass, internalClass, permKey );
    }
  }

  /**
   * A wrap key gets only the no-argument property. Its second constructor argument is a reference
   * to another field of the same internal class, named by the wrap attribute uppercased, so
   * wrap="edit" refers to EDIT.
   */
  private void generateWrapHandler( HandlerData wrapHandler, CGGosuClass permClass, CGJavaClass internalClass )
  {
    String permKey = wrapHandler.getKey();
    String wrappedKey = wrapHandler.getAttribute( WrapHandlerNode.WRAP ).toUpperCase();

    addPermissionKeyField( internalClass, permKey, WRAP_PERM_KEY_TYPE,
      CGUtil.lit( permKey ), CGUtil.ref( wrappedKey ), configOrHandler( wrapHandler ) );
    addPermissionMethodWithoutArgument( permClass, internalClass, permKey );
  }

  /**
   * Chooses the last constructor argument. With no custom Handler child, it is a
   * PermissionHandlerConfig builder expression. With one, it is a new instance of that handler
   * class, given the config only when a description, display key or system permission is present.
   * For example, a Handler code of "x.MyHandler" and nothing else gives new x.MyHandler().
   */
  private CGExpr configOrHandler( HandlerData parentNode )
  {
    String description = parentNode.getDescription();
    String displayKey = parentNode.getAttribute( AbstractHandlerNode.EXCEPTION_DISPLAY_KEY );
    String handlerCode = parentNode.getCustomHandler();
    CGSimpleType type = handlerCode == null ? null : new CGSimpleType( handlerCode );
    List<String> permissions = parentNode.getSystemPermTypes();

    if( type == null )
    {
      return buildConfig( permissions, description, displayKey );
    }

    if( description == null && displayKey == null && permissions.isEmpty() )
    {
      return CGUtil.newExpr( type );
    }

    return CGUtil.newExpr( type ).arg( buildConfig( permissions, description, displayKey ) );
  }
}
