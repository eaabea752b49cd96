package com.qualcomm.spv.fetcher.capture;

import com.qualcomm.spv.common.csv.CSVWriter;
import com.qualcomm.spv.common.json.JsonObjectModel;
import com.qualcomm.spv.common.json.exceptions.JsonTypeException;
import com.qualcomm.spv.fetcher.RunInfo;
import com.qualcomm.spv.fetcher.RunInfoList;
import com.qualcomm.spv.fetcher.exceptions.FetcherException;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class queries each server in a run information list for the channels
 * it has available and logs them in a comma-separated text file. The logged
 * data points include the id, server, name, units, description and group
 * information.
 */
public class ChannelListWriter
{

    /**
     * Write the channel list of every server in the given run information list to the provided file.
     * @param file Filename to write the complete data list to. 
     * @param runInfoList Server and query and capture settings. 
     * @param salt Salt passed to each client.
     * @return Always returns true.
     * @throws IOException
     */
    public static boolean writeFile(String file, RunInfoList runInfoList, String salt) throws IOException
    {
        // The control is used only to query channel lists from each server; no capture is started.
        ChannelControl control = new ChannelControl(runInfoList, salt);

        boolean ok = true;

        FileWriter fileWriter = new FileWriter(file);

        // Write header
        CSVWriter csvWriter = new CSVWriter(new BufferedWriter(fileWriter));

        csvWriter.writeField("id");
        csvWriter.writeField("server");
        csvWriter.writeField("name");
        csvWriter.writeField("units");
        csvWriter.writeField("description");
        csvWriter.writeField("group");
        // "..." marks that the group columns vary per row, because one row may carry several
        // trailing group fields.
        csvWriter.writeField("...");

        csvWriter.writeNewLine();

        for (int riIndex = 0; riIndex < runInfoList.size(); riIndex++)
        {
            RunInfo runInfo = runInfoList.get(riIndex);

            // A failing server is logged and skipped. Rows already written for it stay in the
            // file, and the remaining servers are still queried.
            try
            {
                ArrayList<Object> channelList = control.getChannelListFromServer(riIndex);

                for (int chIndex = 0; chIndex < channelList.size(); chIndex++)
                {
                    Map<String, Object> channelInfo = JsonObjectModel.objectValue(channelList.get(chIndex));

                    csvWriter.writeField(JsonObjectModel.stringValue(channelInfo.get("id")));
                    csvWriter.writeField(runInfo.getLocation());
                    csvWriter.writeField(JsonObjectModel.stringValue(channelInfo.get("name")));
                    csvWriter.writeField(JsonObjectModel.stringValue(channelInfo.get("units")));
                    // Only the description falls back to an empty string when missing; the other
                    // fields get no default.
                    csvWriter.writeField(JsonObjectModel.stringValue(channelInfo.get("description"), ""));

                    // Only the first element of "groups" is used. When "groups" is missing or
                    // empty, the row gets "Uncategorized".
                    Object groupObj = "Uncategorized";

                    if (channelInfo.containsKey("groups"))
                    {
                        ArrayList<Object> groups = JsonObjectModel.arrayValue(channelInfo.get("groups"));

                        if (groups.size() > 0)
                        {
                            groupObj = groups.get(0);
                        }
                    }

                    // If the first group is itself an array, each element becomes its own column,
                    // so ["a","b"] adds two trailing fields.
                    if (groupObj instanceof ArrayList)
                    {
                        ArrayList<Object> groupList = JsonObjectModel.arrayValue(groupObj);

                        for (int i = 0; i < groupList.size(); i++)
                        {
                            csvWriter.writeField(groupList.get(i).toString());
                        }
                    }
                    else
                    {
                        csvWriter.writeField(groupObj.toString());
                    }

                    csvWriter.writeNewLine();
                }
            }
            catch (FetcherException e)
            {
                logger.warn("Error getting channel list from '" + runInfo.getLocation() + "'.", e);
            }
            catch (JsonTypeException e)
            {
            	logger.warn("Error getting channel list from '" + runInfo.getLocation() + "'.", e);
            	// Ends the row that the failing channel left half written.
            	csvWriter.writeNewLine();
            }
        }

        csvWriter.close();
        // ok is never changed, so the result is always true. Write failures surface as IOException
        // instead.
        return ok;
    }

    private static Logger logger = LoggerFactory.getLogger(ChannelListWriter.class);
}
