package swt.taskmodel.gui.filehandler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * Implement this interface to create your own provider for model files.
 * 
 * Examples: 
 * - loaded from local disk (see "XmlProvider")  
 * - loaded from a zip archive (see "ZipProvider") 
 * 
 */
public abstract class ModelDocumentProvider {
	
	/**
	 * One shared instance per lower-cased extension, so each fromFile call returns the same object
	 * and its loadFile replaces the state of the previous file. Registering an extension again
	 * replaces the earlier provider.
	 */
	private static Map<String, ModelDocumentProvider> providers = new HashMap<String, ModelDocumentProvider>();
	/**
	 * Shared by all providers. It stays null if the factory cannot be configured, and registration
	 * below still runs.
	 */
	protected static DocumentBuilder builder;
	protected String extension;
	
	static {
		
		try {
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder = factory.newDocumentBuilder();
			
		} catch (ParserConfigurationException e) {
			
			JOptionPane.showMessageDialog(null, "There was a problem creating the DocumentBuilder: " + e, "ParserConfigurationException", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
		
		registerProvider("xml", 	new XmlProvider()); 
		registerProvider("zip", 	new ZipProvider()); 
		
	}
	
	public static void registerProvider(String extension, ModelDocumentProvider provider) {
		
		// Keys are lower-cased to match getExtension, which also lower-cases, so "ZIP" and "zip"
		// reach the same provider.
		providers.put(extension.toLowerCase(), provider);
	}
	
	/**
	 * Returns null when no provider is registered for the extension. Exceptions from loadFile
	 * reach the caller. Example: "Team.XML" gives "xml", which selects the XmlProvider.
	 */
	public static ModelDocumentProvider fromFile(File selectedFile) throws Exception {
		
		String ext = getExtension(selectedFile.getAbsolutePath());
		
		ModelDocumentProvider provider = providers.get(ext);
		
		if(provider != null) {
			
			provider.loadFile(selectedFile);
			return provider;
		}
		
		return null;
	}

	protected static  String getExtension(String filename) {
		
		if (filename == null) {
			
			return null;
		}
		
		int extensionPos 		= filename.lastIndexOf('.');
		int lastUnixPos 		= filename.lastIndexOf('/');
		int lastWindowsPos 		= filename.lastIndexOf('\\');
		int lastSeparator 		= Math.max(lastUnixPos, lastWindowsPos);
		// A dot before the last separator belongs to a folder name, not the file. "dir.v2/model"
		// gives "", "C:\m\a.Zip" gives "zip", and "model." gives "".
		int index 				= lastSeparator > extensionPos ? -1 : extensionPos;
		
		if (index == -1) {
			
			return "";
		} else {
			
			return filename.substring(index + 1).toLowerCase();
		}
	}
	

	/**
	 * Loads the model from the specified file. 
	 * Called by 'fromFile' if the extension of the file matches the extension the provider has been registered for (see registerProvider). 
	 * 
	 * Note: 
	 * Don't do validation on loadFile; validation is requested through 'getTeamModel' and 'getRoleModel'. 
	 * 
	 * @param selectedFile File to be loaded. 
	 * @return True if the file has been successfully loaded. False otherwise. The return value is not used by 'fromFile'.
	 * @throws Exception Should be used if loading failed.
	 */
	public abstract boolean loadFile(File selectedFile) throws Exception; 

	/**
	 * Returns the team model as an XML-Document.
	 *  
	 * @param validate If set to True the team model is validated before it is parsed.
	 * @return The team model as an XML-Document. 
	 */
	public abstract Document getTeamModel(boolean validate) throws Exception; 
	
	/**
	 * Returns a role model as an XML-Document. 
	 * Providers may require 'getTeamModel' to be called first (see "ZipProvider").
	 * 
	 * @param roleSchemaFileName -- Name of the Role to be loaded
	 * @param validate -- Should the returned role be validated?
	 * @return XML-Document
	 */
	public abstract Document getRoleModel(String roleSchemaFileName, boolean validate) throws Exception;
}
