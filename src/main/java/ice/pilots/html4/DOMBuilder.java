package ice.pilots.html4;

class DOMBuilder
{
	DOMBuilder(DDocument doc, ThePilot pilot)
	{
	}
}
