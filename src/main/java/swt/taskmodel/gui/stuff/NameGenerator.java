package swt.taskmodel.gui.stuff;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Composes random names from the syllables of a syllable file, a resource beside this class. Each
 * line holds one syllable: lines starting with "-" give first syllables, lines starting with "+"
 * last syllables, all other non-empty lines middle syllables.
 */
public class NameGenerator
{
	private List<String> firstSyllables = new ArrayList<String>();
	private List<String> middleSyllables = new ArrayList<String>();
	private List<String> lastSyllables = new ArrayList<String>();
	private Random random = new Random();

	public NameGenerator(String syllableFile) throws IOException
	{
		InputStream stream = NameGenerator.class.getResourceAsStream(syllableFile);
		if (stream == null)
			throw new FileNotFoundException(syllableFile);
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8)))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				line = line.trim();
				if (line.startsWith("-"))
					firstSyllables.add(line.substring(1));
				else if (line.startsWith("+"))
					lastSyllables.add(line.substring(1));
				else if (!line.isEmpty())
					middleSyllables.add(line);
			}
		}
	}

	/**
	 * Returns a capitalized name of a first syllable, syllables - 2 middle syllables and a last
	 * syllable; fewer than two syllables still give a first and a last one.
	 */
	public String compose(int syllables)
	{
		StringBuilder name = new StringBuilder(pick(firstSyllables));
		for (int i = 2; i < syllables; i++)
			name.append(pick(middleSyllables));
		name.append(pick(lastSyllables));
		return name.substring(0, 1).toUpperCase() + name.substring(1);
	}

	private String pick(List<String> syllables)
	{
		return syllables.get(random.nextInt(syllables.size()));
	}
}
