/*
 * Runs the 14230 flash job through FlashRunner against a simulated ECU and checks the return code,
 * sys_Rcode, sys_message and the ECU's memory. A two-block session must flash and end with
 * progress 100. Each failure case must return 1 and name its cause in sys_message: a session
 * without data blocks, an address outside the flash range, a granted block size of 1, segment data
 * that throws, and data shorter than its declared size.
 */
package ValriRa.Flash;

import static ValriRa.Flash.FlashJobTests.assertTwoBlocksFlashed;
import static ValriRa.Flash.FlashJobTests.bytes;
import static ValriRa.Flash.FlashJobTests.finalParameter;
import static ValriRa.Flash.FlashJobTests.oneSegment;
import static ValriRa.Flash.FlashJobTests.run;
import static ValriRa.Flash.FlashJobTests.twoBlocks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import asam.d.MCDDbFlashSession;
import asam.d.MCDException;
import asam.d.MCDJobApi;

import com.softing.dts.DtsDbFlashSegment;

import dserver.SimulatedEcu;

import org.junit.Test;

public class DTS_14230_FlashJavaJobTest
{
	private static final String JOB = "DTS_14230_FlashJavaJob";

	@Test
	public void flashesTwoBlocks() throws Exception
	{
		// The flash range 0 to 0x0FFFFFFF covers both blocks of twoBlocks. Their highest byte is
		// at 0x01003000 + 76.
		SimulatedEcu ecu = new SimulatedEcu("14230", 0, 0x0FFFFFFF, 129);
		MCDJobApi jobApi = new MCDJobApi();

		assertEquals(0, run(JOB, twoBlocks(), ecu, jobApi));
		assertEquals(0, finalParameter(jobApi, "sys_Rcode").getUint32());
		assertTwoBlocksFlashed(ecu);
		// Only the last progress value is checked. The cast makes the call compare it as a number
		// with 100.
		assertEquals(100, (short)jobApi.getProgress().get(jobApi.getProgress().size() - 1));
	}

	@Test
	public void failsOnEmptySession() throws Exception
	{
		MCDJobApi jobApi = new MCDJobApi();

		assertEquals(1, run(JOB, new MCDDbFlashSession("Empty"), new SimulatedEcu("14230", 0, 0x0FFFFFFF, 129), jobApi));
		assertEquals(1, finalParameter(jobApi, "sys_Rcode").getUint32());
		assertEquals("No data blocks contained in session: Empty", finalParameter(jobApi, "sys_message").getValueAsString());
	}

	@Test
	public void failsWhenEcuRefusesRequestDownload() throws Exception
	{
		// The flash range ends at 0xFFFF, so the segment at 0x20000 lies outside it, and the ECU
		// must not be written at all.
		SimulatedEcu ecu = new SimulatedEcu("14230", 0, 0xFFFF, 129);
		MCDJobApi jobApi = new MCDJobApi();

		assertEquals(1, run(JOB, oneSegment(0x20000, bytes(10)), ecu, jobApi));
		assertEquals(1, finalParameter(jobApi, "sys_Rcode").getUint32());
		assertEquals("downloadData/RequestDownload: service execution failed.", finalParameter(jobApi, "sys_message").getValueAsString());
		assertTrue(ecu.getWrittenRanges().isEmpty());
	}

	@Test
	public void failsOnBlockSizeOfOne() throws Exception
	{
		MCDJobApi jobApi = new MCDJobApi();

		// With a block length of 1, the job reports an invalid block size instead of sending
		// TransferData.
		assertEquals(1, run(JOB, oneSegment(0x1000, bytes(10)), new SimulatedEcu("14230", 0, 0x0FFFFFFF, 1), jobApi));
		assertEquals(1, finalParameter(jobApi, "sys_Rcode").getUint32());
		assertEquals("downloadData/TransferData: invalid block size granted by ECU.", finalParameter(jobApi, "sys_message").getValueAsString());
	}

	@Test
	public void failsOnUnreadableSegmentData() throws Exception
	{
		// The anonymous subclass throws on reading, and the exception's text must reach
		// sys_message unchanged.
		DtsDbFlashSegment segment = new DtsDbFlashSegment("S1", 0x1000, bytes(10))
		{
			@Override
			public byte[] getBinaryData() throws MCDException
			{
				throw new MCDException("segment data unreadable");
			}
		};
		MCDJobApi jobApi = new MCDJobApi();

		assertEquals(1, run(JOB, oneSegment(segment), new SimulatedEcu("14230", 0, 0x0FFFFFFF, 129), jobApi));
		assertEquals("segment data unreadable", finalParameter(jobApi, "sys_message").getValueAsString());
	}

	@Test
	public void failsOnSegmentDataShorterThanItsSize() throws Exception
	{
		// 10 bytes of data for a declared 300
		DtsDbFlashSegment segment = new DtsDbFlashSegment("S1", 0x1000, bytes(10))
		{
			@Override
			public long getUncompressedSize() throws MCDException
			{
				return 300;
			}
		};
		MCDJobApi jobApi = new MCDJobApi();

		assertEquals(1, run(JOB, oneSegment(segment), new SimulatedEcu("14230", 0, 0x0FFFFFFF, 129), jobApi));
		// Only the prefix of the message is fixed; the rest is left open.
		assertTrue(finalParameter(jobApi, "sys_message").getValueAsString().startsWith("downloadData/TransferData: "));
	}
}
