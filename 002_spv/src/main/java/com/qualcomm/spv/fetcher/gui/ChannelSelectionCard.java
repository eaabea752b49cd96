/*
 * Swing wizard card for choosing which server channels a run should capture, and which data
 * functions each channel uses. start fetches every run location's channel configurations through
 * ChannelControl and builds the left tree, grouped by location and by each channel's group path.
 * It then marks the channels already named in the run configuration as chosen and builds the right
 * tree from them. The add, remove and clear buttons change selectedChannels and rebuild the right
 * tree, and the function list edits the functions of the channels selected there. updateRunInfo
 * writes the choice back into the RunInfoList, so start must have run before it.
 */
package com.qualcomm.spv.fetcher.gui;

import com.qualcomm.spv.common.json.JsonObjectModel;
import com.qualcomm.spv.common.json.exceptions.JsonTypeException;
import com.qualcomm.spv.fetcher.ChannelEntry;
import com.qualcomm.spv.fetcher.ChannelEntryList;
import com.qualcomm.spv.fetcher.FetcherConfig;
import com.qualcomm.spv.fetcher.Messages;
import com.qualcomm.spv.fetcher.RunInfo;
import com.qualcomm.spv.fetcher.RunInfoList;
import com.qualcomm.spv.fetcher.capture.ChannelControl;
import com.qualcomm.spv.fetcher.exceptions.FetcherException;
import com.qualcomm.spv.fetcher.exceptions.UnknownServerAddressException;
import com.qualcomm.spv.fetcher.gui.lib.JTreeUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the fetched channels and the user's choice between calls, so start, the button handlers
 * and updateRunInfo all work on the same lists.
 */
public class ChannelSelectionCard extends BaseCardWithNavigation {
	private static final long serialVersionUID = -3395278453023787470L;
	private JTree treeChannels;
	private JTree treeSelectedChannels;
	private JTextArea textAreaDescription;
	private JList listFunctions;
	/**
	 * Backs listFunctions; updateFunctionList refills it from currentFunctions in the same order,
	 * so list row i always names currentFunctions.get(i).
	 */
	private DefaultListModel modelFunctions = new DefaultListModel();
	private JButton btnApply;
	private JButton btnCancel;
	private JButton btnRemove;
	private JButton btnAdd;
	private JButton btnClear;
	/**
	 * Every channel fetched by the last start, across all locations; start clears it and refills
	 * it from the servers.
	 */
	private ArrayList<ChannelEntryWrapper> allChannelEntries = new ArrayList<ChannelEntryWrapper>();
	/**
	 * The chosen channels, held as the same wrapper objects that are in allChannelEntries.
	 * ChannelEntryWrapper does not override equals, so indexOf and remove on this list match by
	 * identity.
	 */
	private ArrayList<ChannelEntryWrapper> selectedChannels = new ArrayList<ChannelEntryWrapper>();
	/**
	 * Functions shared by all channels currently selected in the right tree; updateFunctionList
	 * sorts it in place before showing it.
	 */
	private ArrayList<String> currentFunctions = new  ArrayList<String>();
	// True while updateFunctionList selects the shown channel's functions, so
	// handleFunctionListSelection does not write that selection back.
	private boolean showingFunctions = false;
	private Logger logger = LoggerFactory.getLogger(ChannelSelectionCard.class);
	
	/**
	 * Ties a fetched ChannelEntry to the location it came from and to its own editable list of
	 * chosen functions; toString gives the label shown in both trees.
	 */
	private class ChannelEntryWrapper {
		
		ChannelEntry entry;
		String location;
		
		ChannelEntryWrapper(String location, ChannelEntry entry) {
			this.entry = entry;
			this.location = location;
		}
		
		public String toString() {
			return entry.getName();
		}
		
		/**
		 * Chosen functions for this channel; updateRunInfo writes one ChannelEntry per item, so an
		 * empty list writes nothing for the channel.
		 */
		ArrayList<String> functions = new ArrayList<String>();
		
	}
	
