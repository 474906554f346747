/*
 * Stand-in of the MCD-3D API (no registry serves it): the request parameters of a service, by name.
 */
package asam.d;

import java.util.HashMap;
import java.util.Map;

public class MCDRequestParameters
{
	private Map<String, MCDRequestParameter> m_parameters = new HashMap<String, MCDRequestParameter>();

	public MCDRequestParameters(String[] astrNames)
	{
		for (String strName : astrNames)
		{
			m_parameters.put(strName, new MCDRequestParameter());
		}
	}

	public MCDRequestParameter getItemByName(String strName) throws MCDException
	{
		MCDRequestParameter parameter = m_parameters.get(strName);
		if (parameter == null)
		{
			throw new MCDException("Request parameter " + strName + " does not exist.");
		}
		return parameter;
	}
}
