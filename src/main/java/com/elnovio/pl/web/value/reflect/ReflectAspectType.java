package com.elnovio.pl.web.value.reflect;

/**
 * The aspects of a widget that a Reflect element can change when its triggers change.
 */
public enum ReflectAspectType
{
  VALUE,
  AVAILABLE,
  CUSTOM,
  OPTIONS,
  MASK
}
