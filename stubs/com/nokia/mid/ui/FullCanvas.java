/*
 * Stand-in for the Nokia UI API's FullCanvas, which MicroEmulator does not have: a Canvas that
 * covers the whole screen, so the soft keys reach keyPressed as the raw codes -6 and -7.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
	/**
	 * Unlike Nokia's FullCanvas, addCommand here does not throw IllegalStateException.
	 */
	protected FullCanvas()
	{
		setFullScreenMode(true);
	}
}
