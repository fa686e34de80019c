package com.elnovio.simplexmlschema.decl;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the XML element a schema class describes. Without it, the element name is the class's
 * simple name less a trailing "Node".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface XmlElementName {
  String elementName();
}
