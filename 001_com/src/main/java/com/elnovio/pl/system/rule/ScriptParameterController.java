/*
 * Keeps a list of script parameter packs in one XML file, found through the config resource key,
 * behind a single shared instance. Reads decode the whole list with XMLCodec. Every change reads
 * the full list, edits it in memory and rewrites the whole file through
 * update(ScriptParameterPack[], String). When a module is named, that method first gives the
 * module its own copy of the file, then asks the SCM adapter to open the file for edit.
 * Single-pack updates are first checked against the pack's data type, and a failing check returns
 * a message instead of writing. The static block registers the pack class with the XML serializer
 * registry when the class initialises.
 */
package com.elnovio.pl.system.rule;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.modules.file.MultiDirectory;
import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.gosu.entity.ScriptParameterPack;
import com.elnovio.pl.system.resource.ResourceController;
import com.elnovio.pl.system.resource.ScmAdapterUtil;
import com.elnovio.pl.system.util.NumberFormatUtil;
import com.elnovio.util.FileUtil;
import com.elnovio.util.xml.XMLCodec;
import com.elnovio.util.xml.XMLObjectSerializerRegistry;

import gw.api.scm.ScmAdapterException;
import gw.datatype.DataTypeException;
import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections.functors.TruePredicate;

/**
 * Controller for script parameters. This takes care of reading and writing script parameters
 * from and to the script parameters file.
 */
public class ScriptParameterController extends ResourceController {
  public static final String FILENAME = "ScriptParameters.xml";

  /**
   * Created eagerly; the private constructor leaves instance() as the only way to reach it.
   */
  private static final ScriptParameterController INSTANCE = new ScriptParameterController();
  private static final String TAG_SCRIPT_PARAMETERS = "script-parameters";

  public static ScriptParameterController instance() {
    return INSTANCE;
  }

  private ScriptParameterController() {
  }


  @Override
  public VirtualDirectory getResourceRootDir() {
    return null;
  }

  @Override
  public MultiDirectory getFileSource() {
    // The file source holds just the one script parameter file.
    return new MultiDirectory(new File[] { getFile() });
  }

  public boolean exists()
  {
    return FileUtil.isFile(getFile());
  }

  public boolean isEditable(String module) {
    // A module may edit the file only if the file belongs to that module, and then only if the SCM
    // adapter reports it writable.
    if (!ConfigFileAccess.INSTANCE.get().isFileInModule(getFile(), module)) {
      return false;
    }
    return ScmAdapterUtil.canWriteToFile(getFile());
  }

  public ScriptParameterPack[] read()
  {
    // Returns null rather than an empty array when the file is absent, unlike
    // getScriptParameters().
    return readFromFile();
  }

	/**
	 * Returns a validation message and writes nothing when the pack fails its checks; otherwise it
	 * returns null after replacing or appending. Matching here is by name only, so a stored pack
	 * of another type with the same name is replaced.
	 */
	public String update(ScriptParameterPack scriptParam, String module) throws ScmAdapterException {
    String strInvalidMessage = verifyScriptParameter(scriptParam);
    if( strInvalidMessage != null ) return strInvalidMessage;
    
		ScriptParameterPack[] scriptParams = readFromFile(getFile());
		
		for(int i = 0; i < scriptParams.length; i++) {
			ScriptParameterPack csr = scriptParams[i];
			if(csr.getName().equals(scriptParam.getName())) {
				scriptParams[i] = scriptParam;
				update(scriptParams, module);
				return null;
			}
		}
		
		// With no match, the array grows by one; for example, 3 stored packs become 4, with the
		// new pack last.
		ScriptParameterPack[] scriptParamsNew = new ScriptParameterPack[scriptParams.length + 1];
		System.arraycopy(scriptParams, 0, scriptParamsNew, 0, scriptParams.length);
		scriptParamsNew[scriptParamsNew.length - 1] = scriptParam;
		update(scriptParamsNew, module);
    return null;
  }

  public void delete(ScriptParameterPack scriptParam, String module) throws ScmAdapterException {
    ScriptParameterPack[] scriptParams = readFromFile(getFile());
    // The copy into an ArrayList is needed because the fixed-size list from Arrays.asList rejects
    // remove.
    List modifiedList = new ArrayList(Arrays.asList(scriptParams));

    for(int i = 0; i < scriptParams.length; i++) {
      ScriptParameterPack csr = scriptParams[i];
      if(csr.getName().equals(scriptParam.getName()) && 
          csr.getType().equals(scriptParam.getType())) {
        // Index i lines up with the list because nothing was removed before this first match, and
        // the loop stops right after it.
        modifiedList.remove( i );
        update( (ScriptParameterPack[])modifiedList.toArray( new ScriptParameterPack[modifiedList.size()] ), module);
        break;
      }
    }

  }

  public void deleteAll() throws ScmAdapterException {
    // Writes an empty list; the null module skips the copy-on-edit step.
    update(new ScriptParameterPack[0], null);
  }

  public void update(ScriptParameterPack[] scriptParams, String module) throws ScmAdapterException {
    // Make sure the module has its own copy of the file before editing it
    if (module != null) {
      ConfigFileAccess.INSTANCE.get().copyOnEditIfNecessary(getFile(), module, TruePredicate.getInstance());
    }
    // The write happens only if the file is writable after the SCM edit call; otherwise the method
    // returns without writing and without an error.
    getScmAdapter().edit(getFile());
    if (ScmAdapterUtil.canWriteToFile(getFile())) {
      writeToFile(getFile(), scriptParams);
    }
  }

