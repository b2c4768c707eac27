package ice.storm;

import java.awt.print.Printable;

/** A document laid out for printing. */
public interface StormPrinter extends Printable
{
}
