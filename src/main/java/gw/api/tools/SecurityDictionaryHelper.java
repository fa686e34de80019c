/*
 * Generates the security dictionary in the chosen output format and sends it to the client as a
 * zip download named SecurityDictionary. The populator converts the directory it is handed into a
 * java.io.File on the physical file system and writes the dictionary there. The download action
 * adds no support files to the zip.
 */
package gw.api.tools;

import com.elnovio.pl.web.util.DirectoryPopulator;
import com.elnovio.pl.web.util.ZipFileDownloadAction;
import com.elnovio.tools.dictionary.security.SecurityDictionary;

import gw.lang.PublishInGosu;

import java.io.File;
import java.io.IOException;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TIoException;
import net.sf.cotta.physical.PhysicalFileSystem;

/** Generates the security dictionary */
@PublishInGosu
public class SecurityDictionaryHelper
{
  public static void download(final SecurityDictionaryOutputFormat outputFormat)
  {
    final PhysicalFileSystem fileSystem = PhysicalFileSystem.instance;
    DirectoryPopulator directoryPopulator = new DirectoryPopulator() {
      @Override
      public void populate(TDirectory directory) throws IOException {
        File outputDir = fileSystem.toJavaFile(directory.toPath());
        SecurityDictionary securityDictionary = new SecurityDictionary();
        securityDictionary.writeDictionary(outputDir, outputFormat);
      }
    };
    ZipFileDownloadAction zipFileDownloadAction = new ZipFileDownloadAction("SecurityDictionary", fileSystem) {
      @Override
      protected void copySupportFiles(TDirectory zipFileDir) throws TIoException
      {
        // Nothing needed
      }
    };

    // The dictionary is written only here, when the download action drives the populator; building
    // the two anonymous objects writes nothing.
    zipFileDownloadAction.perform(directoryPopulator);
  }

  private SecurityDictionaryHelper()
  {
  }
}
