/*
 * Runs the 15765 flash job, which reports through one final result with or without an error rather
 * than through sys_Rcode. A two-block flash must land in ECU memory, with progress never falling
 * and ending at 100. Three hundred one-byte transfers must still write the data in order. A
 * refused RequestDownload must give the negative response text as the error's vendor code
 * description.
 */
package ValriRa.Flash;

import static ValriRa.Flash.FlashJobTests.assertTwoBlocksFlashed;
import static ValriRa.Flash.FlashJobTests.bytes;
import static ValriRa.Flash.FlashJobTests.oneSegment;
import static ValriRa.Flash.FlashJobTests.run;
import static ValriRa.Flash.FlashJobTests.twoBlocks;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import asam.d.MCDJobApi;
import asam.d.MCDResult;

import dserver.SimulatedEcu;

import org.junit.Test;

public class DTS_15765_FlashJavaJobTest
{
	private static final String JOB = "DTS_15765_FlashJavaJob";

	@Test
	public void flashesTwoBlocks() throws Exception
	{
		SimulatedEcu ecu = new SimulatedEcu("15765", 0, 0x0FFFFFFF, 258);
		MCDJobApi jobApi = new MCDJobApi();

		assertEquals(0, run(JOB, twoBlocks(), ecu, jobApi));
		assertEquals(1, jobApi.getFinalResults().size());
		assertFalse(jobApi.getFinalResults().get(0).hasError());
		assertTwoBlocksFlashed(ecu);
		short sLast = 0;
		// Each value must be no less than the one before and at most 100. sLast starts at 0, so a
		// negative first value fails.
		for (short sProgress : jobApi.getProgress())
		{
			assertTrue("progress " + jobApi.getProgress(), sProgress >= sLast && sProgress <= 100);
			sLast = sProgress;
		}
		// After the loop, sLast holds the last progress value.
		assertEquals(100, sLast);
	}

	@Test
	public void wrapsBlockSequenceCounter() throws Exception
	{
		// MNOBL 3: one byte per TransferData, so 300 of them
		byte[] data = bytes(300);
		SimulatedEcu ecu = new SimulatedEcu("15765", 0, 0x0FFFFFFF, 3);
		MCDJobApi jobApi = new MCDJobApi();

		assertEquals(0, run(JOB, oneSegment(0x1000, data), ecu, jobApi));
		// Reads back all 300 bytes, so any transfer written out of order or to the wrong place
		// fails.
		assertArrayEquals(data, ecu.read(0x1000, 300));
	}

	@Test
	public void failsWhenEcuRefusesRequestDownload() throws Exception
	{
		MCDJobApi jobApi = new MCDJobApi();

		assertEquals(1, run(JOB, oneSegment(0x20000, bytes(10)), new SimulatedEcu("15765", 0, 0xFFFF, 258), jobApi));
		assertEquals(1, jobApi.getFinalResults().size());
		MCDResult result = jobApi.getFinalResults().get(0);
		assertTrue(result.hasError());
		assertEquals("Error during requestDownload: Service execution of RequestDownload failed. Negative response: 0x31 requestOutOfRange", result.getError().getVendorCodeDescription());
	}
}
