/*
 * Stand-in of the D-server's part in a flash job, from the command line:
 *   java -cp target/classes dserver.FlashRunner <job> [<block> ...]
 * <job> is the simple name of a job class in ValriRa.Flash; each <block> is one data block,
 * [OFFSET:]FILE@ADDRESS[,FILE@ADDRESS...], each FILE@ADDRESS one segment with that file's bytes.
 * The job runs against a simulated ECU that speaks the protocol its name names.
 */
package dserver;

import asam.d.MCDDbFlashDataBlock;
import asam.d.MCDDbFlashSegment;
import asam.d.MCDDbFlashSession;
import asam.d.MCDFlashJob;
import asam.d.MCDJobApi;
import asam.d.MCDLogicalLink;
import asam.d.MCDRequestParameters;
import asam.d.MCDResponseParameters;
import asam.d.MCDResult;
import asam.job.FlashJobTemplate;

import com.softing.dts.DtsDbFlashSegment;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.CRC32;

public class FlashRunner
{
	public static void main(String[] args) throws Exception
	{
		if (args.length < 1)
		{
			System.err.println("usage: FlashRunner <job> [[OFFSET:]FILE@ADDRESS[,FILE@ADDRESS...] ...]");
			System.exit(2);
		}
		MCDDbFlashDataBlock[] blocks = new MCDDbFlashDataBlock[args.length - 1];
		for (int i = 1; i < args.length; i++)
		{
			blocks[i - 1] = parseBlock("Block" + i, args[i]);
		}
		String strProtocol = null;
		for (String strName : new String[] {"14230", "15765", "J1939"})
		{
			if (args[0].contains(strName))
			{
				strProtocol = strName;
			}
		}
		// flash range 0x00000000-0x0FFFFFFF; block length TREP 129, or MNOBL 258 for ISO 15765
		SimulatedEcu ecu = new SimulatedEcu(strProtocol, 0x00000000L, 0x0FFFFFFFL, "15765".equals(strProtocol) ? 258 : 129);
		System.exit(run(args[0], new MCDDbFlashSession("Session", blocks), ecu, new MCDJobApi(), System.out));
	}

	/**
	 * Creates the job as the D-server does, executes it on a link to the ECU and prints what it
	 * reported and what the ECU's memory holds. Returns 1 when a final result reports a failure,
	 * else 0.
	 */
	public static int run(String strJob, MCDDbFlashSession session, SimulatedEcu ecu, MCDJobApi jobApi, PrintStream out) throws Exception
	{
		FlashJobTemplate job = (FlashJobTemplate)Class.forName("ValriRa.Flash." + strJob).getDeclaredConstructor().newInstance();
		job.execute(new MCDRequestParameters(new String[0]), jobApi, new MCDLogicalLink(ecu), new MCDFlashJob(), session);

		for (String strMessage : jobApi.getMessages())
		{
			out.println("message: " + strMessage);
		}
		StringBuffer sProgress = new StringBuffer("progress:");
		for (short sValue : jobApi.getProgress())
		{
			sProgress.append(" " + sValue);
		}
		out.println(sProgress);

		int iExitCode = 0;
		for (MCDResult result : jobApi.getFinalResults())
		{
			if (result.hasError())
			{
				out.println("result: error " + result.getError().getCode() + " " + result.getError().getCodeDescription() + " " + result.getError().getVendorCodeDescription());
				iExitCode = 1;
			}
			else if (result.getResponses().getCount() > 0)
			{
				MCDResponseParameters params = result.getResponses().getItemByIndex(0).getResponseParameters();
				long lReturnCode = params.getItemByName("sys_Rcode").getValue().getUint32();
				out.println("result: sys_Rcode " + lReturnCode + ", sys_message " + params.getItemByName("sys_message").getValue().getValueAsString());
				if (lReturnCode != 0)
				{
					iExitCode = 1;
				}
			}
			else
			{
				out.println("result: succeeded");
			}
		}

		for (long[] range : ecu.getWrittenRanges())
		{
			CRC32 crc = new CRC32();
			crc.update(ecu.read(range[0], (int)range[1]));
			out.println(String.format("ECU memory 0x%08X, %d bytes, CRC-32 0x%08X", range[0], range[1], crc.getValue()));
		}
		return iExitCode;
	}

	// one data block: [OFFSET:]FILE@ADDRESS[,FILE@ADDRESS...]
	private static MCDDbFlashDataBlock parseBlock(String strName, String strBlock) throws IOException
	{
		long lOffset = 0;
		int iColon = strBlock.indexOf(':');
		if (iColon >= 0)
		{
			lOffset = parseNumber(strBlock.substring(0, iColon));
			strBlock = strBlock.substring(iColon + 1);
		}
		String[] astrSegments = strBlock.split(",");
		MCDDbFlashSegment[] segments = new MCDDbFlashSegment[astrSegments.length];
		for (int i = 0; i < astrSegments.length; i++)
		{
			int iAt = astrSegments[i].lastIndexOf('@');
			String strFile = astrSegments[i].substring(0, iAt);
			segments[i] = new DtsDbFlashSegment(strFile, parseNumber(astrSegments[i].substring(iAt + 1)), Files.readAllBytes(Paths.get(strFile)));
		}
		return new MCDDbFlashDataBlock(strName, lOffset, segments);
	}

	// 0x-hex or decimal
	private static long parseNumber(String strNumber)
	{
		if (strNumber.startsWith("0x") || strNumber.startsWith("0X"))
		{
			return Long.parseLong(strNumber.substring(2), 16);
		}
		return Long.parseLong(strNumber);
	}
}
