/*
 * Stand-in of the MCD-3D API (no registry serves it): the data blocks of a flash session.
 */
package asam.d;

public class MCDDbFlashDataBlocks
{
	private MCDDbFlashDataBlock[] m_blocks;

	public MCDDbFlashDataBlocks(MCDDbFlashDataBlock[] blocks)
	{
		m_blocks = blocks;
	}

	public long getCount() throws MCDException
	{
		return m_blocks.length;
	}

	public MCDDbFlashDataBlock getItemByIndex(long lIndex) throws MCDException
	{
		return m_blocks[(int)lIndex];
	}
}
