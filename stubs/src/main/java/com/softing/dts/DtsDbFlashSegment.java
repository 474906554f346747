/*
 * Stand-in of the D-server's own flash segment type (no registry serves it), which the 15765 job
 * casts every segment to. Every segment of a stand-in session is one.
 */
package com.softing.dts;

import asam.d.MCDDbFlashSegment;
import asam.d.MCDException;

public class DtsDbFlashSegment extends MCDDbFlashSegment
{
	public DtsDbFlashSegment(String strShortName, long lSourceStartAddress, byte[] data)
	{
		super(strShortName, lSourceStartAddress, data);
	}

	public Long getUncompressedSize64() throws MCDException
	{
		return getUncompressedSize();
	}
}
