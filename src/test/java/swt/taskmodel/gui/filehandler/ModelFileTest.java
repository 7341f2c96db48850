/*
 * Validates the sample team and role models through MyValidator. It then writes broken models into
 * a JUnit temp folder and checks the position and message of the SAXParseException each one
 * raises. zip is public static so that other tests can reuse the same sample files.
 */
package swt.taskmodel.gui.filehandler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.SAXParseException;

/**
 * Model files are validated against the schemas. The zip helper serves the zipped upload's test.
 */
public class ModelFileTest {

	/**
	 * A relative path, resolved against the working directory, so it is found only when tests run
	 * from the project root.
	 */
	public static final File MODELS = new File("src/test/resources/models");

	/**
	 * Injected fresh for each test and deleted afterwards.
	 */
	@TempDir
	Path folder;

	@Test
	public void validatesModelFilesAndReportsWhereTheyBreakTheSchema() throws Exception {
		// Valid files pass with no exception.
		MyValidator.validateTeam(new File(MODELS, "shop-script.xml"));
		MyValidator.validateRole(new File(MODELS, "buyer.xml"));

		Path team = Files.writeString(folder.resolve("team.xml"),
				"<teammodel name='T'>\n  <task name='A' colour='red'/>\n  <roles><role file='r.xml'/></roles>\n</teammodel>");
		SAXParseException e = assertThrows(SAXParseException.class, () -> MyValidator.validateTeam(team.toFile()));
		assertEquals(2, e.getLineNumber());
		assertTrue(e.getColumnNumber() > 0);
		assertTrue(e.getSystemId().endsWith("/team.xml"), e.getSystemId());
		Path role = Files.writeString(folder.resolve("role.xml"), "<rolemodel>\n  <task name='A'/>\n</rolemodel>");
		e = assertThrows(SAXParseException.class, () -> MyValidator.validateRole(role.toFile()));
		assertEquals(1, e.getLineNumber());
		assertTrue(e.getMessage().contains("'role'"), e.getMessage());
	}

	/** Zips shop.xml as teammodel.xml, with its role files, into a folder of the archive. */
	public static File zip(File zip) throws Exception {
		// Closing the stream writes the archive's directory, so the try block must end before the
		// file is used.
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
			for (String name : new String[] { "shop.xml", "seller.xml", "buyer.xml" }) {
				// shop.xml is stored as shop/teammodel.xml, while seller.xml and buyer.xml keep
				// their names under shop/.
				out.putNextEntry(new ZipEntry("shop/" + (name.equals("shop.xml") ? "teammodel.xml" : name)));
				out.write(Files.readAllBytes(new File(MODELS, name).toPath()));
				out.closeEntry();
			}
		}
		return zip;
	}
}
