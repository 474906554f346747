/*
 * Stand-in of the MCD-3D API (no registry serves it): a flash session, the data blocks to flash.
 */
package asam.d;

public class MCDDbFlashSession
{
	private String m_strShortName;
	private MCDDbFlashDataBlocks m_blocks;

	public MCDDbFlashSession(String strShortName, MCDDbFlashDataBlock... blocks)
	{
		m_strShortName = strShortName;
		m_blocks = new MCDDbFlashDataBlocks(blocks);
	}

	public String getShortName() throws MCDException
	{
		return m_strShortName;
	}

	public MCDDbFlashDataBlocks getDbDataBlocks() throws MCDException
	{
		return m_blocks;
	}
}
