/*
 * Stand-in of the MCD-3D API (no registry serves it): a service, which can also run
 * asynchronously and keep its results.
 */
package asam.d;

import dserver.SimulatedEcu;

public class MCDService extends MCDDiagComPrimitive
{
	// 25089: execution completed
	private static final int STATE_COMPLETED = 25089;

	private int m_iState = 0;
	private MCDResults m_results = new MCDResults();
	private MCDResultState m_resultState = new MCDResultState(0, 0);

	MCDService(String strName, MCDRequest request, SimulatedEcu ecu)
	{
		super(strName, request, ecu);
	}

	public void setRuntimeTransmissionMode(int iMode) throws MCDException
	{
		m_iTransmissionMode = iMode;
	}

	/**
	 * The simulated ECU answers at once, so the service has completed when this returns.
	 */
	public void executeAsync() throws MCDException
	{
		MCDResult result = executeSync();
		m_results.addWithContent(result);
		m_resultState = new MCDResultState(result.getResultState().getExecutionState(), (int)m_results.getCount());
		m_iState = STATE_COMPLETED;
	}

	public int getState() throws MCDException
	{
		return m_iState;
	}

	public MCDResultState getResultState() throws MCDException
	{
		return m_resultState;
	}

	public MCDResults fetchResults(int iNoOfResults) throws MCDException
	{
		return m_results;
	}
}
