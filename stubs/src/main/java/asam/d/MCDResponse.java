/*
 * Stand-in of the MCD-3D API (no registry serves it): one response, its parameters and the bytes
 * of its message.
 */
package asam.d;

public class MCDResponse
{
	private MCDResponseParameters m_parameters;
	private MCDValue m_message = new MCDValue();

	public MCDResponse(String[] astrParameterNames)
	{
		m_parameters = new MCDResponseParameters(astrParameterNames);
	}

	public MCDResponseParameters getResponseParameters() throws MCDException
	{
		return m_parameters;
	}

	public MCDValue getResponseMessage() throws MCDException
	{
		return m_message;
	}
}
