package swt.taskmodel.gui.filehandler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

import swt.taskmodel.engine.TMEngine;

/**
 * Jobs J3, J4 and J11: model files are validated against the schemas, and read from a folder or a
 * zip into the engine as EngineDialog chains them.
 */
public class ModelFileTest {

	public static final File MODELS = new File("src/test/resources/models");

	@TempDir
	Path folder;

	/** Loads a team file and the role files its roles element names, as EngineDialog does. */
	public static int load(TMEngine engine, File file, boolean validate) throws Exception {
		ModelDocumentProvider provider = ModelDocumentProvider.fromFile(file);
		Document team = provider.getTeamModel(validate);
		NodeList roles = team.getElementsByTagName("roles").item(0).getChildNodes();
		List<Element> roleModels = new ArrayList<Element>();
		for (int i = 0; i < roles.getLength(); i++) {
			if (roles.item(i) instanceof Element) {
				String roleFile = ((Element) roles.item(i)).getAttribute("file");
				roleModels.add(provider.getRoleModel(roleFile, validate).getDocumentElement());
			}
		}
		return engine.loadCoopModel(team.getDocumentElement(), roleModels.toArray(new Element[0]));
	}

	private static String loadInfo(File file, boolean validate) throws Exception {
		TMEngine engine = new TMEngine();
		int id = load(engine, file, validate);
		return engine.getCoopModelInfo(id).name + " " + engine.getCoopModelInfo(id).roles;
	}

	@Test
	public void validatesModelFilesAndReportsWhereTheyBreakTheSchema() throws Exception {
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

	@Test
	public void loadsAModelFromItsFiles() throws Exception {
		assertEquals("Shop [Seller, Buyer]", loadInfo(new File(MODELS, "shop.xml"), true));
		assertEquals("Shop [Seller, Buyer]", loadInfo(new File(MODELS, "shop.xml"), false));
	}

	@Test
	public void loadsAZippedModel() throws Exception {
		File zip = zip(folder.resolve("shop.zip").toFile());
		assertEquals("Shop [Seller, Buyer]", loadInfo(zip, true));
		assertEquals("Shop [Seller, Buyer]", loadInfo(zip, false));
	}

	/** Zips shop.xml as teammodel.xml, with its role files, into a folder of the archive. */
	public static File zip(File zip) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
			for (String name : new String[] { "shop.xml", "seller.xml", "buyer.xml" }) {
				out.putNextEntry(new ZipEntry("shop/" + (name.equals("shop.xml") ? "teammodel.xml" : name)));
				out.write(Files.readAllBytes(new File(MODELS, name).toPath()));
				out.closeEntry();
			}
		}
		return zip;
	}
}
