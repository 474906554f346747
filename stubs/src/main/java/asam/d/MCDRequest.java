/*
 * Stand-in of the MCD-3D API (no registry serves it): the request of a service.
 */
package asam.d;

public class MCDRequest
{
	private MCDRequestParameters m_parameters;

	public MCDRequest(MCDRequestParameters parameters)
	{
		m_parameters = parameters;
	}

	public MCDRequestParameters getRequestParameters() throws MCDException
	{
		return m_parameters;
	}
}
