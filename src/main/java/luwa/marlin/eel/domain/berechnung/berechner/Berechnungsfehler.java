/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package luwa.marlin.eel.domain.berechnung.berechner;

public class Berechnungsfehler extends Exception
{
	public Berechnungsfehler(String message)
	{
		super(message);
	}
}
