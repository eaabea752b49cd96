/*
 * Holds one data channel: a private clone of its JSON configuration, the fields read from it
 * (type, id, units, name, function, first group, statistics), its position in a list and its data
 * listeners. setConfiguration parses a config into the fields. getConfiguration writes the current
 * function and statistics back into the stored map before returning it, so the values round-trip
 * through the KEY_ constants. Listeners are kept both in a map keyed by reference id and in a list
 * that holds their order, and the two are updated together.
 */
package com.qualcomm.spv.fetcher;

import com.qualcomm.spv.common.json.JsonObjectModel;
import com.qualcomm.spv.common.json.JsonType;
import com.qualcomm.spv.common.json.exceptions.JsonTypeException;
import com.qualcomm.spv.fetcher.capture.ChannelDataListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A data channel with its configuration and data listeners.
 */
public class ChannelEntry implements Comparable<ChannelEntry>
{
	/**
	 * Index of an entry that belongs to no list. ChannelEntryList sets it on removal and assigns
	 * real positions on add.
	 */
	public static final int DETACHED_INDEX = -1;
	public static final String KEY_SELECTED_FUNCTION = "function";
	public static final String KEY_FILENAME = "file";

	public static final String KEY_MIN_VALUE = "minValue";
	public static final String KEY_MAX_VALUE = "maxValue";
	public static final String KEY_MEAN_VALUE = "meanValue";
	public static final String KEY_ENTRY_COUNT = "entryCount";
	
	private String bufferType = "";
	private Map<String, Object> configuration = null;
	private int dataPrecision = 6;
	private long entryCount;
	private double minValue = 0;
	private double maxValue = 0;
	private double meanValue = 0;
	/**
	 * Stays 1 unless setConfiguration reads units equal to "mV", which sets it to 1000.
	 */
	private float divFactor = 1;
	private String function = "raw";
	private String id; 
	private String name = null;
	private String units;

	private int index = DETACHED_INDEX;

	private double lastTimestamp = 0;

	private ArrayList<String> group = new ArrayList<String>();
	
	private Map<Object, ChannelDataListener> listenerReferences = new HashMap<Object, ChannelDataListener>();
	private ArrayList<ChannelDataListener> listeners = new ArrayList<ChannelDataListener>();

	public String toString()
	{
		return getName();
	}

	public void addDataListener(Object referenceId, ChannelDataListener listener)
	{
		if(referenceId == null || listener == null)
		{
			return; //If reference ID or listener is null return without doing anything.
		}
		if(!listenerReferences.containsKey(referenceId))
		{
			// A new reference id appends its listener, so getDataListeners iterates in
			// registration order.
			listenerReferences.put(referenceId, listener);
			listeners.add(listener);
		}
		else
		{
			// The new listener takes the old one's place in the list too.
			listeners.set(listeners.indexOf(listenerReferences.get(referenceId)), listener);
			listenerReferences.put(referenceId, listener);
		}

	}

	public String getBufferType()
	{
		return bufferType;
	}

	public Map<String, Object> getConfiguration()
	{
		if(configuration != null)
		{
			// These puts modify the stored map itself, so the returned map shows any values
			// changed through the setters. The map is null until a non-null config has been set.
			configuration.put(KEY_SELECTED_FUNCTION, function);
			configuration.put(KEY_MIN_VALUE, new Double(minValue));
			configuration.put(KEY_MAX_VALUE, new Double(maxValue));
			configuration.put(KEY_MEAN_VALUE, new Double(meanValue));
			configuration.put(KEY_ENTRY_COUNT, new Long(entryCount));
		}
		return configuration;
	}

