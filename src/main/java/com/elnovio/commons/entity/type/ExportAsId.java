package com.elnovio.commons.entity.type;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a property accessor of an entity as exported by its id only, so that the web service schema
 * of the entity (EntitySOAPSchemaWriter looks for it at run time) writes the referenced entity's id
 * instead of the entity itself.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ExportAsId {
}
