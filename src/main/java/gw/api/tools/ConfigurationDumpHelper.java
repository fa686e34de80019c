/*
 * Writes a configuration dump into a directory, either as a zip download or into a plain
 * filesystem directory; both paths end in writeDump(TDirectory). The "config" subfolder gets byte
 * copies of the configuration source files. The "current" subfolder gets XML regenerated from the
 * live parameters, work queue manager and batch process manager. Sources that are missing or not
 * regular files are skipped silently.
 */
package gw.api.tools;

import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.batchprocessing.BatchProcessManager;
import com.elnovio.pl.system.batchprocessing.BatchProcessManagerConfig;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.server.config.Config;
import com.elnovio.pl.system.server.config.Param;
import com.elnovio.pl.system.workqueue.DistributedWorkerConfig;
import com.elnovio.pl.system.workqueue.DistributedWorkerManager;
import com.elnovio.pl.system.workqueue.config.WorkQueueConfigFile;
import com.elnovio.pl.system.workqueue.config.WorkQueueConfigXmlNode;
import com.elnovio.pl.web.util.DirectoryPopulator;
import com.elnovio.pl.web.util.ZipFileDownloadAction;

import gw.api.system.ParameterKey;
import gw.lang.PublishInGosu;
import gw.pl.util.FileUtil;
import gw.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;
import net.sf.cotta.io.OutputMode;
import net.sf.cotta.physical.PhysicalFileSystem;

/**
 * Helper that dumps configuration files and the current configuration state.
 */
@PublishInGosu
public class ConfigurationDumpHelper {

  public void downloadZip() {
    // perform hands a zip-backed TDirectory to populate, which runs the same writeDump used for
    // plain directories.
    new ZipFileDownloadAction("ConfigurationInfo") {
      @Override
      protected void copySupportFiles(TDirectory directory) throws TIoException {
        // no support files
      }
    }.perform(new DirectoryPopulator() {
      @Override
      public void populate(TDirectory directory) throws IOException {
        writeDump(directory);
      }
    });
  }

  /**
   * Makes and saves dump of configuration files.
   *
   * @param destinationDir directory for configuration files.
   */
  public void writeDump(File destinationDir) throws IOException {
    String pathToDir = destinationDir.getAbsolutePath();
    // An existing directory is reused as is. IOException is thrown only when the directory is
    // missing and mkdirs fails, and the message names the absolute path.
    if (!destinationDir.exists() && !destinationDir.mkdirs()) {
      throw new IOException("Cannot create directory: " + pathToDir);
    }
    // Wraps the absolute path as a cotta TDirectory on the physical file system, so both entry
    // points share one writer.
    writeDump(new TDirectory(new TFileFactory(PhysicalFileSystem.instance), TPath.parse(pathToDir)));
  }

  /**
   * Makes and saves dump of almost all configuration files to the given directory.
   */
  void writeDump(TDirectory directory) throws IOException {
    TDirectory configDir = directory.dir("config");
    // sources
    writeFile(PLConfigResourceKeys.CONFIG_XML.getFile(), configDir);
    // Override and database configs may yield several files with the same name, so writeFiles adds
    // the array index to each target name to keep them apart.
    writeFiles(PLConfigResourceKeys.CONFIG_OVERRIDE_XML.getFiles(), configDir);
    writeFiles(PLConfigResourceKeys.DATABASE_CONFIG_XML.getFiles(), configDir);
    writeFile(PLConfigResourceKeys.WORK_QUEUE_CONFIG_FILE.getFile(), configDir);
    writeFile(PLConfigResourceKeys.SCHEDULER_CONFIG_XML.getFile(), configDir);
    writeFile(PLConfigResourceKeys.MESSAGING_CONFIG_XML.getFile(), configDir);
    writeFile(PLConfigResourceKeys.BATCH_PROCESS_CONFIG_FILE.getFile(), configDir);

    // current state
    TDirectory currentDir = directory.dir("current");
    writeParameters(currentDir);
    writeWorkQueueConfig(currentDir);
    writeBatchProcessConfig(currentDir);
    // note: the current state of the scheduler is not included
  }

