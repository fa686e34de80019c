/*
 * Writes a one-entity mapping file to a temporary folder and checks that DataMapping asks the
 * field's mapper class for the target field name. The mapper property NewFieldName set to Millis
 * makes Date.Time map to Millis, so the answer comes from the mapper, not from the FieldMapping's
 * source name.
 */
package gw.api.util.mapping;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataMappingTest {
  /**
   * TemporaryFolder creates the folder before each test and deletes it and the mapping file
   * afterwards.
   */
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  @Test
  public void targetFieldNameComesFromTheFieldMapper() throws Exception {
    File file = temp.newFile("mapping.xml");
    Files.write(file.toPath(), ("<Mapping><EntityMapping source=\"Date\" target=\"Moment\">"
        + "<FieldMapping source=\"Time\" mapperClassName=\"gw.api.util.mapping.NameTranslatingFieldMapper\">"
        + "<MapperProperty name=\"NewFieldName\" value=\"Millis\"/></FieldMapping>"
        + "</EntityMapping></Mapping>").getBytes(StandardCharsets.UTF_8));

    DataMapping mapping = new DataMapping(file, "java.util", "target");

    assertEquals("Millis", mapping.getTargetFieldName("Date", "Time"));
  }
}
