package com.elnovio.pl.web.config;

/**
 * Makes a new PCF element, with its children, each time it is asked.
 */
public interface PCFElementGenerator
{
  PCFElement generatePCFElements( Object[] constructorArgArray );
}
