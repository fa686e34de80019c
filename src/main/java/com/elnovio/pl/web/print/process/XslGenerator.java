package com.elnovio.pl.web.print.process;

/**
 * A print generator whose content is page markup, turned into a PDF or sent as it is.
 */
public interface XslGenerator extends PrintGenerator
{
}
