/*
 * Callback carrying a parse status flag and a frame index.
 */
package com.quabelor.vecn.gif;

public interface GifAction{
	
	public void parseOk(boolean parseStatus,int frameIndex);
	
}
