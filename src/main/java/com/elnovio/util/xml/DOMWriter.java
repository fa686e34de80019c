package com.elnovio.util.xml;

/**
 * The DOM writer under its older name; see {@link gw.pl.util.xml.DOMWriter}.
 */
public class DOMWriter extends gw.pl.util.xml.DOMWriter {
}
