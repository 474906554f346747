/*
 * Stand-in of the MCD-3D API (no registry serves it): a parameter value, holding a number, a
 * byte field or a text.
 */
package asam.d;

public class MCDValue
{
	private long m_lUint32 = 0;
	private byte[] m_bytefield = new byte[0];
	private String m_strValue = "";

	public void setUint32(long lValue) throws MCDException
	{
		m_lUint32 = lValue & 0xFFFFFFFFL;
	}

	public long getUint32() throws MCDException
	{
		return m_lUint32;
	}

	public void setBytefield(byte[] bytefield) throws MCDException
	{
		m_bytefield = bytefield;
	}

	public byte[] getBytefield() throws MCDException
	{
		return m_bytefield;
	}

	public void clear() throws MCDException
	{
		m_lUint32 = 0;
		m_bytefield = new byte[0];
		m_strValue = "";
	}

	public void setValueAsString(String strValue) throws MCDException
	{
		m_strValue = strValue;
	}

	public String getValueAsString() throws MCDException
	{
		return m_strValue;
	}

	public void setUnicode2string(String strValue) throws MCDException
	{
		m_strValue = strValue;
	}
}
