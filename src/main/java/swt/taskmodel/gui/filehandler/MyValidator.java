/*
 * Checks role and team model XML against XML Schema 1.1 schemas read from the classpath. A static
 * block compiles both schemas once and sets a flag for each validator it manages to build. Every
 * public validate method wraps its input as a SAX InputSource and passes it to a private method,
 * which refuses to run if its flag is false. Parsing goes through a fresh reader with external
 * entities turned off, wrapped in NamespaceFilter so each element is checked in the namespace the
 * schema expects. Invalid input surfaces as an exception from validate.
 */
package swt.taskmodel.gui.filehandler;

import java.io.File;
import java.io.InputStream;

import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.Validator;

import org.apache.xerces.jaxp.validation.XMLSchema11Factory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import swt.taskmodel.gui.stuff.NameGenerator;
import swt.taskmodel.gui.stuff.Tools;

public class MyValidator {

	private static final String SCHEMA_LOCATION = "/schema/flatten/";
	public static final String SCHEMA_ROLE_XSD = "role.xsd";
	public static final String SCHEMA_TEAM_XSD = "team.xsd";

	private static Validator validatorRole;
	private static boolean roleValidatorOk = false;
	private static Validator validatorTeam;
	private static boolean teamValidatorOk = false;
	
	
	// initialize
	static {	
		
		// The role schema is built first; if it throws, the team schema is never tried, so both
		// flags stay false and every later validate call throws.
		try {
			XMLSchema11Factory schemaFactory = new XMLSchema11Factory();

			Schema schemaRole = schemaFactory.newSchema(new StreamSource(getSchemaStream(SCHEMA_ROLE_XSD)));
			validatorRole = schemaRole.newValidator();
			roleValidatorOk = true;
			
			Schema schemaTeam = schemaFactory.newSchema(new StreamSource(getSchemaStream(SCHEMA_TEAM_XSD)));
			validatorTeam = schemaTeam.newValidator();
			teamValidatorOk = true;
			
		} catch(SAXException e) {
			
			System.out.println("Validator initialization failed. (" + e.getMessage() + ")");
		}
	}
	
	
    /**
     * Instanciates a class from a className string.
     */
    public static <T> T instantiate(final String className, final Class<T> type){
        try{
            // Checked reflection failures become an unchecked IllegalStateException; an object of
            // the wrong type fails in type.cast with a ClassCastException instead.
            return type.cast(Class.forName(className).newInstance());
        } catch(InstantiationException
              | IllegalAccessException
              | ClassNotFoundException e){
            throw new IllegalStateException(e);
        }
    }


    public static void validateRole(File roleFile) throws Exception{
    	
        StreamSource xmlFile = new StreamSource(roleFile);
        InputSource xmlInputStream = Tools.sourceToInputSource(xmlFile);
        
        validateRole(xmlInputStream);
    }
    

    public static void validateRole(InputStream roleStream) throws Exception{
        
    	InputSource xmlInputStream = new InputSource(roleStream);
        validateRole(xmlInputStream);
    }
    
    
    private static void validateRole(InputSource is) throws Exception{
    	
    	// The flag guards against using a validator left null by a failed static block.
    	if(roleValidatorOk) {
    		
            // true selects the role namespace in NamespaceFilter; the team method below passes
            // false.
            SAXSource saxSource = new SAXSource(new NamespaceFilter(createReader(), true), is);
            validatorRole.validate(saxSource);
        } else {
        	
        	throw new Exception("Error: The role validator has not been initialized successfully.");
        }
    }


    public static void validateTeam(File teamFile) throws Exception{
    	
        StreamSource xmlFile = new StreamSource(teamFile);
        InputSource xmlInputStream = Tools.sourceToInputSource(xmlFile);
        
        validateTeam(xmlInputStream);
    }

    
    public static void validateTeam(InputStream is) throws Exception{
        
    	InputSource xmlInputStream = new InputSource(is);
        validateTeam(xmlInputStream);
    }
    
    
    private static void validateTeam(InputSource is) throws Exception{
    	
    	if(teamValidatorOk) {
	    	
            SAXSource saxSource = new SAXSource(new NamespaceFilter(createReader(), false), is);
            validatorTeam.validate(saxSource);
    	} else {
    		
        	throw new Exception("Error: The team validator has not been initialized successfully.");
    	}
    }

    
    // reader that does not resolve external entities
    private static XMLReader createReader() throws SAXException {
    	
    	XMLReader reader = XMLReaderFactory.createXMLReader();
    	reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	return reader;
    }

    
	public static InputStream getSchemaStream(String schemaFileName) {
		
		// The path is absolute, so the class used for the lookup does not change the result; for
		// example, role.xsd resolves to /schema/flatten/role.xsd, and a missing resource gives
		// null.
		return NameGenerator.class.getResourceAsStream(SCHEMA_LOCATION + schemaFileName);
	}

}
