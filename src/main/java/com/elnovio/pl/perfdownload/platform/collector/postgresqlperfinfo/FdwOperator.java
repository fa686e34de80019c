/*
 * Contract for reading auto-explain plans from server log files through a foreign data wrapper.
 */
package com.elnovio.pl.perfdownload.platform.collector.postgresqlperfinfo;

import java.util.List;
import java.util.function.Consumer;

public interface FdwOperator {

    /**
     * Foreign server that setup creates and every log table uses.
     */
    String LOG_SERVER_NAME = "log_server";

    void setupExtension(String dbUser);

    boolean isFdwExtensionInstalled();

    boolean hasFdwRights();

    List<String> listAvailableLogFiles();

    void readAutoExplainPlans(String logFileName, Consumer<AutoExplainRecord> consumer);

}
