/*
 * Static helpers for the GUI. Two of them turn a parser error into an HTML error dialog that shows
 * the file name, line, column and message. One picks a starting directory, and one copies a JAXP
 * StreamSource into a SAX InputSource. The methods share no state and can be called in any order.
 */
package swt.taskmodel.gui.stuff;

import java.awt.Component;
import java.io.File;
import java.net.URL;

import javax.swing.JOptionPane;
import javax.xml.transform.stream.StreamSource;

import org.apache.xerces.xni.parser.XMLParseException;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public class Tools
{
    public static void showSaxParseException (Component parent, SAXParseException spe)
    {
        // Starts with the raw system id so the dialog still has a name when the id is not a valid
        // URL; the empty catch keeps that fallback.
        String filename = spe.getSystemId();
        try
        {
            URL url = new URL(spe.getSystemId());
            String urls = url.getFile();
            // Keeps only the part after the last slash, so file:/a/b/model.xml gives model.xml;
            // with no slash lastIndexOf is -1 and the whole path stays.
            filename = urls.substring(urls.lastIndexOf('/') + 1);
        }
        catch (Exception e)	{}

        // Swing renders message strings that begin with <html> as HTML, so the table lines up the
        // label and value columns.
        String message = "<html><head><style type='text/css'>td {padding: 0px 10px; margin:0px}</style></head><body>";
        message += "There was an error parsing your file. See details below.<br><br><table border='0' style='border-collapse: collapse'>";
        message += "<tr><td>File name:</td><td>" + filename + "</td></tr>";
        message += "<tr><td>Line:</td><td>" + spe.getLineNumber() + "</td></tr>";
        message += "<tr><td>Column:</td><td>" + spe.getColumnNumber() + "</td></tr>";
        // The fixed-width block with break-all wraps long parser messages so the dialog does not
        // grow too wide.
        message += "<tr><td valign='top'>Message:</td><td><div style='width:350px;display:block;word-wrap:break-word;word-break:break-all;'>" + spe.getMessage() + "</div></td></tr>";
        message += "</table></body></html>";

        JOptionPane.showMessageDialog(parent, message, "Parse error", JOptionPane.ERROR_MESSAGE);
    }

    public static void showXmlParseException (Component parent, XMLParseException ex)
    {
        // Falls back to the literal system id, while the shortened name comes from the expanded id
        // when that one parses as a URL.
        String filename = ex.getLiteralSystemId();
        try
        {
            URL url = new URL(ex.getExpandedSystemId());
            String urls = url.getFile();
            filename = urls.substring(urls.lastIndexOf('/') + 1);
        }
        catch (Exception e)	{}

        String message = "<html><head><style type='text/css'>td {padding: 0px 10px; margin: 0px;}</style></head><body>";
        message += "There was an error parsing your file. See details below.<br><br><table border='0' style='border-collapse: collapse'>";
        message += "<tr><td>File name:</td><td>" + filename + "</td></tr>";
        message += "<tr><td>Line:</td><td>" + ex.getLineNumber() + "</td></tr>";
        message += "<tr><td>Column:</td><td>" + ex.getColumnNumber() + "</td></tr>";
        message += "<tr><td>Message:</td><td>" + ex.getMessage() + "</td></tr>";
        message += "</table></body></html>";

        JOptionPane.showMessageDialog(parent, message, "Parse error", JOptionPane.ERROR_MESSAGE);
    }

    public static File getWorkingDir()
    {
        // Uses the example directory beneath the current working directory when it exists,
        // otherwise the working directory itself; the path is joined with backslash separators.
        File workingDirectory = new File(System.getProperty("user.dir") + "\\src\\swt\\taskmodel\\gui\\example");
        if (!new File(System.getProperty("user.dir") + "\\src\\swt\\taskmodel\\gui\\example").exists())
        {
            workingDirectory = new File(System.getProperty("user.dir"));
        }
        return workingDirectory;
    }

    public static InputSource sourceToInputSource (StreamSource source)
    {
        // Carries over the system id, byte stream, reader and public id, so a SAX parser reads
        // from whichever stream the source holds.
        InputSource isource = new InputSource(source.getSystemId());
        isource.setByteStream(source.getInputStream());
        isource.setCharacterStream(source.getReader());
        isource.setPublicId(source.getPublicId());
        return isource;
    }
}
