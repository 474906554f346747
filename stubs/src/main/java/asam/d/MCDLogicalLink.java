/*
 * Stand-in of the MCD-3D API (no registry serves it): a logical link to an ECU, here to the
 * simulated ECU of the stand-in D-server.
 */
package asam.d;

import dserver.SimulatedEcu;

public class MCDLogicalLink
{
	private SimulatedEcu m_ecu;
	private MCDDbLogicalLink m_dbObject = new MCDDbLogicalLink();

	public MCDLogicalLink(SimulatedEcu ecu)
	{
		m_ecu = ecu;
	}

	/**
	 * Every primitive is a service; one the ECU does not know cannot be created.
	 */
	public MCDDiagComPrimitive createDiagComPrimitiveByName(String strName) throws MCDException
	{
		String[] astrParameterNames = m_ecu.getRequestParameterNames(strName);
		if (astrParameterNames == null)
		{
			throw new MCDException("Service " + strName + " is unknown to the ECU.");
		}
		return new MCDService(strName, new MCDRequest(new MCDRequestParameters(astrParameterNames)), m_ecu);
	}

	/**
	 * A primitive holds nothing on the link of the stand-in, so there is nothing to release.
	 */
	public void removeDiagComPrimitive(MCDDiagComPrimitive primitive) throws MCDException
	{
	}

	public MCDDbLogicalLink getDbObject() throws MCDException
	{
		return m_dbObject;
	}
}
