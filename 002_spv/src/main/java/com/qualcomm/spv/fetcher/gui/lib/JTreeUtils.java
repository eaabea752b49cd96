package com.qualcomm.spv.fetcher.gui.lib;

import java.text.Collator;
import java.util.ArrayList;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class JTreeUtils {
	public static void expandAll(JTree tree) {		
		// getRowCount is re-read on each pass, so rows revealed by expanding a node are expanded
		// too, opening the whole tree.
		for (int i=0; i < tree.getRowCount(); i++) {
			tree.expandRow(i); 
		}
	}
	
	/**
	 * getPath - Fetch a known subnode of the tree
	 * @param node parent node to fetch child from
	 * @param nodeName name of node to fetch
	 * @param addIfMissing true if you want to add the node if it is missing
	 * @return the matching child node, or null if it is missing and not added
	 */
	public static DefaultMutableTreeNode getPath(DefaultMutableTreeNode node, Object nodeName, boolean addIfMissing) {
		String userNodeName = nodeName.toString();
		// Names match when the default-locale collator calls them equal, not by String.equals.
		Collator collator = Collator.getInstance();

		// Look for a child with a matching name
		for (int index = 0; index < node.getChildCount(); index++) {
			DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode)node.getChildAt(index);
			String name = currentNode.getUserObject().toString();
			
			if (collator.compare(name, userNodeName) == 0) {
				return currentNode;
			}
		}
		
		if (!addIfMissing) {
			return null;
		}
		
		// New nodes store the name as a String, not the original nodeName object.
		DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(userNodeName);
		node.add(newNode);
		return newNode;
	}

	/**
	 * getPath - Fetch a known subnode of the tree
	 * @param node parent node to fetch child from
	 * @param path array list of paths to traverse
	 * @param addIfMissing true if you want to add the node if it is missing
	 * @return the node at the end of the path, or null if a part is missing and not added
	 */
	public static DefaultMutableTreeNode getPath(DefaultMutableTreeNode node, ArrayList<String> path, boolean addIfMissing) {
		for (int index = 0; index < path.size(); index++) {
			String nodeName = path.get(index);
			node = getPath(node, nodeName, addIfMissing);
			// The walk stops at the first missing part; with addIfMissing true every missing part
			// is created, so null never comes back.
			if (node == null) {
				return null;
			}
		}
		
		return node;
	}

	public static DefaultMutableTreeNode getPath(DefaultMutableTreeNode node, Object[] path, boolean addIfMissing) {
		for (int index = 0; index < path.length; index++) {
			node = getPath(node, path[index], addIfMissing);
			if (node == null) {
				return null;
			}
		}
		
		return node;
	}

	/**
	 * Sorts a tree by node name.  This sort is not stable.
	 * @param node root of the tree to sort
	 * @return the sorted root node
	 */
	public static DefaultMutableTreeNode sort(DefaultMutableTreeNode node) {
		Collator collator = Collator.getInstance();
		
		for (int index1 = 0; index1 < node.getChildCount(); index1++) {
			DefaultMutableTreeNode node1 = (DefaultMutableTreeNode)node.getChildAt(index1);
			String name1 = node1.getUserObject().toString();
			
			for (int index2 = index1+1; index2 < node.getChildCount(); index2++ ) {
				DefaultMutableTreeNode node2 = (DefaultMutableTreeNode)node.getChildAt(index2);
				String name2 = node2.getUserObject().toString();
				
				// Swaps when node1 is a leaf and node2 is not, or when both are leaves or both are
				// not and node1's name sorts after node2's.
				if ((node1.isLeaf() && !node2.isLeaf()) || (node1.isLeaf() == node2.isLeaf() && collator.compare(name1, name2) > 0)) {
					// insert first detaches the node, so these two calls swap the children at
					// index1 and index2 and leave the nodes between in place. For example, with
					// [a,x,b], index1 0 and index2 2, the result is [b,x,a].
					node.insert(node1, index2);
					node.insert(node2, index1);
					// node1 now refers to the child at index1, so later comparisons in this pass
					// use the swapped-in node.
					node1 = node2;
					name1 = name2;
				}
			}
			
			// Only non-leaf children are sorted recursively; the tree is sorted in place and the
			// same root is returned.
			if (!node1.isLeaf()) {
				sort(node1);
			}
		}
		
		return node;
	}
}
