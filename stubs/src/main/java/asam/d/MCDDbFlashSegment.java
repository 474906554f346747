/*
 * Stand-in of the MCD-3D API (no registry serves it): a flash segment, its source start address
 * and its bytes.
 */
package asam.d;

public class MCDDbFlashSegment
{
	private String m_strShortName;
	private long m_lSourceStartAddress;
	private byte[] m_data;

	public MCDDbFlashSegment(String strShortName, long lSourceStartAddress, byte[] data)
	{
		m_strShortName = strShortName;
		m_lSourceStartAddress = lSourceStartAddress;
		m_data = data;
	}

	public String getShortName() throws MCDException
	{
		return m_strShortName;
	}

	public long getSourceStartAddress() throws MCDException
	{
		return m_lSourceStartAddress;
	}

	public long getUncompressedSize() throws MCDException
	{
		return m_data.length;
	}

	public byte[] getBinaryData() throws MCDException
	{
		return m_data;
	}

	public MCDFlashSegmentIterator createFlashSegmentIterator(long lChunkSize) throws MCDException
	{
		return new MCDFlashSegmentIterator(m_data, lChunkSize);
	}
}
