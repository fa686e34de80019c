/*
 * Declares a public class that has no fields, methods or constructors.
 */
package com.elnovio.pl.system.expression;

public class GosuExpressionAnalysisUtil {
}
