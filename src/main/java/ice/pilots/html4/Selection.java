package ice.pilots.html4;

/** The selected part of a layout's text. */
class Selection
{
	private final CSSLayout layout;
	int start, end;

	Selection(CSSLayout layout)
	{
		this.layout = layout;
	}

	public String toString()
	{
		return layout.text.substring(start, Math.min(end, layout.text.length()));
	}
}
