/*
 * Marker supertype shared by all type descriptor kinds; declares no members.
 */
package com.elnovio.pl.classanalyzer.api;

public interface TypeDescriptor {
}
