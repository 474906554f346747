/*
 * Stand-in of the MCD-3D API (no registry serves it): the parameters of a response, by name.
 */
package asam.d;

import java.util.HashMap;
import java.util.Map;

public class MCDResponseParameters
{
	private Map<String, MCDResponseParameter> m_parameters = new HashMap<String, MCDResponseParameter>();

	public MCDResponseParameters(String[] astrNames)
	{
		for (String strName : astrNames)
		{
			m_parameters.put(strName, new MCDResponseParameter());
		}
	}

	public MCDResponseParameter getItemByName(String strName) throws MCDException
	{
		MCDResponseParameter parameter = m_parameters.get(strName);
		if (parameter == null)
		{
			throw new MCDException("Response parameter " + strName + " does not exist.");
		}
		return parameter;
	}
}
