package com.elnovio.pl.web.value.reflect;

/**
 * Marks the configs of widgets whose range of options a Reflect element can change.
 */
public interface RangeReflectorConfig
{
}
