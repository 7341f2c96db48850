/*
 * SAX filter that moves every element into the role or team model namespace before passing it on,
 * so documents with another namespace or none are validated against the matching schema.
 */
package swt.taskmodel.gui.filehandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

public class NamespaceFilter extends XMLFilterImpl {
	
	final static String requiredNamespaceRole = "http://taskmodel.example/cotase/role";
	final static String requiredNamespaceTeam = "http://taskmodel.example/cotase/team";
	
	String requiredNamespace;
	
	public NamespaceFilter(XMLReader parent, boolean roleMode) {
		super(parent);
		requiredNamespace = roleMode ? requiredNamespaceRole : requiredNamespaceTeam;
	}

	// replace the namespace for all elements while parsing
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) 
			throws SAXException 
			{
		
		// Only the namespace URI changes; local and qualified names and attributes pass through
		// unchanged.
		if (!uri.equals(requiredNamespace))
			uri = requiredNamespace;
		super.startElement(uri, localName, qName, attributes);
	}
}
