package com.elnovio.util;

/**
 * The class loader helpers under their older name; see {@link gw.pl.util.ClassLoaderUtil}.
 */
public class ClassLoaderUtil extends gw.pl.util.ClassLoaderUtil {
}
