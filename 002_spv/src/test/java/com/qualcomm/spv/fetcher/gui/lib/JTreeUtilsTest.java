/*
 * Checks JTreeUtils.sort on a flat root: children that have children of their own come before
 * leaves, and within each kind the names are in order.
 */
package com.qualcomm.spv.fetcher.gui.lib;

import static org.junit.Assert.assertEquals;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

/** The channel tree's order: groups before channels, each by name. */
public class JTreeUtilsTest {

	@Test
	public void groupsComeBeforeChannelsEachByName() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("server");
		for (String name : new String[] { "Memory", "b channel", "CPU", "a channel" }) {
			root.add(new DefaultMutableTreeNode(name));
		}
		// Memory and CPU are groups
		((DefaultMutableTreeNode) root.getChildAt(0)).add(new DefaultMutableTreeNode("x"));
		((DefaultMutableTreeNode) root.getChildAt(2)).add(new DefaultMutableTreeNode("y"));
		// sort reorders the root's children in place; the loop reads them back joined by
		// semicolons.
		JTreeUtils.sort(root);
		StringBuilder order = new StringBuilder();
		for (int i = 0; i < root.getChildCount(); i++) {
			order.append(root.getChildAt(i)).append(';');
		}
		assertEquals("CPU;Memory;a channel;b channel;", order.toString());
	}
}