	/**
	 * Equality, hash code and ordering all use the display name from getName, so two entries with
	 * the same name are equal even with different ids. Only another entry can be equal.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if(!(obj instanceof ChannelEntry))
			return false;
		if(toString().compareTo(obj.toString()) == 0)
			return true;
		else
			return false;
	}

	@Override
	public int hashCode()
	{
		// toString returns getName, which is null only when both name and id are null.
		return toString() == null ? 0 : toString().hashCode();
	}

	public Iterator<ChannelDataListener> getDataListeners()
	{
		return listeners.iterator();
	}

	public int getDataPrecision()
	{
		return dataPrecision;
	}

	public long getEntryCount()
	{
		return entryCount;
	}

	public String getFunction()
	{
		return function;
	}

	public String getId()
	{
		return id;
	}

	public int getIndex()
	{
		return index;
	}

	public double getLastTimestamp()
	{
		return lastTimestamp;
	}

	public void removeDataListenerByReferenceId(Object referenceId)
	{
		if(referenceId == null)
		{
			return; //If reference ID is null return without doing anything.
		}
		ChannelDataListener listener = listenerReferences.get(referenceId);
		if(listener != null)
		{
			// Both collections are updated, so the map and the list keep the same listeners.
			listenerReferences.remove(referenceId);
			listeners.remove(listener);
		}


	}

	public void setBufferType(String bufferType)
	{
		this.bufferType = bufferType;
	}

	public void setConfiguration(Map<String, Object> config)
	{
		// A null config changes nothing, so the previous configuration and fields remain.
		if(config != null)
		{
			try
			{
				// The clone keeps later edits of the caller's map out of this entry. On a type
				// error the method returns with every field as it was before.
				configuration = JsonObjectModel.objectValue(JsonObjectModel.cloneJson(config));
			} catch(JsonTypeException e)
			{
				return;
			}
			// The type, id and units keys must be present, since toString is called on each value.
			bufferType = configuration.get("type").toString();
			id = configuration.get("id").toString();
			units = configuration.get("units").toString();
			
			// function and name are only overwritten when present, so earlier values survive
			// otherwise.
			if(configuration.get(KEY_SELECTED_FUNCTION) != null)
			{
				function = configuration.get(KEY_SELECTED_FUNCTION).toString();
			}
			if(configuration.get("name") != null)
			{
				name = configuration.get("name").toString();				
			}
			
			// Only the first element of groups is used: if it is an array, every label is added;
			// otherwise its string form is added. Example: [["a", "b"], "c"] yields [a, b].
			group.clear();
			if(configuration.get("groups") != null)
			{
				try
				{
					ArrayList<Object> allGroups = JsonObjectModel.arrayValue(configuration.get("groups"));
					if(!allGroups.isEmpty())
					{
						if(JsonObjectModel.getJsonType(allGroups.get(0)) == JsonType.ARRAY)
						{
							ArrayList<Object> labels = JsonObjectModel.arrayValue(allGroups.get(0));
							for(int i = 0; i < labels.size(); i ++)
							{
								group.add(labels.get(i).toString());
							}
						}
						else
						{
							group.add(allGroups.get(0).toString());
						}
					}
				}catch(JsonTypeException e)
				{
					//Malformed groups are ignored.
				}
			}
			
			// 0 is passed as the fallback for each statistic.
			minValue = JsonObjectModel.doubleValue(configuration.get(KEY_MIN_VALUE), 0);
			maxValue = JsonObjectModel.doubleValue(configuration.get(KEY_MAX_VALUE), 0);
			meanValue = JsonObjectModel.doubleValue(configuration.get(KEY_MEAN_VALUE), 0);
			entryCount = JsonObjectModel.longValue(configuration.get(KEY_ENTRY_COUNT), 0);
			
			if(units.equals("mV"))
				divFactor = 1000;
		}
	}


	public void setDataPrecision(int precision)
	{
		this.dataPrecision = precision;
	}

	public void setEntryCount(long entryCount)
	{
		this.entryCount = entryCount;
	}

	public void setFunction(String function)
	{
		this.function = function;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public void setName(String name)
	{
		this.name = name;

	}

	public String getName()
	{
		// The display name falls back to the id when no name was set.
		return name != null ? name : id;
	}

	public void setLastTimestamp(double timestamp)
	{
		lastTimestamp = timestamp;

	}
	
	@Override
	public int compareTo(ChannelEntry chnl)
	{
		return toString().compareTo(chnl.toString());
	}

	/**
	 * @return Minimum value of raw data.
	 */
	public double getMinValue()
	{
		return minValue;
	}

	
	/**
	 * @param minValue Minimum value of raw data.
	 */
	public void setMinValue(double minValue)
	{
		this.minValue = minValue;
	}

	/**
	 * @return Maximum value of raw data.
	 */
	public double getMaxValue()
	{
		return maxValue;
	}

	public String getUnits()
	{		
		return units;
	}

	public float getDivFactor()
	{
		return divFactor;
	}

	/**
	 * @param maxValue Maximum value of raw data.
	 */
	public void setMaxValue(double maxValue)
	{
		this.maxValue = maxValue;
	}

	/**
	 * @return Mean value of raw data.
	 */
	public double getMeanValue()
	{
		return meanValue;
	}

	/**
	 * @param meanValue Mean value of raw data.
	 */
	public void setMeanValue(double meanValue)
	{
		this.meanValue = meanValue;
	}
	public ArrayList<String> getGroup()
	{
		// The live list is returned, so changes made by callers affect this entry.
		return group;
	}

}
