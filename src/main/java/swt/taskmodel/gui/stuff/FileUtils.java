package swt.taskmodel.gui.stuff;

import java.io.File;

public class FileUtils
{
	private static final int MAX_LENGTH = 60;

	/**
	 * Shortens a long path for display by replacing its middle with "...", keeping its beginning
	 * and the file name. Paths up to 60 characters, and file names that long, are returned as
	 * they are.
	 */
	public static String pathShortener(String path)
	{
		int nameStart = path.lastIndexOf(File.separatorChar);
		int keep = MAX_LENGTH - (path.length() - nameStart) - 3;
		if (path.length() <= MAX_LENGTH || keep <= 0)
			return path;
		return path.substring(0, keep) + "..." + path.substring(nameStart);
	}
}
