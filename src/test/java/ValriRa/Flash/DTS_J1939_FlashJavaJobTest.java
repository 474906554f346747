/*
 * Runs the J1939 flash job and checks sys_Rcode, the ECU's memory and its broadcast state. After a
 * successful flash, and after a refused address, the ECU must report resuming normal broadcast.
 * With an empty session the broadcast state must stay null, so the job fails before changing it.
 */
package ValriRa.Flash;

import static ValriRa.Flash.FlashJobTests.assertTwoBlocksFlashed;
import static ValriRa.Flash.FlashJobTests.bytes;
import static ValriRa.Flash.FlashJobTests.finalParameter;
import static ValriRa.Flash.FlashJobTests.oneSegment;
import static ValriRa.Flash.FlashJobTests.run;
import static ValriRa.Flash.FlashJobTests.twoBlocks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import asam.d.MCDDbFlashSession;
import asam.d.MCDJobApi;

import dserver.SimulatedEcu;

import org.junit.Test;

public class DTS_J1939_FlashJavaJobTest
{
	private static final String JOB = "DTS_J1939_FlashJavaJob";

	@Test
	public void flashesTwoBlocks() throws Exception
	{
		// the second block lies at 0x01000000 and up, so DM14 uses the pointer extension
		SimulatedEcu ecu = new SimulatedEcu("J1939", 0, 0x0FFFFFFF, 0);
		MCDJobApi jobApi = new MCDJobApi();

		assertEquals(0, run(JOB, twoBlocks(), ecu, jobApi));
		assertEquals(0, finalParameter(jobApi, "sys_Rcode").getUint32());
		assertTwoBlocksFlashed(ecu);
		assertEquals("Resuming normal broadcast pattern", ecu.getBroadcastState());
	}

	@Test
	public void failsOnAddressOutsideFlash() throws Exception
	{
		SimulatedEcu ecu = new SimulatedEcu("J1939", 0, 0x0FFFFFFF, 0);
		MCDJobApi jobApi = new MCDJobApi();

		// 0x10000000 is one above the last flash address 0x0FFFFFFF, so the ECU answers DM15 with
		// status 5. The broadcast state must still be restored after the failure.
		assertEquals(1, run(JOB, oneSegment(0x10000000L, bytes(10)), ecu, jobApi));
		assertEquals(1, finalParameter(jobApi, "sys_Rcode").getUint32());
		assertEquals("Error: DM15 responded with status 5(Operation Failed): Expected value 0 (Proceed). Aborting.", finalParameter(jobApi, "sys_message").getValueAsString());
		assertEquals("Resuming normal broadcast pattern", ecu.getBroadcastState());
	}

	@Test
	public void failsOnEmptySession() throws Exception
	{
		SimulatedEcu ecu = new SimulatedEcu("J1939", 0, 0x0FFFFFFF, 0);
		MCDJobApi jobApi = new MCDJobApi();

		assertEquals(1, run(JOB, new MCDDbFlashSession("Empty"), ecu, jobApi));
		assertEquals(1, finalParameter(jobApi, "sys_Rcode").getUint32());
		assertNull(ecu.getBroadcastState());
	}
}
