/*
 * Stand-in of the MCD-3D API (no registry serves it): the job API through which a job reports to
 * the D-server. It keeps, in order, every intermediate message, progress value and final result.
 */
package asam.d;

import java.util.ArrayList;
import java.util.List;

public class MCDJobApi
{
	private List<String> m_messages = new ArrayList<String>();
	private List<Short> m_progress = new ArrayList<Short>();
	private List<MCDResult> m_finalResults = new ArrayList<MCDResult>();

	public void setProgress(MCDLogicalLink link, MCDFlashJob job, short sProgress) throws MCDException
	{
		m_progress.add(sProgress);
	}

	/**
	 * Keeps the sys_message of each result.
	 */
	public void sendIntermediateResults(MCDResults results) throws MCDException
	{
		for (long l = 0; l < results.getCount(); l++)
		{
			MCDResponse response = results.getItemByIndex(l).getResponses().getItemByIndex(0);
			m_messages.add(response.getResponseParameters().getItemByName("sys_message").getValue().getValueAsString());
		}
	}

	public void sendFinalResult(MCDResult result) throws MCDException
	{
		m_finalResults.add(result);
	}

	public void setJobInfo(MCDLogicalLink link, MCDFlashJob job, String strInfo) throws MCDException
	{
		m_messages.add(strInfo);
	}

	public MCDValue createValue(int iDataType) throws MCDException
	{
		return new MCDValue();
	}

	public MCDError createError(int iCode, String strCodeDescription, int iVendorCode, String strVendorCodeDescription, int iSeverity) throws MCDException
	{
		return new MCDError(iCode, strCodeDescription, iVendorCode, strVendorCodeDescription, iSeverity);
	}

	public List<String> getMessages()
	{
		return m_messages;
	}

	public List<Short> getProgress()
	{
		return m_progress;
	}

	public List<MCDResult> getFinalResults()
	{
		return m_finalResults;
	}
}
