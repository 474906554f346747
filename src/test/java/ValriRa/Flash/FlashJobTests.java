/*
 * Shared helpers for the flash job tests: fixed pseudo-random test data, sessions of one or two
 * data blocks, a run through FlashRunner with its printout discarded, and access to the job's
 * single final result. twoBlocks and assertTwoBlocksFlashed must agree: a segment's ECU address is
 * its block's offset plus its source start address.
 */
package ValriRa.Flash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import asam.d.MCDDbFlashDataBlock;
import asam.d.MCDDbFlashSession;
import asam.d.MCDException;
import asam.d.MCDJobApi;
import asam.d.MCDValue;

import com.softing.dts.DtsDbFlashSegment;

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
	static final byte[] FIRST = bytes(1000);
	static final byte[] SECOND = bytes(2000);
	static final byte[] THIRD = bytes(77);

	/**
	 * Seeding Random with the length gives the same bytes on every call with that length. The
	 * three constants differ because their lengths differ.
	 */
	static byte[] bytes(int iLength)
	{
		byte[] data = new byte[iLength];
		new Random(iLength).nextBytes(data);
		return data;
	}

	// FIRST at 0x1000; then a block at offset 0x01000000 with SECOND at 0x2000 and THIRD at 0x3000
	static MCDDbFlashSession twoBlocks()
	{
		return new MCDDbFlashSession("Session",
				new MCDDbFlashDataBlock("Block1", 0, new DtsDbFlashSegment("S1", 0x1000, FIRST)),
				new MCDDbFlashDataBlock("Block2", 0x01000000, new DtsDbFlashSegment("S2", 0x2000, SECOND), new DtsDbFlashSegment("S3", 0x3000, THIRD)));
	}

	static void assertTwoBlocksFlashed(SimulatedEcu ecu)
	{
		assertArrayEquals(FIRST, ecu.read(0x1000, FIRST.length));
		// 0x01000000 block offset + 0x2000 source start address.
		assertArrayEquals(SECOND, ecu.read(0x01002000, SECOND.length));
		assertArrayEquals(THIRD, ecu.read(0x01003000, THIRD.length));
	}

	static MCDDbFlashSession oneSegment(long lAddress, byte[] data)
	{
		return oneSegment(new DtsDbFlashSegment("S1", lAddress, data));
	}

	static MCDDbFlashSession oneSegment(DtsDbFlashSegment segment)
	{
		return new MCDDbFlashSession("Session", new MCDDbFlashDataBlock("Block1", 0, segment));
	}

	static int run(String strJob, MCDDbFlashSession session, SimulatedEcu ecu, MCDJobApi jobApi) throws Exception
	{
		// The null stream discards what FlashRunner prints; only its return code and what jobApi
		// kept are checked.
		return FlashRunner.run(strJob, session, ecu, jobApi, new PrintStream(OutputStream.nullOutputStream()));
	}

	// a parameter of the job's one final result
	static MCDValue finalParameter(MCDJobApi jobApi, String strName) throws MCDException
	{
		// Fails the test unless exactly one final result was sent, then reads the named parameter
		// of that result's first response.
		assertEquals(1, jobApi.getFinalResults().size());
		return jobApi.getFinalResults().get(0).getResponses().getItemByIndex(0).getResponseParameters().getItemByName(strName).getValue();
	}
}
