package com.elnovio.pl.system.exception;

import com.elnovio.GWCheckedException;

/**
 * This exception is used to indicate that a region is still in use.
 */
public class RegionInUseException extends GWCheckedException {
}
