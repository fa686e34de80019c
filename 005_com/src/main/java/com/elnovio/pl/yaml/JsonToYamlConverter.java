/*
 * Reads a JSON config file and writes its content as YAML to a sibling file.
 */
package com.elnovio.pl.yaml;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elnovio.pl.json.util.JsonUtils;

import gw.pl.util.FileUtil;

import java.io.File;
import java.io.IOException;

public class JsonToYamlConverter
{
  public void convertFile(File f) throws IOException
  {
    ObjectNode fileContents = (ObjectNode)JsonUtils.parseConfigWithLineNumbers(f).getFirst();

    // Write to yaml
    String ymlString = YamlUtils.prettyPrintConfig(fileContents);

    // Drops the last five characters, so /conf/app.json becomes /conf/app.yaml; it expects a
    // five-character suffix such as .json.
    File newFile = new File(f.getAbsolutePath().substring(0, f.getAbsolutePath().length() - 5) + ".yaml");
    FileUtil.write(newFile, ymlString);
  }
}
