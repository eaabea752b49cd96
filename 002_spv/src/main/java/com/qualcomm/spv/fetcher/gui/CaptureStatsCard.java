/*
 * Fills a table for the statistics dialog with one row per channel entry of every RunInfo in
 * MainFrame's list. Each row holds the entry's name, count, rate, min, mean, max, function and the
 * run's location. start() clears and rebuilds the rows each time it is called; the owner attaches
 * the OK action through addOkActionListener.
 */
package com.qualcomm.spv.fetcher.gui;

import com.qualcomm.spv.common.json.formatters.DoubleFormatter;
import com.qualcomm.spv.fetcher.ChannelEntry;
import com.qualcomm.spv.fetcher.Messages;
import com.qualcomm.spv.fetcher.RunInfo;
import com.qualcomm.spv.fetcher.RunInfoList;

import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class CaptureStatsCard extends BaseCardWithNavigation
{
	private static final int DOUBLE_PRECISION = 6;
	private static final long serialVersionUID = 7652822333521853481L;
	private JButton btnOK;
	private JScrollPane scrollPane;
	private JTable table;
	private DefaultTableModel tableModel;

	/**
	 * Must equal the eight addColumn calls and the length of the row array filled in start().
	 */
	private static final int COLUMN_COUNT = 8;

	/**
	 * Create the panel.
	 */
	public CaptureStatsCard()
	{
		setupPanel();
	}
	
	private void setupPanel()
	{
		setSize(600, 500);
		final int PADDING = 12;
		SpringLayout springLayout = new SpringLayout();
		contentPanel.setLayout(springLayout);
		
		scrollPane = new JScrollPane();
		springLayout.putConstraint(SpringLayout.NORTH, scrollPane, PADDING, SpringLayout.NORTH, contentPanel);
		springLayout.putConstraint(SpringLayout.WEST, scrollPane, PADDING, SpringLayout.WEST, contentPanel);
		springLayout.putConstraint(SpringLayout.SOUTH, scrollPane, -PADDING, SpringLayout.SOUTH, contentPanel);
		springLayout.putConstraint(SpringLayout.EAST, scrollPane, -PADDING, SpringLayout.EAST, contentPanel);
		scrollPane.setBorder(Theme.BORDER_WINDOW);
		contentPanel.add(scrollPane);
		
		tableModel =  new DefaultTableModel();
		tableModel.addColumn(Messages.CHANNEL_NAME);
		tableModel.addColumn(Messages.SAMPLE_COUNT);
		tableModel.addColumn(Messages.SPS);
		tableModel.addColumn(Messages.MIN);
		tableModel.addColumn(Messages.MEAN);
		tableModel.addColumn(Messages.MAX);
		tableModel.addColumn(Messages.FUNCTION);
		tableModel.addColumn(Messages.SOURCE);
		
		table = new JTable(0, COLUMN_COUNT);
		table.setModel(tableModel);
		
		DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer();
		rightRenderer.setHorizontalAlignment( SwingConstants.RIGHT );
		// Right-aligns columns 1 to 5: the count, rate, min, mean and max. Name, function and
		// source keep default alignment.
		for (int i = 1; i < 6; ++i)
		{
			table.getColumnModel().getColumn(i).setCellRenderer(rightRenderer);
		}
		
		scrollPane.setViewportView(table);

		btnOK = new JButton(Messages.OK);
		navPanel.add(btnOK);
	}
	
	void start()
	{
		Locale locale = Locale.getDefault();
		RunInfoList runInfoList = MainFrame.Instance().getRunInfoList();
		tableModel.setRowCount(0);
		// One array is reused for every row; DefaultTableModel.addRow copies it into a new row, so
		// rows do not share values.
		Object[] rowData = new Object[COLUMN_COUNT];
		for (int riIdx = 0; riIdx < runInfoList.size(); ++riIdx)
		{
			RunInfo runInfo = runInfoList.get(riIdx);
			Iterator<ChannelEntry> entryIter = runInfo.getEntryList().iterator();
			while (entryIter.hasNext()) {
				ChannelEntry entry = entryIter.next();
				
				rowData[0] = entry.getName();
				rowData[1] = String.format(locale, "%,d", entry.getEntryCount()); //$NON-NLS-1$
				// The rate is the entry count divided by the run duration, rounded; for example,
				// 5,000 entries over 2.5 gives 2,000. A duration of zero or less shows 0 instead
				// of dividing.
				rowData[2] = String.format(locale, "%,d", runInfo.getDuration() > 0 ? Math.round(entry.getEntryCount() / runInfo.getDuration()) : 0L); //$NON-NLS-1$
				// Min, mean and max are rendered with six digits of precision by the shared
				// formatter.
				rowData[3] = doubleFormatter.convertToString(entry.getMinValue(), DOUBLE_PRECISION);
				rowData[4] = doubleFormatter.convertToString(entry.getMeanValue(), DOUBLE_PRECISION);
				rowData[5] = doubleFormatter.convertToString(entry.getMaxValue(), DOUBLE_PRECISION);
				rowData[6] = entry.getFunction();	
				rowData[7] = runInfo.getLocation();
				tableModel.addRow(rowData);
			}			
		}
	}
	
	public void addOkActionListener(ActionListener al)
	{
		btnOK.addActionListener(al);
	}
	
	private DoubleFormatter doubleFormatter = new DoubleFormatter();
}
