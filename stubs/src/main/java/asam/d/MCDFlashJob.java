/*
 * Stand-in of the MCD-3D API (no registry serves it): the flash job object, which makes the
 * job's results.
 */
package asam.d;

public class MCDFlashJob
{
	// the output parameters of a flash job
	private static final String[] OUTPUT_PARAMETERS = {"sys_Rcode", "sys_message"};

	/**
	 * A result whose responses have the job's output parameters, in execution state 25353.
	 */
	public MCDResult createResult(int iResultType, int iErrorCode, String strErrorText, int iVendorCode, String strVendorText, int iSeverity) throws MCDException
	{
		return new MCDResult(25353, OUTPUT_PARAMETERS);
	}

	public MCDResults createResultCollection() throws MCDException
	{
		return new MCDResults();
	}
}
