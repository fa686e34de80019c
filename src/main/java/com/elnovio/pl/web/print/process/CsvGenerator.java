package com.elnovio.pl.web.print.process;

/**
 * A print generator whose content is comma separated values.
 */
public interface CsvGenerator extends PrintGenerator
{
}
