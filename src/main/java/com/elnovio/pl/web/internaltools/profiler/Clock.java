package com.elnovio.pl.web.internaltools.profiler;

import java.util.Date;

/**
 * The source of the current time for a web profiler, so a test can fix it.
 */
interface Clock {

  Date getCurrentTime();
}
