/*
 * Loads the application's icons once, when the class is first used, from classpath resources or,
 * failing that, from files, and exposes them as shared constants. Static fields are filled in the
 * order they appear, each through icon(), and some sizes are also turned into Image objects by
 * convertIconToImage. A static block turns a comma-separated list of picture names into a list of
 * user icons, and randomUser draws one at random. A missing picture is reported on standard output
 * and replaced by an empty icon.
 */
package swt.taskmodel.gui.stuff;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class Icons
{
	// Common icons
	public static final Icon MAIN_16 				= icon("/icons/application/CoTaSE-16x16.png");
	/**
	 * Static initializers run top to bottom, so each Image field must stay below the Icon it
	 * converts; above it, the Icon would still be null and convertIconToImage would fail on
	 * getIconWidth.
	 */
	public static final Image MAIN_16_IMAGE			= convertIconToImage(MAIN_16);
	public static final Icon MAIN_24 				= icon("/icons/application/CoTaSE-24x24.png");
	public static final Image MAIN_24_IMAGE			= convertIconToImage(MAIN_24);
	public static final Icon MAIN_32 				= icon("/icons/application/CoTaSE-32x32.png");
	public static final Image MAIN_32_IMAGE			= convertIconToImage(MAIN_32);
	public static final Icon MAIN_64 				= icon("/icons/application/CoTaSE-64x64.png");
	public static final Image MAIN_64_IMAGE			= convertIconToImage(MAIN_64);
	
	public static final Icon USER					= icon("/icons/fatcow-hosting-icons-3000/16x16/user_female.png");
	public static final Icon TEAM					= icon("/icons/fatcow-hosting-icons-3000/16x16/group.png");
	
	public static final Icon ENGINE_SMALL 			= icon("/icons/Developpers Icons/PNG/Run_16x16.png");
	public static final Image ENGINE_SMALL_IMAGE	= convertIconToImage(ENGINE_SMALL);
	public static final Icon ENGINE_LARGE			= icon("/icons/Developpers Icons/PNG/Run.png");

	public static final Icon CASCADE				= icon("/icons/div/application-cascade-icon.png");
	public static final Icon TILE					= icon("/icons/div/application-tile-icon.png");
	public static final Icon TILE_NORESIZE			= icon("/icons/div/application-tile-noresize-icon.png");

	public static final Icon EXIT					= icon("/icons/fatcow-hosting-icons-3000/16x16/cross.png");

	public static final Icon HELP					= icon("/icons/fatcow-hosting-icons-3000/16x16/help.png");

	public static final Icon DEFAULTS_SMALL			= icon("/icons/fatcow-hosting-icons-3000/16x16/document_info.png");
	public static final Icon DEFAULTS_LARGE			= icon("/icons/fatcow-hosting-icons-3000/32x32/document_info.png");
	
	public static final Icon VALIDATION_LARGE				= icon("/icons/fatcow-hosting-icons-3000/32x32/validation.png");
	public static final Icon VALIDATION_SMALL				= icon("/icons/fatcow-hosting-icons-3000/16x16/validation.png");
	public static final Icon VALIDATION_DOCUMENT_LARGE		= icon("/icons/fatcow-hosting-icons-3000/32x32/validation_document.png");
	public static final Icon VALIDATION_DOCUMENT_SMALL		= icon("/icons/fatcow-hosting-icons-3000/16x16/validation_document.png");
	public static final Icon VALIDATION_VALID_DOCUMENT_LARGE= icon("/icons/fatcow-hosting-icons-3000/32x32/validation_valid_document.png");
	public static final Icon VALIDATION_VALID_DOCUMENT_SMALL= icon("/icons/fatcow-hosting-icons-3000/16x16/validation_valid_document.png");
	
	/**
	 * This path has no leading slash, so the first lookup in icon() is relative to this class's
	 * package; if that fails, icon() retries it as an absolute classpath path.
	 */
	public static final Icon RESET				= icon("icons/div/restart_services.png");
	public static final Icon ACCEPT				= icon("icons/div/accept_button.png");
	
	/**
	 * Config.iconMap maps TaskState values to these icons; START_PROB and START_PROB_STOP have no
	 * entry there.
	 */
	public static final Icon ABORTED 			= icon("/icons/taskstates/aborted.png");
	public static final Icon COMPLETED 			= icon("/icons/taskstates/completed.png");
	public static final Icon DISABLED 			= icon("/icons/taskstates/disabled.png");
	public static final Icon ENABLED 			= icon("/icons/taskstates/enabled.png");
	public static final Icon START_PROB 		= icon("/icons/taskstates/startProblem.png");
	public static final Icon START_PROB_STOP	= icon("/icons/taskstates/startProblemStop.png");
	public static final Icon RUNNING 			= icon("/icons/taskstates/running.png");
	public static final Icon SKIPPED 			= icon("/icons/taskstates/skipped.png");
	public static final Icon SUSPENDED 			= icon("/icons/taskstates/suspended.png");
	
	/**
	 * Returns the Icon for the given resource path
	 * @param path /icons/....
	 */
	private static ImageIcon icon(String path)
	{
		// Class.getResource treats a path starting with a slash as absolute on the classpath and
		// any other path as relative to this class's package, and it returns null when nothing is
		// found.
		URL resource = Icons.class.getResource(path);
		if(resource == null)
			resource = Icons.class.getResource("/" + path);
		if(resource == null)
		{
			// The last resort is the path as a file, relative to the working directory unless it
			// is absolute.
			if(new File(path).exists())
			{
				return new ImageIcon(path);
			}
			else
			{
				System.out.println("Icon not found: " + path);
				// An empty ImageIcon rather than null, so icon() never returns null, though
				// getImage() on this icon returns null.
				return new ImageIcon();
			}
		}
			
		return new ImageIcon(resource);
	}

	/**
	 * Returns an Image for the given Icon
	 * @param icon
	 */
	private static Image convertIconToImage(Icon icon) {
		// Every icon built by icon() is an ImageIcon, so the fields here take this branch;
		// painting into a new ARGB buffer handles other Icon types, which need a positive width
		// and height.
		if(icon instanceof ImageIcon)
			return ((ImageIcon)icon).getImage();
		// Create Image from scratch
		int width = icon.getIconWidth();
		int height = icon.getIconHeight();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = (Graphics2D) image.getGraphics();
		icon.paintIcon(null, g2, 0, 0);
		return image;
	}

	// List of user pics
	public static final String userpics = "user," +
			"user_ballplayer," +
			"user_ballplayer_black," +
			"user_banker," +
			"user_beach_lifeguard," +
			"user_beach_lifeguard_female," +
			"user_bender," +
			"user_blondy," +
			"user_boxer," +
			"user_buddhist," +
			"user_cook," +
			"user_cook_black," +
			"user_cook_female," +
			"user_cook_female_black," +
			"user_cowboy," +
			"user_cowboy_female," +
			"user_darth_vader," +
			"user_death," +
			"user_detective," +
			"user_detective_gray," +
			"user_emo," +
			"user_eskimo," +
			"user_eskimo_female," +
			"user_female," +
			"user_firefighter," +
			"user_firefighter_black," +
			"user_freddy," +
			"user_geisha," +
			"user_gray," +
			"user_green," +
			"user_hendrix," +
			"user_indian," +
			"user_indian_female," +
			"user_jew," +
			"user_judge," +
			"user_judge_black," +
			"user_leprechaun," +
			"user_medical," +
			"user_medical_black," +
			"user_mexican," +
			"user_muslim," +
			"user_nude," +
			"user_nude_black," +
			"user_oldman," +
			"user_oldman_black," +
			"user_oldwoman," +
			"user_oldwoman_black," +
			"user_orange," +
			"user_pilot," +
			"user_pirate," +
			"user_priest," +
			"user_priest_black," +
			"user_racer," +
			"user_rambo," +
			"user_red," +
			"user_redskin," +
			"user_robocop," +
			"user_sailor," +
			"user_sailor_black," +
			"user_samurai," +
			"user_silhouette," +
			"user_stewardess," +
			"user_stewardess_black," +
			"user_student," +
			"user_student_black," +
			"user_student_female," +
			"user_student_female_black," +
			"user_suit," +
			"user_superman," +
			"user_swimmer," +
			"user_swimmer_female," +
			"user_vietnamese," +
			"user_vietnamese_female," +
			"user_viking," +
			"user_viking_female," +
			"user_waiter," +
			"user_waiter_female," +
			"user_waiter_female_black," +
			"user_zorro";
	
	/**
	 * Filled once by the static block below and only read by randomUser.
	 */
	private static final List<Icon> USERS = new ArrayList<Icon>();
	static
	{
		// Each name maps to a classpath picture, e.g. user_zorro becomes
		// /icons/users/user_zorro.png; since icon() never returns null, every name adds one entry,
		// with an empty icon taking the place of a missing picture.
		List<String> userpiclist = Arrays.asList(userpics.split(","));
		for(String res : userpiclist)
		{
			Icon icon = icon("/icons/users/" + res + ".png"); 		   
			if(icon != null) 
				USERS.add(icon);
		}
	}

	// Random generator for user icons
	private static Random randomGenerator = new Random();

	/**
	 * Returns a random user image.
	 */
	public static Icon randomUser()
	{
		// nextInt(size) gives an index from 0 to size minus 1, each equally likely; the list is
		// filled only in the static block above, so it is never empty here.
		int index = randomGenerator.nextInt(USERS.size());
		return USERS .get(index);
	}

}
