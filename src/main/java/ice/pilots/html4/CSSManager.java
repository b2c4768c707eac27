package ice.pilots.html4;

/** Keeps the user style sheet of a storm. */
class CSSManager
{
	static DStyleSheet getUserStyle(StormData sdata)
	{
		synchronized (sdata) {
			if (sdata.userStyle == null)
				sdata.userStyle = new DStyleSheet("");
			return sdata.userStyle;
		}
	}
}
