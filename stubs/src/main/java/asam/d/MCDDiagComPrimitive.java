/*
 * Stand-in of the MCD-3D API (no registry serves it): a diagnostic primitive, sent to the
 * simulated ECU when executed.
 */
package asam.d;

import dserver.SimulatedEcu;

public class MCDDiagComPrimitive
{
	private String m_strName;
	private MCDRequest m_request;
	private SimulatedEcu m_ecu;
	// 27140: send and receive
	protected int m_iTransmissionMode = 27140;

	MCDDiagComPrimitive(String strName, MCDRequest request, SimulatedEcu ecu)
	{
		m_strName = strName;
		m_request = request;
		m_ecu = ecu;
	}

	public MCDRequest getRequest() throws MCDException
	{
		return m_request;
	}

	public MCDResult executeSync() throws MCDException
	{
		return m_ecu.execute(m_strName, m_request.getRequestParameters(), m_iTransmissionMode);
	}
}
