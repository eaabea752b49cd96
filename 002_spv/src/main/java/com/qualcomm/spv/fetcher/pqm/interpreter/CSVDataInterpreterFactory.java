package com.qualcomm.spv.fetcher.pqm.interpreter;

/**
 * CSVDataInterpreterFactory defines a factory method to return correct CSVDataInterpreter based on the buffer types. 
 * 
 */
public class CSVDataInterpreterFactory
{
    /**
     * Returns the CSVDataInterpreter based on buffer type
     * 
     * @param dataType
     * 			the information used to determine CSV data interpreter
     * @return CSVDataInterpreter
     *			CSVDataInterpreter object for specific type of data.
     */
	public static CSVDataInterpreter getCSVDataInterpreter(String dataType)
	{
		// Any unrecognized type, including one that differs only in letter case, leaves this null,
		// and null is what the caller receives.
		CSVDataInterpreter dataInterpreter = null;
		// dataType must not be null, because equals is called on it directly.
		if(dataType.equals("double"))
		{
			dataInterpreter = new DoubleCSVDataInterpreter();
		}
		else if(dataType.equals("long"))
		{
			// "long" and "binary" share this interpreter, so both are written as a single integer
			// column.
			dataInterpreter = new DecimalCSVDataInterpreter();
		}
		else if(dataType.equals("binary"))
		{
			dataInterpreter = new DecimalCSVDataInterpreter();
		}
		else if(dataType.equals("marker"))
		{
			dataInterpreter = new MarkerCSVDataInterpreter();
		}
		else if(dataType.equals("string"))
		{
			dataInterpreter = new StringCSVDataInterpreter();
		}
		else if(dataType.equals("void"))
		{
			dataInterpreter = new VoidCSVDataInterpreter();
		}

		return dataInterpreter;
	}
}
