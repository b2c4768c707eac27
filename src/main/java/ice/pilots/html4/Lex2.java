package ice.pilots.html4;

import java.io.IOException;
import java.io.InputStream;

class Lex2
{
	Lex2(DOMBuilder builder)
	{
	}

	void setInputStream(InputStream in, String encoding)
	{
	}

	void parse() throws IOException
	{
	}

	void appendGeneratedContent(String text)
	{
	}

	void parse(boolean initial, boolean finish) throws IOException
	{
	}

	String getEncoding()
	{
		return null;
	}
}