  /**
   * Each pack goes through the single-pack update, so stored packs not in the input are kept,
   * validation messages are dropped, and the file is reread and rewritten once per pack.
   */
  public void updateNoDelete(ScriptParameterPack[] scriptParams, String module) throws ScmAdapterException {
    for( ScriptParameterPack scriptParam: scriptParams ) {
		  update( scriptParam, module );
    }
  }

	public ScriptParameterPack[] getScriptParameters()
	{
    File file = getFile();
    // A missing file yields an empty array here.
    if (!FileUtil.isFile(file)) {
      return new ScriptParameterPack[0];
    }

		ScriptParameterPack[] paramPacks = readFromFile(getFile());
		if(paramPacks == null)
			return null;

		return paramPacks;
	}

	/**
	 * Filters by case-insensitive prefix on both name and type; a null or empty criterion matches
	 * everything. For example, name "max" with an empty type matches "MaxRetries" of any type.
	 */
	public List getScriptParameters(String strName, String strType) {
		ScriptParameterPack[] scriptParams = readFromFile(getFile());

    if( ((strName == null) || (strName.length() == 0)) &&
        ((strType == null) || (strType.length() == 0)) ) {
      // With no criteria, the array-backed fixed-size list is returned directly.
      return Arrays.asList( scriptParams );
    }
    
    List results = new ArrayList();
    
    for(int i = 0; i < scriptParams.length; i++) {
      ScriptParameterPack scriptParam = scriptParams[i];

      if((strName == null) || (strName.length() == 0) || 
          scriptParam.getName().toLowerCase().startsWith(strName.toLowerCase()) ) {
        if( (strType == null) || (strType.length() == 0) ||
            scriptParam.getType().toLowerCase().startsWith(strType.toLowerCase()) ) {
          results.add(scriptParam);
        }
      }
    }
    return results;
	}

  private File getFile() {
    return PLConfigResourceKeys.SCRIPT_PARAMETERS_XML.getFile();
  }

	private ScriptParameterPack[] readFromFile() {
		File scriptParamFile = getFile();
    if (!FileUtil.isFile(scriptParamFile)) {
		  return null;
    }

		return readFromFile(scriptParamFile);
	}

	private ScriptParameterPack[] readFromFile(File file) {
		XMLCodec xmlCodec = null;
    try {
      xmlCodec = new XMLCodec(FileUtil.getFileReader(file));
      List scriptParams = xmlCodec.readListElement(TAG_SCRIPT_PARAMETERS);
      xmlCodec.close();
      return (ScriptParameterPack[]) scriptParams.toArray(new ScriptParameterPack[scriptParams.size()]);
    } catch (IOException e) {
      // IO failures surface as unchecked RuntimeException, so callers never see IOException.
      throw new RuntimeException( e );
    } finally {
      if (xmlCodec != null) {
        xmlCodec.close();
      }
    }
	}

	private void writeToFile(File file, ScriptParameterPack[] scriptParams) {
    XMLCodec xmlCodec = null;
    try {
      xmlCodec = new XMLCodec(FileUtil.getFileWriter(file));
      xmlCodec.setAlertOnNativeObject(false);
      xmlCodec.setWritePretty(true);
      // The whole file is replaced by the given list under the script-parameters tag.
      xmlCodec.writeListElement(TAG_SCRIPT_PARAMETERS, Arrays.asList(scriptParams));
      xmlCodec.close();
    } catch (IOException e) {
      throw new RuntimeException( e );
    } finally {
      if (xmlCodec != null) {
        xmlCodec.close();
      }
    }
	}

  /**
   * Returns null when the pack is valid, otherwise a message describing the problem.
   */
  private String verifyScriptParameter(ScriptParameterPack paramPack) {
    IEntityPropertyInfo leafProp = paramPack.getProperty();
    Object value = paramPack.getValueFromPack();
    // A datetime given without a time is retried with " 00:00:00" appended.
    if (value == null && "datetime".equals(paramPack.getType())) {
      ScriptParameterPack modifiedPack = new ScriptParameterPack(paramPack.getName(), paramPack.getType(), paramPack.getValue() + " 00:00:00");
      value = modifiedPack.getValueFromPack();
    }
    // Decimal text must parse with NumberFormatUtil; any exception is turned into the returned
    // message.
    if( "decimal".equals(paramPack.getType())) {
      try {
        NumberFormatUtil.parse(paramPack.getValue());
      } catch(Exception e) {
        return "Invalid decimal value in script parameter: " + paramPack.getValue();
      }
    }
    Object valueToUse = value != null ? value : paramPack.getValue();
    // If the property has no data type, no further check runs and the pack is accepted.
    IDataType dataType = DataTypes.get(leafProp);
    if( dataType != null ) {
      try {
        // If the pack gave no value, the data type parses the raw text, and a parse failure's
        // message is returned.
        if(value == null) {
          value = dataType.parseValue(leafProp, paramPack.getValue());
        }
        // The value is then checked against the data type's constraints, with no owning object.
        dataType.asConstrainedDataType().validateValue(null, leafProp, value);
      } catch(DataTypeException e) {
        return e.getMessage();
      }
    }
    return null;
  }

	static {
		// Runs once when the class initialises, before instance() can hand out the controller.
		XMLObjectSerializerRegistry.register(ScriptParameterPack.class);
	}
}
