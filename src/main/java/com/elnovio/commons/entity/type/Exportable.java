package com.elnovio.commons.entity.type;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a property accessor of an entity's public methods as exported, so that the property is
 * written to the web service schema of the entity (EntitySOAPSchemaWriter looks for it at run time).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Exportable {
}
