/*
 * Stand-in of the MCD-3D API (no registry serves it): a collection of results.
 */
package asam.d;

import java.util.ArrayList;
import java.util.List;

public class MCDResults
{
	private List<MCDResult> m_results = new ArrayList<MCDResult>();

	public long getCount()
	{
		return m_results.size();
	}

	public MCDResult getItemByIndex(long lIndex) throws MCDException
	{
		return m_results.get((int)lIndex);
	}

	public void addWithContent(MCDResult result) throws MCDException
	{
		m_results.add(result);
	}
}
