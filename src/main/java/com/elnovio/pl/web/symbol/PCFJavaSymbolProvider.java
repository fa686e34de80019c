package com.elnovio.pl.web.symbol;

/**
 * Marks PCF elements whose symbols are provided from Java.
 */
public interface PCFJavaSymbolProvider {
}
