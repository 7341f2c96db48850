/*
 * Reads a team model file and its role model files from the local disk, looking up each role file
 * in the team file's directory.
 */
package swt.taskmodel.gui.filehandler;

import java.io.File;

import org.w3c.dom.Document;

public class XmlProvider extends ModelDocumentProvider {
	
	private File teamFile;
	private String filePath;
	
	@Override
	public boolean loadFile(File teamFile) {

		this.teamFile = teamFile;
		// Parent directory of the file, e.g. /models/a for /models/a/team.xml; getRoleModel builds
		// role paths from it, so loadFile must run first.
		this.filePath = teamFile.getAbsolutePath().substring(0, teamFile.getAbsolutePath().lastIndexOf(File.separator));
		
		// Check readability
		if(teamFile.canRead()) {

			return true;
		} else {

			return false;
		}
	}

	@Override
	public Document getTeamModel(boolean validate) throws Exception {
		
		if(validate) {
			
			MyValidator.validateTeam(teamFile);

		}
		
		return builder.parse(teamFile);
	}

	@Override
	public Document getRoleModel(String roleName, boolean validate) throws Exception {
		
		String rolePath = filePath + File.separator + roleName; 
		
		File roleModelFile = new File(rolePath);

		if(validate) {
			
			MyValidator.validateRole(roleModelFile);
		}
			
		return builder.parse(roleModelFile);
	}

}
