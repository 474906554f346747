/*
 * Stand-in of the MCD-3D API (no registry serves it): the segments of a data block.
 */
package asam.d;

public class MCDDbFlashSegments
{
	private MCDDbFlashSegment[] m_segments;

	public MCDDbFlashSegments(MCDDbFlashSegment[] segments)
	{
		m_segments = segments;
	}

	public long getCount() throws MCDException
	{
		return m_segments.length;
	}

	public MCDDbFlashSegment getItemByIndex(long lIndex) throws MCDException
	{
		return m_segments[(int)lIndex];
	}
}
