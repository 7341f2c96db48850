/*
 * Prints a price and the amount to pay after berechneRabatt takes 10% off values above 10.
 */
package swt.taskmodel.engine;

public class Test {

	public static void main(String[] args) {
		float preis = 19;
		System.out.println("Preis: " + preis);
		
		float zuZahlen = berechneRabatt(preis);
		System.out.println("Zu zahlen: " + zuZahlen + " (von " + preis + ")");
	}

	private static float berechneRabatt(float wert) {
		// Example: 19 becomes 17.1, while 10 stays 10.
		if (wert > 10) {
			wert = wert*0.9f;
			return wert;
		} else {
			return wert;
		}
	}

}