	/**
	 * Builds the widgets only; both trees stay empty until start is called.
	 */
	public ChannelSelectionCard() {
		setupPanel();
	}
	
	/**
	 * Lays out two 220-pixel trees on the left and right, with the description under the left
	 * tree, the function list under the right tree and the add, remove and clear buttons in the
	 * gap between them.
	 */
	private void setupPanel() {
		setSize(640,500);
		final int PADDING = 12;
		final int TREE_HEIGHT = 270;
		final int TREE_WIDTH = 220;

		final SpringLayout springLayout = new SpringLayout();
		contentPanel.setLayout(springLayout);

		final JLabel lblChannels = new JLabel(Messages.CHANNELS);
		springLayout.putConstraint(SpringLayout.NORTH, lblChannels, PADDING, SpringLayout.NORTH, contentPanel);
		springLayout.putConstraint(SpringLayout.WEST, lblChannels, PADDING, SpringLayout.WEST, contentPanel);
		contentPanel.add(lblChannels);

		treeChannels = new JTree();
		treeChannels.setRootVisible(true);
		treeChannels.getSelectionModel().setSelectionMode(
				TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		JScrollPane treeChannelsScrollPane = new JScrollPane(treeChannels);
		treeChannelsScrollPane.setBorder(Theme.BORDER_WINDOW);
		springLayout.putConstraint(SpringLayout.NORTH, treeChannelsScrollPane, PADDING, SpringLayout.SOUTH, lblChannels);
		springLayout.putConstraint(SpringLayout.WEST, treeChannelsScrollPane, PADDING, SpringLayout.WEST, contentPanel);
		// The south edge sits 282 pixels below the label and the north edge 12 below it, so the
		// tree is 270 pixels tall.
		springLayout.putConstraint(SpringLayout.SOUTH, treeChannelsScrollPane, TREE_HEIGHT+PADDING, SpringLayout.SOUTH, lblChannels);
		// The east edge is 232 pixels from the panel's west edge and the west edge is 12 from it,
		// which makes the tree 220 pixels wide.
		springLayout.putConstraint(SpringLayout.EAST, treeChannelsScrollPane, TREE_WIDTH+PADDING, SpringLayout.WEST, contentPanel);
		contentPanel.add(treeChannelsScrollPane);
		
		treeChannels.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) { handleTreeSelection(e); } });
		
		final JLabel lblDescription = new JLabel(Messages.DESCRIPTION);
		springLayout.putConstraint(SpringLayout.NORTH, lblDescription, PADDING, SpringLayout.SOUTH, treeChannelsScrollPane);
		springLayout.putConstraint(SpringLayout.WEST, lblDescription, 0, SpringLayout.WEST, treeChannelsScrollPane);
		contentPanel.add(lblDescription);
		
		textAreaDescription = new JTextArea();
		textAreaDescription.setLineWrap(true);
		textAreaDescription.setEnabled(false);
		JScrollPane textAreaDescriptionScrollPane = new JScrollPane(textAreaDescription);
		textAreaDescriptionScrollPane.setBorder(Theme.BORDER_WINDOW);
		
		springLayout.putConstraint(SpringLayout.NORTH, textAreaDescriptionScrollPane, PADDING, SpringLayout.SOUTH, lblDescription);
		springLayout.putConstraint(SpringLayout.WEST, textAreaDescriptionScrollPane, 0, SpringLayout.WEST, treeChannelsScrollPane);
		springLayout.putConstraint(SpringLayout.SOUTH, textAreaDescriptionScrollPane, -1*PADDING, SpringLayout.SOUTH, contentPanel);
		springLayout.putConstraint(SpringLayout.EAST, textAreaDescriptionScrollPane, 0, SpringLayout.EAST, treeChannelsScrollPane);
		contentPanel.add(textAreaDescriptionScrollPane);
		
		final JLabel lblSelectedChannels = new JLabel(Messages.SELECTED_CHANNELS);
		springLayout.putConstraint(SpringLayout.NORTH, lblSelectedChannels, 0, SpringLayout.NORTH, lblChannels);
		// Starting 232 pixels in from the panel's east edge, with the tree's east edge 12 pixels
		// in, mirrors the left column's 220-pixel width.
		springLayout.putConstraint(SpringLayout.WEST, lblSelectedChannels, -1 * (TREE_WIDTH+PADDING), SpringLayout.EAST, contentPanel);
		contentPanel.add(lblSelectedChannels);

		treeSelectedChannels = new JTree();
		treeSelectedChannels.setRootVisible(false);
		treeSelectedChannels.getSelectionModel().setSelectionMode(
				TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		JScrollPane treeSelectedChannelsScrollPane = new JScrollPane(treeSelectedChannels);
		treeSelectedChannelsScrollPane.setBorder(Theme.BORDER_WINDOW);
		springLayout.putConstraint(SpringLayout.NORTH, treeSelectedChannelsScrollPane, 0, SpringLayout.NORTH, treeChannelsScrollPane);
		springLayout.putConstraint(SpringLayout.WEST, treeSelectedChannelsScrollPane, 0, SpringLayout.WEST, lblSelectedChannels);
		springLayout.putConstraint(SpringLayout.SOUTH, treeSelectedChannelsScrollPane, 0, SpringLayout.SOUTH, treeChannelsScrollPane);
		springLayout.putConstraint(SpringLayout.EAST, treeSelectedChannelsScrollPane, -1*PADDING, SpringLayout.EAST, contentPanel);
		contentPanel.add(treeSelectedChannelsScrollPane);
		
		treeSelectedChannels.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) { handleChannelListSelection(e); } });
		
		final JLabel lblFunctions = new JLabel(Messages.DATA_FUNCTION);
		springLayout.putConstraint(SpringLayout.NORTH, lblFunctions, PADDING, SpringLayout.SOUTH, treeSelectedChannelsScrollPane);
		springLayout.putConstraint(SpringLayout.WEST, lblFunctions, 0, SpringLayout.WEST, treeSelectedChannelsScrollPane);
		contentPanel.add(lblFunctions);
		
		listFunctions = new JList();
		listFunctions.setModel(modelFunctions);
		listFunctions.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JScrollPane listFunctionsScrollPane = new JScrollPane(listFunctions);
		listFunctionsScrollPane.setBorder(Theme.BORDER_WINDOW);
		springLayout.putConstraint(SpringLayout.NORTH, listFunctionsScrollPane, PADDING, SpringLayout.SOUTH, lblFunctions);
		springLayout.putConstraint(SpringLayout.WEST, listFunctionsScrollPane, 0, SpringLayout.WEST, treeSelectedChannelsScrollPane);
		// Bottom-aligned with the description area, so both lower boxes end 12 pixels above the
		// panel's bottom.
		springLayout.putConstraint(SpringLayout.SOUTH, listFunctionsScrollPane, 0, SpringLayout.SOUTH, textAreaDescriptionScrollPane);
		springLayout.putConstraint(SpringLayout.EAST, listFunctionsScrollPane, 0, SpringLayout.EAST, treeSelectedChannelsScrollPane);
		contentPanel.add(listFunctionsScrollPane);
		
		listFunctions.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) { handleFunctionListSelection(e); } });
		
		btnAdd = new JButton(">>");
		// Under SpringLayout the button's width comes from the WEST and EAST constraints below,
		// which leave 24 pixels to each tree.
		btnAdd.setSize(100, btnAdd.getSize().height);
		springLayout.putConstraint(SpringLayout.NORTH, btnAdd, 80, SpringLayout.NORTH, treeChannelsScrollPane);
		springLayout.putConstraint(SpringLayout.WEST, btnAdd, 24, SpringLayout.EAST, treeChannelsScrollPane);
		springLayout.putConstraint(SpringLayout.EAST, btnAdd, -24, SpringLayout.WEST, treeSelectedChannelsScrollPane);
		contentPanel.add(btnAdd);
		
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { handleAddChannels(); } });
		
		btnRemove = new JButton("<<");
		springLayout.putConstraint(SpringLayout.NORTH, btnRemove, PADDING, SpringLayout.SOUTH, btnAdd);
		// Remove and clear take add's west and east edges, so all three buttons share one width.
		springLayout.putConstraint(SpringLayout.WEST, btnRemove, 0, SpringLayout.WEST, btnAdd);
		springLayout.putConstraint(SpringLayout.EAST, btnRemove, 0, SpringLayout.EAST, btnAdd);
		contentPanel.add(btnRemove);

		btnRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { handleRemoveChannels(); } });
		
		btnClear = new JButton(Messages.CLEAR);
		springLayout.putConstraint(SpringLayout.NORTH, btnClear, PADDING, SpringLayout.SOUTH, btnRemove);
		springLayout.putConstraint(SpringLayout.WEST, btnClear, 0, SpringLayout.WEST, btnAdd);
		springLayout.putConstraint(SpringLayout.EAST, btnClear, 0, SpringLayout.EAST, btnAdd);
		contentPanel.add(btnClear);
		
		btnClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { handleClearChannels(); } });
		
		// Cancel and Apply get no handler here; callers attach them through
		// addCancelActionListener and addApplyActionListener.
		btnCancel = new JButton(Messages.CANCEL);
		navPanel.add(btnCancel);
		
		btnApply = new JButton(Messages.APPLY);
		navPanel.add(btnApply);
	}
	
	
	/**
	 * Returns false as soon as one location fails: its address cannot be resolved, the fetch
	 * throws, or a channel item has bad JSON. A dialog is shown first, and allChannelEntries is
	 * then cleared and only partly refilled while the left tree keeps its old model. Returns true
	 * after both trees are rebuilt.
	 */
	public boolean start(RunInfoList runInfoList) {
		// Populate the channel list from the specified run config.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("source");
		// Nothing is selected in the trees that are about to be built, so add and remove start
		// disabled.
		btnAdd.setEnabled(false);
		btnRemove.setEnabled(false);
		allChannelEntries.clear();
		// Sampling interval, target size and the server message listener are set before the first
		// getChannelListFromServer call.
		ChannelControl control = new ChannelControl(runInfoList, FetcherConfig.getServerSalt());
		control.setSamplingInterval(FetcherConfig.getSamplingInterval());
		control.setTargetSize(FetcherConfig.getTargetSize());
		control.setServerMessageListener(ServerMessagesDialog.Instance());
		for (int riIdx = 0; riIdx < runInfoList.size(); ++riIdx) {
			RunInfo runInfo = runInfoList.get(riIdx);
			ArrayList<Object> allChannelConfigs;
			try {
				allChannelConfigs = control.getChannelListFromServer(riIdx);
			} catch (UnknownServerAddressException e) {
				logger.warn("Could not get resolve channel list server address ["+runInfo.getLocation()+"].", e);
				JOptionPane.showMessageDialog(MainFrame.Instance(), 
						Messages.COULDNT_GET_CHANNEL_LIST+" ["+runInfo.getLocation()+"]\n"+Messages.UNKNOWN_SERVER_ADDRESS);
				return false;
			} catch (FetcherException e) {
				logger.warn("Could not get channel list from server ["+runInfo.getLocation()+"].", e);
				JOptionPane.showMessageDialog(MainFrame.Instance(), 
						Messages.COULDNT_GET_CHANNEL_LIST+" ["+runInfo.getLocation()+"]\n"+e.getMessage());
				return false;
			}			
			DefaultMutableTreeNode locationRoot = new DefaultMutableTreeNode(runInfo.getLocation());
			root.add(locationRoot);
			Iterator<Object> channelIter = allChannelConfigs.iterator();			
			try{
				while(channelIter.hasNext()) {
					// A list item that is not a JSON object raises JsonTypeException, which the
					// catch below turns into a dialog and a false result.
					Map<String,Object> config = JsonObjectModel.objectValue(channelIter.next());
					String id = config.get("id").toString();
					ChannelEntry entry = new ChannelEntry();
					entry.setId(id);
					entry.setConfiguration(config);
					ChannelEntryWrapper entryWrapper = new ChannelEntryWrapper(runInfo.getLocation(),entry);
					// Seeds the channel's functions with the entry's own function;
					// fixSelectedChannelsList replaces this list for channels already named in the
					// run configuration.
					entryWrapper.functions.add(entry.getFunction());
					allChannelEntries.add(entryWrapper);
					ArrayList<String> group = entry.getGroup();
					DefaultMutableTreeNode node = new DefaultMutableTreeNode(entryWrapper);
					if(group.isEmpty()) {
						locationRoot.add(node);
					}
					else {
						// A channel with a group hangs under the node that JTreeUtils.getPath
						// returns for that group path below the location node.
						DefaultMutableTreeNode parent = JTreeUtils.getPath(locationRoot, group, true);
						parent.add(node);
					}
				}
			} catch(JsonTypeException e) {
				logger.warn("Encountered bad data on channel list request",e);
				JOptionPane.showMessageDialog(MainFrame.Instance(), 
						Messages.COULDNT_GET_CHANNEL_LIST+" \n"+e.getMessage());
				return false;
			}
		}
		TreeModel newModel = new DefaultTreeModel(JTreeUtils.sort(root));
		treeChannels.setModel(newModel);
		JTreeUtils.expandAll(treeChannels);
		// Must run before updateChannelList, so that the right tree opens showing the channels the
		// run already captures.
		fixSelectedChannelsList(runInfoList);
		updateChannelList();
		return true;
	}
	
	/**
	 * Add is enabled only when the last selected node is a channel leaf. Add itself still takes
	 * every selected channel node.
	 */
	private void handleTreeSelection(TreeSelectionEvent e) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) treeChannels.getLastSelectedPathComponent();
		if(node != null && node.isLeaf() && node.getUserObject() instanceof ChannelEntryWrapper) {
			ChannelEntryWrapper entryWrapper = (ChannelEntryWrapper) node.getUserObject();
			btnAdd.setEnabled(true);
			Object desc = entryWrapper.entry.getConfiguration().get("description");
			// A channel whose configuration has no "description" key shows an empty text area.
			textAreaDescription.setText(desc == null ? "" : desc.toString());
			textAreaDescription.setEnabled(true);
		}
		else {
			btnAdd.setEnabled(false);
			textAreaDescription.setText("");
			textAreaDescription.setEnabled(false);
		}
	}
	
	/**
	 * Rebuilds the right tree from selectedChannels on every change, using the same location and
	 * group nesting as the left tree, then refreshes the function list. With nothing chosen, an
	 * empty root model is set.
	 */
	public void updateChannelList() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("source");
		if(selectedChannels.size() == 0) {
			treeSelectedChannels.setModel(new DefaultTreeModel(root));
			updateFunctionList();
			return;
		}
		// Keyed by location, so all chosen channels from one location share a single location
		// node.
		HashMap <String,DefaultMutableTreeNode> sources = new HashMap<String,DefaultMutableTreeNode>();
		Iterator<ChannelEntryWrapper> channelIter = selectedChannels.iterator();
		while(channelIter.hasNext()) {
			ChannelEntryWrapper entryWrapper = channelIter.next();
			DefaultMutableTreeNode source = sources.get(entryWrapper.location);
			if(source == null) {
				source = new DefaultMutableTreeNode(entryWrapper.location);
				sources.put(entryWrapper.location,source);
				root.add(source);
			}
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(entryWrapper);
			ArrayList<String> group = entryWrapper.entry.getGroup();
			if(group.isEmpty()) {
				source.add(node);
			}
			else {
				DefaultMutableTreeNode parent = JTreeUtils.getPath(source, group, true);
				parent.add(node);
			}
		}
		TreeModel newModel = new DefaultTreeModel(JTreeUtils.sort(root));
		treeSelectedChannels.setModel(newModel);
		JTreeUtils.expandAll(treeSelectedChannels);
		updateFunctionList();
	}

	/**
	 * Clears the selection before emptying the model, then shows currentFunctions sorted, so row
	 * indexes match the list that handleFunctionListSelection reads.
	 */
	private void updateFunctionList() {
		listFunctions.clearSelection();
		modelFunctions.clear();
		Collections.sort(currentFunctions);
		for(int i = 0; i < currentFunctions.size(); ++i) {
			modelFunctions.addElement(currentFunctions.get(i));
		}
		// If the last selected right-tree node is a channel, its own functions are marked.
		// Example: currentFunctions [b, c] and channel functions [c] give indices [1].
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) treeSelectedChannels.getLastSelectedPathComponent();
		if(node != null && node.isLeaf() && node.getUserObject() instanceof ChannelEntryWrapper) {
			ChannelEntryWrapper entryWrapper = (ChannelEntryWrapper) node.getUserObject();
			ArrayList<String> selectedFunctions = entryWrapper.functions;
			int [] indices = new int [selectedFunctions.size()];
			for(int i = 0; i < indices.length; ++i) {
				// indexOf gives -1 for a function that is not in the shared set. It is not shown,
				// but the channel keeps it.
				indices[i] = currentFunctions.indexOf(selectedFunctions.get(i));
			}
			// The flag stays set only for the setSelectedIndices call, so the listener ignores
			// this programmatic selection and cannot overwrite other selected channels' functions.
			showingFunctions = true;
			listFunctions.setSelectedIndices(indices);
			showingFunctions = false;
		}
	}
	
	
	/**
	 * Marks as chosen every fetched channel whose id appears in the run configuration of its
	 * location. Channels are added in allChannelEntries order. With an empty run list it returns
	 * without clearing, so the earlier choice stays.
	 */
	private void fixSelectedChannelsList(RunInfoList runInfoList) {
		if(runInfoList.size() == 0)
			return;
		selectedChannels.clear();
		for(int allIdx = 0; allIdx < allChannelEntries.size(); ++allIdx) {
			ChannelEntryWrapper entryWrapper = allChannelEntries.get(allIdx);
			String allEntId = entryWrapper.entry.getId();
			// Looks up the run by location name; channels from a location with no matching run are
			// never marked.
			RunInfo runInfo = runInfoList.get(entryWrapper.location);
			if(runInfo != null) {
				ChannelEntryList entries = runInfo.getEntryList();
				for(int entIdx=0; entIdx < entries.size(); ++entIdx) {
					ChannelEntry entry = entries.get(entIdx);
					// A channel can appear several times in one entry list, once per function.
					// Example: entries (7, a) and (7, b) give channel 7 the functions [a, b], the
					// reverse of what updateRunInfo writes.
					if(allEntId.equals(entry.getId())) {
						int scindex = selectedChannels.indexOf(entryWrapper);
						if(scindex >= 0)
							entryWrapper.functions.add(entry.getFunction());
						else {
							selectedChannels.add(entryWrapper);
							// On the first match the seeded function list is replaced, so only
							// functions named in the run configuration remain.
							entryWrapper.functions.clear();
							entryWrapper.functions.add(entry.getFunction());							
						}
					}
				}
			}
		}
	}

	/**
	 * When the last selected node is a channel, rebuilds currentFunctions as the functions common
	 * to every selected channel node; location and group nodes in the selection are skipped.
	 * Otherwise it disables remove and the function list and leaves currentFunctions as it is.
	 */
	private void handleChannelListSelection(TreeSelectionEvent e) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) treeSelectedChannels.getLastSelectedPathComponent();
		// The last selected node is a channel
		if(node != null && node.isLeaf() && node.getUserObject() instanceof ChannelEntryWrapper) { 
			btnRemove.setEnabled(true);
			listFunctions.setEnabled(true);
			currentFunctions.clear();
			TreeSelectionModel model = treeSelectedChannels.getSelectionModel();
			TreePath []paths = model.getSelectionPaths();
			if(paths == null)
				return;
			// The first channel fills the empty currentFunctions; each later channel can only
			// narrow it.
			boolean seed = true;
			for(int i = 0; i < paths.length; ++i) {
				DefaultMutableTreeNode nextNode = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				if(nextNode.getUserObject() instanceof ChannelEntryWrapper) {
					intersectFunctions((ChannelEntryWrapper) nextNode.getUserObject(), seed);
					seed = false;
				}
			}
			updateFunctionList();
		}
		else {
			btnRemove.setEnabled(false);
			listFunctions.setEnabled(false);
		}
	}

	// Narrows currentFunctions to those the channel also supports; with seed (the first selected
	// channel) the empty list is filled with all of the channel's functions except "screen".
	private void intersectFunctions(ChannelEntryWrapper channelEntryWrapper, boolean seed) {
		// Example: current [a, b, c] and channel [b, c, d] leave [b, c]. A set emptied by earlier
		// channels stays empty. If the functions value is not a JSON array, the set is left
		// unchanged.
		try {
			ArrayList<Object> list = JsonObjectModel.arrayValue(channelEntryWrapper.entry.getConfiguration().get("functions"));
			if(seed) {
				for(int i=0; i < list.size(); ++i) {
					String function = list.get(i).toString();
					if(!function.equals("screen"))
						currentFunctions.add(function);
				}
				return;
			}
			// Walks backwards so that remove(i) only shifts entries that have already been
			// checked.
			for(int i = currentFunctions.size()-1; i >= 0; --i) {
				String function = currentFunctions.get(i);          
				int j;
				for(j = 0; j < list.size(); ++j) {
					String candidate = list.get(j).toString();
					if(function.equals(candidate)) {
						break;
						}
					}
				// j reached the end, so the channel lacks this function and it is dropped from the
				// shared set.
				if(j >= list.size())
					currentFunctions.remove(i);
			}
		} catch (JsonTypeException e) {
			logger.warn("Error parsing functions", e);
		}
	}

	/**
	 * Adds every selected channel node of the left tree that is not already chosen. Selecting a
	 * location or group node adds nothing, even though it has channel children.
	 */
	private void handleAddChannels() {
		TreeSelectionModel model = treeChannels.getSelectionModel();
		TreePath []paths = model.getSelectionPaths();
		if(paths == null)
			return;
		for(int i = 0; i < paths.length; ++i) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
			if(node.getUserObject() instanceof ChannelEntryWrapper) {
				ChannelEntryWrapper entryWrapper = (ChannelEntryWrapper) node.getUserObject();
				int j;
				// Compares by reference: the wrappers in both trees are the same objects from
				// allChannelEntries.
				for(j = 0; j < selectedChannels.size(); ++j)
					if(entryWrapper == selectedChannels.get(j))
						break;
				if(j >= selectedChannels.size()) selectedChannels.add(entryWrapper);
			}
		}
		// Clearing the left selection fires handleTreeSelection, which disables add again.
		model.setSelectionPaths(null);
		updateChannelList();
	}

	/**
	 * Removes the selected channel nodes from the choice. The wrapper's functions list is left as
	 * it is, so adding the channel back restores its earlier functions.
	 */
	private void handleRemoveChannels() {
		TreeSelectionModel model = treeSelectedChannels.getSelectionModel();
		TreePath []paths = model.getSelectionPaths();
		if(paths == null)
			return;
		for(int i = 0; i < paths.length; ++i) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
			if(node.getUserObject() instanceof ChannelEntryWrapper) {
				ChannelEntryWrapper entryWrapper = (ChannelEntryWrapper) node.getUserObject();
				selectedChannels.remove(entryWrapper);
			}
		}
		updateChannelList();
	}

	/**
	 * Empties the choice without touching any wrapper's functions, as remove does.
	 */
	private void handleClearChannels() {
		selectedChannels.clear();
		updateChannelList();
	}
	
	/**
	 * Applies the chosen functions to every selected channel, not only the last one clicked. The
	 * selection updateFunctionList sets to show a channel's functions is not applied.
	 */
	private void handleFunctionListSelection(ListSelectionEvent e) {
		// Set only while updateFunctionList marks rows for display.
		if(showingFunctions) return;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) treeSelectedChannels.getLastSelectedPathComponent();
		ListSelectionModel functionModel = listFunctions.getSelectionModel();
		ArrayList<String> selected = new ArrayList<String>();
		// The last selected node is a channel
		if(node != null && node.isLeaf() && node.getUserObject() instanceof ChannelEntryWrapper) { 
			// Checks each row between the first and last selected index. When nothing is selected
			// both indexes are -1, the single check fails, and the method returns below.
			for(int i = functionModel.getMinSelectionIndex(); i <= functionModel.getMaxSelectionIndex(); ++i) {
				if(functionModel.isSelectedIndex(i)) {
					// Row i maps to currentFunctions.get(i) because updateFunctionList filled the
					// model from that list in the same order.
					selected.add(currentFunctions.get(i));
				}
			}
			// Deselecting every row leaves all channels' functions unchanged, so this list cannot
			// empty a channel.
			if(selected.isEmpty()) return;
			TreeSelectionModel model = treeSelectedChannels.getSelectionModel();
			TreePath []paths = model.getSelectionPaths();
			if(paths == null)
				return;
			for(int i = 0; i < paths.length; ++i) {
				DefaultMutableTreeNode nextNode = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				if(nextNode.getUserObject() instanceof ChannelEntryWrapper) {
					ChannelEntryWrapper entryWrapper = (ChannelEntryWrapper) nextNode.getUserObject();
					ArrayList<String> list = entryWrapper.functions;
					// Replaces rather than merges. Example: channels with [a] and [a, b] both
					// selected, choosing b, both end with [b]; any function outside the shared set
					// is dropped.
					list.clear();
					list.addAll(selected);
				}
			}
		}
	}
	
	/**
	 * Clears each run's entry list and refills it from selectedChannels with the same location,
	 * writing one ChannelEntry per chosen function with the channel's id and configuration.
	 * Example: channel 7 at location L with [a, b] gives entries (7, a) and (7, b). Chosen
	 * channels whose location has no run in the list are not written.
	 */
	public void updateRunInfo(RunInfoList runInfoList) {
		
		ChannelEntryList list;
		for(int riIdx = 0; riIdx < runInfoList.size(); ++riIdx ) {
			RunInfo runInfo = runInfoList.get(riIdx);
			String location = runInfo.getLocation();
			list = runInfo.getEntryList();
			list.clear();
			for(int scIdx = 0; scIdx < selectedChannels.size(); ++scIdx) {
				ChannelEntryWrapper entryWrapper = selectedChannels.get(scIdx);
				if(location.equals(entryWrapper.location)) {
					ArrayList<String> functions = entryWrapper.functions;
					for(int funIdx = 0; funIdx < functions.size(); ++funIdx) {
						ChannelEntry newEntry = new ChannelEntry();
						newEntry.setId(entryWrapper.entry.getId());
						newEntry.setConfiguration(entryWrapper.entry.getConfiguration());
						newEntry.setFunction(functions.get(funIdx));
						list.add(newEntry);
					}
				}
			}
		}
	}

	/**
	 * Nothing in this card calls updateRunInfo, so copying the choice back into the run list is
	 * left to the listener registered here.
	 */
	public void addApplyActionListener(ActionListener al) {
		btnApply.addActionListener(al);
	}
	
	public void addCancelActionListener(ActionListener al) {
		btnCancel.addActionListener(al);
	}
}
