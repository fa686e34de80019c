package com.elnovio.commons.metadata.internal.loader.typeinfo;

import com.elnovio.commons.metadata.internal.typeinfo2.CustomTypeInfoGenerator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Put on an entity's interface or base class to add the properties and methods the named
 * generator makes to the entity's type info.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CustomTypeInfo {

  Class<? extends CustomTypeInfoGenerator> value();
}
