package ice.pilots.html4;

/** An attribute: its id (0 for a name the tables don't hold), that name, and its value. */
public class DAttr
{
	final int id;
	final String name;
	Object value;
	DAttr next;

	DAttr(int id, String name, Object value)
	{
		this.id = id;
		this.name = name;
		this.value = value;
	}
}
