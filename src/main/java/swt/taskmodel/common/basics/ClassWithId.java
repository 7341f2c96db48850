package swt.taskmodel.common.basics;

/**
 * Provides a running ID field for subclasses.
 */
public abstract class ClassWithId {

	/** An counter for counting created model elements. */
	private static int counter = 1; 

	/** A running ID for model elements */
	protected int id;

	/**
	 * Initializes the object id using the counter, which is then increased.
	 */
	protected ClassWithId() {
		// The counter is static and shared by every subclass, so ids are unique across all model
		// element types until reset() is called.
		id = counter++;
	}
	
	/**
	 * Returns the element's id.
	 * @return The element's running ID.
	 */
	public int getId() {
		return id;
	}
	
	/**
	 * Resets the id counter.
	 */
	public static void reset(){
		// Objects created after a reset get ids that existing objects may already hold.
		counter = 1;
	}
}
