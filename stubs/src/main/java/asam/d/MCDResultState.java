/*
 * Stand-in of the MCD-3D API (no registry serves it): the execution state of a result and the
 * number of results of a service.
 */
package asam.d;

public class MCDResultState
{
	private int m_iExecutionState;
	private int m_iNoOfResults;

	public MCDResultState(int iExecutionState, int iNoOfResults)
	{
		m_iExecutionState = iExecutionState;
		m_iNoOfResults = iNoOfResults;
	}

	public int getExecutionState() throws MCDException
	{
		return m_iExecutionState;
	}

	public int getNoOfResults() throws MCDException
	{
		return m_iNoOfResults;
	}
}
