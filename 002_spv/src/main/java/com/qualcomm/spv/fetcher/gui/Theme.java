package com.qualcomm.spv.fetcher.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;

import javax.swing.border.Border;
import javax.swing.border.LineBorder;

/**
 * Defines basic display properties that are shared by 
 * multiple components in this application.
 */
public class Theme {
	/**
	 * Default background color
	 */
	public static final Color COLOR_BACKGROUND = SystemColor.menu;
	/** 
	 * Default foreground color
	 */
	public static final Color COLOR_FOREGROUND = SystemColor.menuText;
	/**
	 * Background color for active wizard content
	 */
	public static final Color COLOR_WIZARD_CONTENT_BACKGROUND = SystemColor.menu;
	/**
	 * Foreground color for active wizard content
	 */
	public static final Color COLOR_WIZARD_CONTENT_FOREGROUND = SystemColor.menuText;
	/**
	 * Background color for wizard navigation panel
	 */
	public static final Color COLOR_WIZARD_NAVIGATION_BACKGROUND = SystemColor.menu;
	/**
	 * Foreground color for wizard navigation panel
	 */
	public static final Color COLOR_WIZARD_NAVIGATION_FOREGROUND = SystemColor.menuText;
	/**
	 * Background color for dialog components
	 */
	public static final Color COLOR_DIALOG_BACKGROUND = SystemColor.menu;
	/**
	 * Foreground color for dialog components
	 */
	public static final Color COLOR_DIALOG_FOREGROUND = SystemColor.menuText;
	/**
	 * Color to indicate disabled or unselected text
	 */
	public static final Color COLOR_INACTIVE_TEXT = SystemColor.inactiveCaptionText;
	/**
	 * Color to display window borders
	 */
	public static final Color COLOR_WINDOW_BORDER = SystemColor.windowBorder;
	/**
	 * Color to display caption borders and grouping borders
	 */
	public static final Color COLOR_CAPTION_BORDER = SystemColor.activeCaptionBorder;
	
	/**
	 * Basic window border
	 */
	public static final Border BORDER_WINDOW = new LineBorder(Theme.COLOR_WINDOW_BORDER, 1, true);

	/**
	 * Basic border for grouping panels other than windows
	 */
	public static final Border BORDER_GROUPING = new LineBorder(Theme.COLOR_CAPTION_BORDER, 1, true);

	
	
	/**
	 * The default font for any UI control
	 */
	public static Font FONT_DEFAULT = new Font("Tahoma", Font.PLAIN, 11);
	/**
	 * The font for header labels
	 */
	public static Font FONT_TITLE = new Font("Tahoma", Font.BOLD, 15);
	/**
	 * The font for descriptions and other small labels
	 */
	public static Font FONT_SMALL_LABEL = new Font("Tahoma", Font.PLAIN, 9);
	
	/**
	 * Default padding between components
	 */
	public static final int PADDING_DEFAULT = 12;
	
}
