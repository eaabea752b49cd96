/*
 * Runs a background workspace text search for the given string, using the preferred query
 * provider; any exception, including one from creating the query, is only logged.
 */
package com.qualcomm.spv2ex.ui.exec;

import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.search.ui.text.TextSearchQueryProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextSearchRunnable  implements Runnable
{
	public TextSearchRunnable(String text)
	{
		logger.trace("Constructor");

		this.text = text;
	}

	@Override
	public void run()
	{

		logger.trace("run()");

		try
		{
			NewSearchUI.runQueryInBackground(TextSearchQueryProvider.getPreferred().createQuery(text));
		}
		catch (Exception e)
		{
			logger.error("Error searching for [" + text + "]", e);
		}
	}

	
	private String text;
	private Logger logger = LoggerFactory.getLogger(TextSearchRunnable.class);
}
