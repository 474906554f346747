package ValriRa.Flash;

import static org.junit.Assert.assertEquals;

import asam.d.MCDDbFlashSession;
import asam.d.MCDException;
import asam.d.MCDJobApi;
import asam.d.MCDValue;

import dserver.FlashRunner;
import dserver.SimulatedEcu;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Random;

/**
 * What the flash job tests share: test data, a job run through the runner, its final result.
 */
class FlashJobTests
{
	static byte[] bytes(int iLength)
	{
		byte[] data = new byte[iLength];
		new Random(iLength).nextBytes(data);
		return data;
	}

	static int run(String strJob, MCDDbFlashSession session, SimulatedEcu ecu, MCDJobApi jobApi) throws Exception
	{
		return FlashRunner.run(strJob, session, ecu, jobApi, new PrintStream(OutputStream.nullOutputStream()));
	}

	// a parameter of the job's one final result
	static MCDValue finalParameter(MCDJobApi jobApi, String strName) throws MCDException
	{
		assertEquals(1, jobApi.getFinalResults().size());
		return jobApi.getFinalResults().get(0).getResponses().getItemByIndex(0).getResponseParameters().getItemByName(strName).getValue();
	}
}
