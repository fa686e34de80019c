package com.elnovio.util;

import java.util.HashMap;

/**
 * The values a StringSubstitution puts in place of its placeholders, by placeholder name. Values can
 * be replaced between substitutions.
 */
public class MapExchanger extends HashMap<String, String> {
}
