/*
 * Stand-in of the MCD-3D API (no registry serves it): a response parameter, with its physical
 * and its coded value.
 */
package asam.d;

public class MCDResponseParameter
{
	private MCDValue m_value = new MCDValue();
	private MCDValue m_codedValue = new MCDValue();

	public MCDValue getValue() throws MCDException
	{
		return m_value;
	}

	public MCDValue getCodedValue() throws MCDException
	{
		return m_codedValue;
	}

	public void setValue(MCDValue value) throws MCDException
	{
		m_value = value;
	}

	/**
	 * The stand-in's MCDValue holds every kind of value, so all parameters have the one data
	 * type 0.
	 */
	public int getDataType() throws MCDException
	{
		return 0;
	}
}
