package com.elnovio.util.csv;

/**
 * The CSV line helpers under their older name; see {@link gw.pl.util.csv.CSVUtil}.
 */
public class CSVUtil extends gw.pl.util.csv.CSVUtil {
}
