/*
 * Constant names are spliced into SQL as extension names; none means neither wrapper was found.
 */
package com.elnovio.pl.perfdownload.platform.collector.postgresqlperfinfo;

public enum FdwExtension {
    log_fdw,
    file_fdw,
    none,
}
