/*
 * Stand-in of the MCD-3D API (no registry serves it): a request parameter of a service.
 */
package asam.d;

public class MCDRequestParameter
{
	private MCDValue m_value = new MCDValue();

	public MCDValue createValue() throws MCDException
	{
		return new MCDValue();
	}

	public MCDValue getValue() throws MCDException
	{
		return m_value;
	}

	public void setValue(MCDValue value) throws MCDException
	{
		m_value = value;
	}
}
