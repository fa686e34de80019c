/*
 * Contract for special handler kinds: name the handler's entity and add its members to that
 * entity's two generated classes.
 */
package com.elnovio.pl.permissions.codegen;

import com.elnovio.codegen.declarations.CGGosuClass;
import com.elnovio.codegen.declarations.CGJavaClass;

/**
 * Common interface for special handler generators
 */
public interface HandlerGenerator
{
  String getEntityName( HandlerData handlerData );

  void generate( HandlerData handlerData, CGGosuClass permClass, CGJavaClass internalClass );
}
