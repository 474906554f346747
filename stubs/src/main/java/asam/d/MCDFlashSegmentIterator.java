/*
 * Stand-in of the MCD-3D API (no registry serves it): hands out a segment's bytes in chunks of at
 * most the size asked.
 */
package asam.d;

import java.util.Arrays;

public class MCDFlashSegmentIterator
{
	private byte[] m_data;
	private long m_lChunkSize;
	private int m_iPosition = 0;

	MCDFlashSegmentIterator(byte[] data, long lChunkSize)
	{
		m_data = data;
		m_lChunkSize = lChunkSize;
	}

	public byte[] getFirstBinaryDataChunk() throws MCDException
	{
		m_iPosition = 0;
		return getNextBinaryDataChunk();
	}

	public boolean hasNextBinaryDataChunk() throws MCDException
	{
		return m_iPosition < m_data.length;
	}

	public byte[] getNextBinaryDataChunk() throws MCDException
	{
		int iEnd = (int)Math.min(m_data.length, m_iPosition + m_lChunkSize);
		byte[] chunk = Arrays.copyOfRange(m_data, m_iPosition, iEnd);
		m_iPosition = iEnd;
		return chunk;
	}
}
