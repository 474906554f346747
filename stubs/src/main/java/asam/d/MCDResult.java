/*
 * Stand-in of the MCD-3D API (no registry serves it): the result of a service or a job, its
 * responses and an error.
 */
package asam.d;

public class MCDResult
{
	private MCDResultState m_resultState;
	private MCDResponses m_responses;
	private MCDError m_error = null;

	public MCDResult(int iExecutionState, String[] astrParameterNames)
	{
		m_resultState = new MCDResultState(iExecutionState, 1);
		m_responses = new MCDResponses(astrParameterNames);
	}

	public MCDResultState getResultState() throws MCDException
	{
		return m_resultState;
	}

	public MCDResponses getResponses() throws MCDException
	{
		return m_responses;
	}

	public void setError(MCDError error) throws MCDException
	{
		m_error = error;
	}

	public boolean hasError() throws MCDException
	{
		return m_error != null;
	}

	public MCDError getError() throws MCDException
	{
		return m_error;
	}
}
