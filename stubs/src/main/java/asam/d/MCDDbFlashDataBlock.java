/*
 * Stand-in of the MCD-3D API (no registry serves it): a data block, its address offset and its
 * segments.
 */
package asam.d;

public class MCDDbFlashDataBlock
{
	private String m_strShortName;
	private long m_lAddressOffset;
	private MCDDbFlashSegments m_segments;

	public MCDDbFlashDataBlock(String strShortName, long lAddressOffset, MCDDbFlashSegment... segments)
	{
		m_strShortName = strShortName;
		m_lAddressOffset = lAddressOffset;
		m_segments = new MCDDbFlashSegments(segments);
	}

	public String getShortName() throws MCDException
	{
		return m_strShortName;
	}

	public long getAddressOffset() throws MCDException
	{
		return m_lAddressOffset;
	}

	public MCDDbFlashSegments getDbFlashSegments() throws MCDException
	{
		return m_segments;
	}
}
