/*
 * Stand-in of the MCD-3D API (no registry serves it): the responses of a result. Each added
 * response has the parameters that the result's service or job answers with.
 */
package asam.d;

import java.util.ArrayList;
import java.util.List;

public class MCDResponses
{
	private String[] m_astrParameterNames;
	private List<MCDResponse> m_responses = new ArrayList<MCDResponse>();

	public MCDResponses(String[] astrParameterNames)
	{
		m_astrParameterNames = astrParameterNames;
	}

	public long getCount()
	{
		return m_responses.size();
	}

	public MCDResponse getItemByIndex(long lIndex) throws MCDException
	{
		return m_responses.get((int)lIndex);
	}

	public MCDResponse add(MCDDbLocation location, boolean bPositive) throws MCDException
	{
		MCDResponse response = new MCDResponse(m_astrParameterNames);
		m_responses.add(response);
		return response;
	}
}
