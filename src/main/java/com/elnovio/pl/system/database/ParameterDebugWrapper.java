/*
 * Empty abstract base; SQLDebugWrapper appends a subclass's toString after the SQL text.
 */
package com.elnovio.pl.system.database;

public abstract class ParameterDebugWrapper
{
}
