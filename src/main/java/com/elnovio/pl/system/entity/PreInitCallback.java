/*
 * Declares a no-argument onPreInit hook, annotated as an internal entity interface.
 */
package com.elnovio.pl.system.entity;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface PreInitCallback
{
  void onPreInit();
}
