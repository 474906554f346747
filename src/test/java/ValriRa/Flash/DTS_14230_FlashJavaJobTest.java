package ValriRa.Flash;

import static ValriRa.Flash.FlashJobTests.bytes;
import static ValriRa.Flash.FlashJobTests.finalParameter;
import static ValriRa.Flash.FlashJobTests.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import asam.d.MCDDbFlashDataBlock;
import asam.d.MCDDbFlashSession;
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
		byte[] first = bytes(1000);
		byte[] second = bytes(300);
		byte[] third = bytes(77);
		MCDDbFlashSession session = new MCDDbFlashSession("Session",
				new MCDDbFlashDataBlock("Block1", 0, new DtsDbFlashSegment("S1", 0x1000, first)),
				new MCDDbFlashDataBlock("Block2", 0x100000, new DtsDbFlashSegment("S2", 0x2000, second), new DtsDbFlashSegment("S3", 0x3000, third)));
		SimulatedEcu ecu = new SimulatedEcu("14230", 0, 0x0FFFFFFF, 129);
		MCDJobApi jobApi = new MCDJobApi();

		assertEquals(0, run(JOB, session, ecu, jobApi));
		assertEquals(0, finalParameter(jobApi, "sys_Rcode").getUint32());
		assertArrayEquals(first, ecu.read(0x1000, 1000));
		assertArrayEquals(second, ecu.read(0x102000, 300));
		assertArrayEquals(third, ecu.read(0x103000, 77));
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
		MCDDbFlashSession session = new MCDDbFlashSession("Session", new MCDDbFlashDataBlock("Block1", 0, new DtsDbFlashSegment("S1", 0x20000, bytes(10))));
		SimulatedEcu ecu = new SimulatedEcu("14230", 0, 0xFFFF, 129);
		MCDJobApi jobApi = new MCDJobApi();

		assertEquals(1, run(JOB, session, ecu, jobApi));
		assertEquals(1, finalParameter(jobApi, "sys_Rcode").getUint32());
		assertEquals("downloadData/RequestDownload: service execution failed.", finalParameter(jobApi, "sys_message").getValueAsString());
		assertTrue(ecu.getWrittenRanges().isEmpty());
	}

	@Test
	public void failsOnBlockSizeOfOne() throws Exception
	{
		MCDDbFlashSession session = new MCDDbFlashSession("Session", new MCDDbFlashDataBlock("Block1", 0, new DtsDbFlashSegment("S1", 0x1000, bytes(10))));
		MCDJobApi jobApi = new MCDJobApi();

		assertEquals(1, run(JOB, session, new SimulatedEcu("14230", 0, 0x0FFFFFFF, 1), jobApi));
		assertEquals(1, finalParameter(jobApi, "sys_Rcode").getUint32());
		assertEquals("downloadData/TransferData: invalid block size granted by ECU.", finalParameter(jobApi, "sys_message").getValueAsString());
	}
}
