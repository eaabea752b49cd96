package com.qualcomm.spv.fetcher;

import com.qualcomm.spv.common.json.JsonObjectModel;
import com.qualcomm.spv.common.json.exceptions.JsonTypeException;
import com.qualcomm.spv.fetcher.exceptions.FetcherException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * A list of ChannelEntry for easy management.
 */
public class ChannelEntryList implements Iterable<ChannelEntry>
{
	private ArrayList<ChannelEntry> entries = new ArrayList<ChannelEntry>();

	public static final String KEY_SELECTED_FUNCTION = "function";

	/**
	 * Adds an entry to the list.
	 * @param entry The entry to add.
	 */
	public void add(ChannelEntry entry)
	{
		// Identity rather than equals, since ChannelEntry equality is by name and two distinct
		// entries may share one.
		for(int i = 0; i < entries.size(); i ++)
		{
			if(entries.get(i) == entry)
				return; //Already added.
		}
		// Keeps each entry's index equal to its position in the list.
		entry.setIndex(entries.size());
		entries.add(entry);
	}

	/**
	 * Reset the channel list.
	 */
	public void clear()
	{
		entries.clear();
	}

	/**
	 * Get the entry at index.
	 * @param index The index of the entry.
	 * @return The entry.
	 */
	public ChannelEntry get(int index)
	{
		return entries.get(index);
	}

	/**
	 * Get an iterator that iterates this list.
	 * @return The iterator that iterates this list.
	 */
	public Iterator<ChannelEntry> iterator()
	{
		return entries.iterator();
	}

	/**
	 * Remove a channel entry from the list.
	 * @param entry The entry to remove.
	 */
	public void remove(ChannelEntry entry)
	{
		// Identity rather than equals, as in add, so another entry with the same name stays.
		int index = -1;
		for(int i = 0; i < entries.size() && index < 0; i ++)
		{
			if(entries.get(i) == entry)
				index = i;
		}
		if(index >= 0)
		{
			entries.remove(index);
			entry.setIndex(ChannelEntry.DETACHED_INDEX);

			// Renumber the entries that shifted down; removing index 1 of 4 turns indices 2 and 3
			// into 1 and 2.
			for(int i = index; i < entries.size(); i++)
			{
				entries.get(i).setIndex(i);
			}
		}
	}

	/**
	 * Get size of the list.
	 * @return The size of the list.
	 */
	public int size()
	{
		return entries.size();
	}
	
	/**
	 * The one stop shop for setting data configs on the ChannelEntries that are selected/stored in this list.
	 * @param channelList list of channel configuration objects
	 * @throws FetcherException if a channel entry has no matching channel, or the channel list has a type error.
	 */
	public void setConfigurationOnChannelEntries(ArrayList<Object> channelList) throws FetcherException
	{
		Map<String, Object> channelInfo = null;
		ChannelEntry entry = null;

		int updateCount = 0;

		try
		{

			for(int j = 0; j < entries.size(); j ++) //first loop, search to clear the configuration associated with the loaded channel entries
			{
				entry = entries.get(j);
				entry.setConfiguration(null);
			}
			// Stops once every entry has matched; one channel matching two entries counts twice,
			// and an entry matched by two channels counts once.
			for(int i = 0; i < channelList.size() && updateCount != entries.size(); i ++) //Get the channel list.
			{
				channelInfo = JsonObjectModel.objectValue(channelList.get(i));
				String id = JsonObjectModel.stringValue(channelInfo.get("id"));

				for(int j = 0; j < entries.size(); j ++) //loop through the channel entries
				{
					entry = entries.get(j);
					if(id.equals(entry.getId())) //Add the channel to the run if it exists.
					{
						if(entry.getConfiguration() == null)
							updateCount++;
						entry.setConfiguration(channelInfo);
					}
				}
			}
			// Entries whose getConfiguration() is still null are the ones named in the message.
			if(updateCount < entries.size()) //If not all devices are found throw an exception
			{
				StringBuffer sbuf = new StringBuffer();
				for(int j = 0; j < entries.size(); j ++) //loop through the channel entries
				{
					entry = entries.get(j);		
					if(entry.getConfiguration() == null)
					{
						if (sbuf.length() > 0)
						{
							sbuf.append(", ");
						}
						sbuf.append(entry.getId());
					}
				}
				sbuf.insert(0, "Missing channels: ");
				throw new FetcherException(sbuf.toString());
			}
		}catch(JsonTypeException e)
		{
			// JSON type errors from any channel are rethrown as FetcherException.
			throw new FetcherException("Type error in channel list: " + e.getMessage());

		}
	}
	
	/**
	 * Overloads the method of the same name exactly, but searches for channel-to-ChannelEntry matches by channel name instead of id.
	 * @param channelList list of channel configuration objects
	 * @throws FetcherException if a channel entry has no matching channel, or the channel list has a type error.
	 */
	public void setConfigurationOnChannelEntriesByName(ArrayList<Object> channelList) throws FetcherException
	{
		Map<String, Object> channelInfo = null;
		ChannelEntry entry = null;

		int updateCount = 0;

		try
		{

			for(int j = 0; j < entries.size(); j ++) //first loop, search to clear the configuration associated with the loaded channel entries
			{
				entry = entries.get(j);
				entry.setConfiguration(null);
			}
			// Same as the id variant but matching on getName(), which falls back to the id.
			for(int i = 0; i < channelList.size() && updateCount != entries.size(); i ++) //Get the channel list.
			{
				channelInfo = JsonObjectModel.objectValue(channelList.get(i));
				String name = JsonObjectModel.stringValue(channelInfo.get("name"));

				for(int j = 0; j < entries.size(); j ++) //loop through the channel entries
				{
					entry = entries.get(j);
					if(name.equals(entry.getName())) //Add the channel to the run if it exists.
					{
						if(entry.getConfiguration() == null)
							updateCount++;
						entry.setConfiguration(channelInfo);
					}
				}
			}
			if(updateCount < entries.size()) //If not all devices are found throw an exception
			{
				StringBuffer sbuf = new StringBuffer();
				for(int j = 0; j < entries.size(); j ++) //loop through the channel entries
				{
					entry = entries.get(j);		
					if(entry.getConfiguration() == null)
					{
						if (sbuf.length() > 0)
						{
							sbuf.append(", ");
						}
						sbuf.append(entry.getName());
					}
				}
				sbuf.insert(0, "Missing channels: ");
				throw new FetcherException(sbuf.toString());
			}
		}
		catch(JsonTypeException e)
		{
			throw new FetcherException("Type error in channel list: " + e.getMessage());

		}
	}

	/**
	 * Determines if a given channel entry is part of this channel entry list.
	 * @param channelEntry The channel entry to be searched for.
	 * @return true if the channel entry belongs to the channel entry list; false otherwise.
	 */
	public boolean contains(ChannelEntry channelEntry) {
		// Membership uses ChannelEntry.equals, that is, the display name.
		return entries.contains(channelEntry);
	}

	
}
