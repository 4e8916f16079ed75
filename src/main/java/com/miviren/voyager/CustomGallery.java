/*
 * Serializable record pairing a storage image path with a selection flag, initially unselected.
 */
package com.miviren.voyager;

import java.io.Serializable;

public class CustomGallery implements Serializable{
	public String sdcardPath;
	public boolean isSeleted = false;
	
}
