/*
 * Configuration type for pageable iterator widgets; it adds nothing to the iterator config it
 * extends.
 */
package com.elnovio.pl.web.iterator;

public class PageableIteratorWidgetConfig extends IteratorWidgetConfig
{

}
