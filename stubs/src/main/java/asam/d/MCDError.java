/*
 * Stand-in of the MCD-3D API (no registry serves it): an error of the D-server.
 */
package asam.d;

public class MCDError
{
	private int m_iCode;
	private String m_strCodeDescription;
	private String m_strVendorCodeDescription;
	private int m_iSeverity;

	/**
	 * The vendor code is dropped, unlike the MCD-3D MCDError, which returns it.
	 */
	public MCDError(int iCode, String strCodeDescription, int iVendorCode, String strVendorCodeDescription, int iSeverity)
	{
		m_iCode = iCode;
		m_strCodeDescription = strCodeDescription;
		m_strVendorCodeDescription = strVendorCodeDescription;
		m_iSeverity = iSeverity;
	}

	public int getCode()
	{
		return m_iCode;
	}

	public String getCodeDescription()
	{
		return m_strCodeDescription;
	}

	public String getVendorCodeDescription()
	{
		return m_strVendorCodeDescription;
	}

	public int getSeverity()
	{
		return m_iSeverity;
	}
}
