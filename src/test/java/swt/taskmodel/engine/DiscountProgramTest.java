/*
 * Sends System.out into a buffer while the program's main runs and restores it in finally, even on
 * failure. The text is then compared after CRLF line ends are normalised.
 */
package swt.taskmodel.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * The small program swt.taskmodel.engine.Test prints the price and the discounted price.
 */
public class DiscountProgramTest {

	@Test
	public void printsPriceAndDiscountedPrice() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			swt.taskmodel.engine.Test.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// 17.1 is 19.0 less ten percent.
		assertEquals("Preis: 19.0\nZu zahlen: 17.1 (von 19.0)\n", buffer.toString().replace("\r\n", "\n"));
	}
}
