/*
 * Reads a team model and its role models from the entries of one zip archive, which stays open
 * between calls. loadFile opens the archive, getTeamModel finds and records the entry named
 * teammodel.xml, and getRoleModel refuses to run until that has happened and then finds a role
 * entry by its file name. Validation and parsing each open their own input stream on an entry,
 * because each one reads the stream through to the end.
 */
package swt.taskmodel.gui.filehandler;

import java.io.File;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.w3c.dom.Document;

public class ZipProvider extends ModelDocumentProvider {
	
	/**
	 * Zip entry names always use a forward slash as separator, whatever the platform.
	 */
	private static String ZIPSEP = "/";
	
	private ZipFile zipFile;
	ZipEntry teamModelFile;
	private String teamModelPath;
	
	@Override
	public boolean loadFile(File teamFile) throws Exception {
		// The archive stays open so that later get calls can read its entries, until the next
		// archive is loaded.
		if (this.zipFile != null) {
			this.zipFile.close();
		}
		this.zipFile = new ZipFile(teamFile);
		return true;
	}

	@Override
	public Document getTeamModel(boolean validate) throws Exception {
		    
		// Reset first, so that if no entry matches, getRoleModel stays blocked.
		teamModelFile = null;
		teamModelPath = null;
		
		// Look for the teammodel file
		Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
		
		while(zipEntries.hasMoreElements()) {
			
			ZipEntry entry = zipEntries.nextElement();

			String entryName 	= entry.getName();
			int lastSlashPos 	= entryName.lastIndexOf(ZIPSEP);
			
			String fileName 	= entryName.substring(lastSlashPos + 1); 
			String pathName 	= lastSlashPos < 0 ? "" : entryName.substring(0, lastSlashPos);
			
			// Matching ignores case and directory, e.g. models/a/TeamModel.xml matches with path
			// models/a; the loop does not stop, so the last matching entry enumerated wins.
			if(fileName.toLowerCase().equals("teammodel.xml")) {
				
				teamModelPath 	= pathName;
				teamModelFile 	= entry;
			}
		}
		
		// Found teammodel file?
		if(teamModelFile == null) {

			throw new RuntimeException("No teammodel.xml found in " + this.zipFile.getName());
		} else {
		
			if(validate) {
				
				MyValidator.validateTeam(zipFile.getInputStream(teamModelFile));
			}
			
			return builder.parse(this.zipFile.getInputStream(teamModelFile));
		}		
	}
	
	

	@Override
	public Document getRoleModel(String roleName, boolean validate)	throws Exception {
		
		if(teamModelFile == null) {
			
			throw new RuntimeException("You have to load the team model first.");
		}
		
		Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
		
		while(zipEntries.hasMoreElements()) {
		
			ZipEntry entry = zipEntries.nextElement();
			
			String entryName 	= entry.getName();
			int lastSlashPos 	= entryName.lastIndexOf(ZIPSEP);
			
			String fileName = entryName.substring(lastSlashPos + 1); 
			
			
			// Only the file name is compared, ignoring case, so the first entry with that name in
			// any directory is returned.
			if(fileName.toLowerCase().equals(roleName.toLowerCase())) {
				
				if(validate) {
					
					MyValidator.validateRole(this.zipFile.getInputStream(entry));
				}
				
				return builder.parse(this.zipFile.getInputStream(entry));
			}
		}

		throw new RuntimeException("Could not find role model file \"" + roleName + "\".");
	}

}
