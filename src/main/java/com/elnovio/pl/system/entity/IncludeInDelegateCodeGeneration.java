package com.elnovio.pl.system.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
/**
 * Marks an interface whose methods are generated into the delegate code of the entities that
 * implement it.
 */
public @interface IncludeInDelegateCodeGeneration
{
}