  private void writeWorkQueueConfig(TDirectory target) throws IOException {
    WorkQueueConfigFile configXml = new WorkQueueConfigFile();
    DistributedWorkerManager workManager = PLDependencies.getDistributedWorkerManager();
    DistributedWorkerConfig workManagerConfig = PLDependencies.getDistributedWorkerConfig();

    // keep the default server name
    configXml.setAttributeValue(WorkQueueConfigFile.DEFAULT_SERVER, workManagerConfig.getDefaultServer());

    // keep queue configurations
    for (String name : workManager.getQueueNames()) {
      // Queue names for which toXml returns null are left out of the generated file, not written
      // as empty nodes.
      WorkQueueConfigXmlNode workQueueXml = workManagerConfig.toXml(name);
      if (workQueueXml != null) {
        configXml.addChild(workQueueXml);
      }
    }

    // save the file
    try (OutputStream os = target.file("work-queue.xml").outputStream(OutputMode.OVERWRITE)) {
      configXml.writeTo(os);
    }
  }

  private void writeBatchProcessConfig(TDirectory target) throws IOException {
    try (OutputStream os = target.file("batch-process-config.xml").outputStream(OutputMode.OVERWRITE)) {
      BatchProcessManager batchProcessMgr = PLDependencies.getBatchProcessManager();
      BatchProcessManagerConfig batchProcessMgrConfig = batchProcessMgr.getConfig();
      batchProcessMgrConfig.toXml().writeTo(os);
    }
  }

  private void writeParameters(TDirectory target) throws IOException {
    Config configXml = new Config();

    // keep System's parameters, except entity's
    for (ParameterKey param : ServerDependencies.getSystemConfiguration().getParameterDefinitions()) {
      // Parameters tied to an entity name are skipped; only system-wide parameters go into
      // config.xml.
      if (param.getEntityName() != null) {
        continue;
      }
      Object value = param.getValue();
      Param paramXml = new Param();
      configXml.addChild(paramXml);
      paramXml.setName(param.getName());
      // A null value is written as an empty string; any other value goes through the parameter's
      // own asString conversion.
      paramXml.setValue(value == null ? "" : param.asString(value));
    }

    // save the file
    try (OutputStream os = target.file("config.xml").outputStream(OutputMode.OVERWRITE)) {
      configXml.writeTo(os);
    }
  }

  private void writeFiles(File[] sources, TDirectory target) throws IOException {
    // to keep files with the similar names, modify their names in the target directory
    for (int i = 0; i < sources.length; i++) {
      File source = sources[i];
      // Example: the second source named "database-config.xml" (index 1) is written as
      // "database-config_1.xml".
      writeFile(source, target, addNumberInTheName(source.getName(), i));
    }
  }

  private void writeFile(File source, TDirectory target) throws IOException {
    writeFile(source, target, source.getName());
  }

  private void writeFile(File source, TDirectory target, String nameInTarget) throws IOException {
    // A null source or a path that is not a regular file writes nothing and raises no error. That
    // is why optional config files can be passed in unchecked.
    if (source == null || !FileUtil.isFile(source)) {
      return;
    }
    try (OutputStream os = target.file(nameInTarget).outputStream(OutputMode.OVERWRITE)) {
      // The whole source is read into memory and then written with OVERWRITE, replacing any file
      // of the same name in the target.
      os.write(load(source));
    }
  }

  /* HELPERS */

  private String addNumberInTheName(String filename, int number) {
    // Splits at the first dot, not the last. So "a.b.xml" with number 2 becomes "a_2.b.xml", and a
    // name without a dot such as "notes" with 0 becomes "notes_0".
    int idxDot = filename.indexOf('.');
    if (idxDot == -1) {
      return filename + "_" + number;
    } else {
      String name = filename.substring(0, idxDot);
      String extension = filename.substring(idxDot + 1);
      return name + "_" + number + "." + extension;
    }
  }

  private byte[] load(File file) throws IOException {
    try (FileInputStream fis = new FileInputStream(file)) {
      return StreamUtil.getContent(fis);
    }
  }
}
