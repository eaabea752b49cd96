package com.qualcomm.spv.fetcher.gui;

/**
 * Define a data process filter with a displayable label and an
 * associated key to display a configuration card when the filter
 * is selected.
 * 
 * @see com.qualcomm.spv.fetcher.gui.ProcessDataConfigCard
 *
 */
public class ProcessDataFilter {
	private String label;
	private String configCardKey;
	
	/**
	 * configCardKey must be one of the MainFrame card keys. The label is displayed in the combo
	 * box and matched by equals.
	 */
	public ProcessDataFilter(String label, String configCardKey) {
		this.label = label;
		this.configCardKey = configCardKey;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @return the configCardKey
	 */
	public String getConfigCardKey() {
		return configCardKey;
	}

}
