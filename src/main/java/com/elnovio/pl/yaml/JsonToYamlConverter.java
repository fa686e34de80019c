/*
 * Reads one JSON config file, renders its parsed tree as pretty-printed YAML and writes it beside
 * the original.
 */
package com.elnovio.pl.yaml;

import com.elnovio.pl.json.util.JsonNodeWrapper;
import com.elnovio.pl.json.util.JsonUtils;

import gw.pl.util.FileUtil;

import java.io.File;
import java.io.IOException;

public class JsonToYamlConverter {

  public void convertFile(File f) throws IOException  {

    JsonNodeWrapper fileContents = JsonUtils.parseConfigWithLineNumbers(f).getFirst();

    String ymlString = YamlUtils.prettyPrintConfig(fileContents);

    // Drops the last five characters, so /cfg/app.json becomes /cfg/app.yaml; a path shorter than
    // five characters throws StringIndexOutOfBoundsException.
    File newFile = new File(f.getAbsolutePath().substring(0, f.getAbsolutePath().length() - 5) + ".yaml");
    FileUtil.write(newFile, ymlString);

  }


}
