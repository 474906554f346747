/*
 * Stand-in of the ECU (the device) behind a logical link of the stand-in D-server. It speaks the
 * services of one protocol as the flash jobs use them, keeps the bytes flashed to it in a memory
 * of its own, checks each request against its state and answers from that state.
 */
package dserver;

import asam.d.MCDException;
import asam.d.MCDRequestParameters;
import asam.d.MCDResponse;
import asam.d.MCDResponseParameter;
import asam.d.MCDResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SimulatedEcu
{
	// execution states: all responses positive, all negative (the stand-in's choice)
	private static final int ALL_POSITIVE = 25353;
	private static final int ALL_NEGATIVE = 25349;
	// runtime transmission mode 27139: send only
	private static final int SEND_ONLY = 27139;
	// the error indicator of a DM15 with status 5 (the stand-in's choice)
	private static final int ERROR_REQUEST_REFUSED = 1;

	// the request parameters of the services of each protocol
	private static final Map<String, Map<String, String[]>> SERVICES = Map.of(
		"14230", Map.of(
			"RequestDownload", new String[] {"NOMAB", "NOMSB", "MA", "UCMS"},
			"TransferData", new String[] {"TRTP"},
			"RequestTransferExit", new String[0]),
		"15765", Map.of(
			"RequestDownload", new String[] {"NOMAB", "NOMSB", "MA", "UCMS"},
			"TransferData", new String[] {"BSC", "TRPR"},
			"RequestTransferExit", new String[0]),
		"J1939", Map.of(
			"DM13", new String[] {"SPN_639", "SPN_622", "SPN_608", "SPN_1230", "SPN_1234", "SPN_1233", "SPN_1232", "SPN_1231", "SPN_5588", "SPN_625", "SPN_1235", "SPN_2618", "SPN_1236", "SPN_2619"},
			"DM14", new String[] {"SPN_1641", "SPN_1642", "SPN_1643", "SPN_1644", "SPN_1645", "SPN_1640"},
			"DM16_DM15", new String[] {"SPN_1650", "SPN_1651"}));

	// negative response codes and their names
	private static final Map<Integer, String> NRC_NAMES = Map.of(
		0x13, "incorrectMessageLengthOrInvalidFormat",
		0x24, "requestSequenceError",
		0x31, "requestOutOfRange",
		0x73, "wrongBlockSequenceCounter");

	private String m_strProtocol;
	private long m_lFlashStart;
	private long m_lFlashEnd;
	private long m_lBlockLength;
	private TreeMap<Long, Byte> m_memory = new TreeMap<Long, Byte>();

	// the download (J1939: the write) in progress: where its next bytes go and how many are still
	// to come
	private boolean m_bDownloadOpen = false;
	private long m_lNextAddress = 0;
	private long m_lRemaining = 0;
	// ISO 15765: the block sequence counter the next TransferData must carry
	private int m_iBlockSequenceCounter = 0;
	// J1939: the broadcast pattern the last DM13 asked for, null before any DM13
	private String m_strBroadcastState = null;

	/**
	 * @param strProtocol "14230", "15765" or "J1939"
	 * @param lFlashStart first address of the flash range
	 * @param lFlashEnd last address of the flash range
	 * @param lBlockLength the maximum block length granted for a download: TREP (service id
	 * included) or MNOBL (service id and block sequence counter included)
	 */
	public SimulatedEcu(String strProtocol, long lFlashStart, long lFlashEnd, long lBlockLength)
	{
		m_strProtocol = strProtocol;
		m_lFlashStart = lFlashStart;
		m_lFlashEnd = lFlashEnd;
		m_lBlockLength = lBlockLength;
	}

	/**
	 * The request parameters of a service, or null when the ECU does not know the service.
	 */
	public String[] getRequestParameterNames(String strService)
	{
		return SERVICES.get(m_strProtocol).get(strService);
	}

	public MCDResult execute(String strService, MCDRequestParameters params, int iTransmissionMode) throws MCDException
	{
		MCDResult result = m_strProtocol.equals("J1939") ? executeJ1939(strService, params) : executeDownload(strService, params);
		// a service that is sent only is not answered
		if (iTransmissionMode == SEND_ONLY)
		{
			return new MCDResult(result.getResultState().getExecutionState(), new String[0]);
		}
		return result;
	}

	/**
	 * J1939: the broadcast pattern the last DM13 asked for ("Indefinite suspension of all
	 * broadcasts" or "Resuming normal broadcast pattern"), or null when none was sent.
	 */
	public String getBroadcastState()
	{
		return m_strBroadcastState;
	}

	// ISO 14230 and ISO 15765: RequestDownload, TransferData, RequestTransferExit
	private MCDResult executeDownload(String strService, MCDRequestParameters params) throws MCDException
	{
		boolean b14230 = m_strProtocol.equals("14230");
		if (strService.equals("RequestDownload"))
		{
			long lAddress = params.getItemByName("MA").getValue().getUint32();
			long lSize = params.getItemByName("UCMS").getValue().getUint32();
			if (m_bDownloadOpen)
			{
				return negative(0x34, 0x24);
			}
			if (!openDownload(lAddress, lSize))
			{
				return negative(0x34, 0x31);
			}
			return positive(new String[] {b14230 ? "TREP" : "MNOBL"}, m_lBlockLength);
		}
		if (strService.equals("TransferData"))
		{
			byte[] data = params.getItemByName(b14230 ? "TRTP" : "TRPR").getValue().getBytefield();
			if (!m_bDownloadOpen)
			{
				return negative(0x36, 0x24);
			}
			if (!b14230 && params.getItemByName("BSC").getValue().getUint32() != m_iBlockSequenceCounter)
			{
				return negative(0x36, 0x73);
			}
			// the block length counts the service id, and for ISO 15765 the block sequence counter
			if (data.length > m_lBlockLength - (b14230 ? 1 : 2))
			{
				return negative(0x36, 0x13);
			}
			if (data.length > m_lRemaining)
			{
				return negative(0x36, 0x31);
			}
			store(data);
			m_iBlockSequenceCounter = (m_iBlockSequenceCounter + 1) & 0xFF;
			return positive(new String[0]);
		}
		// RequestTransferExit
		if (!m_bDownloadOpen || m_lRemaining > 0)
		{
			return negative(0x37, 0x24);
		}
		m_bDownloadOpen = false;
		return positive(new String[0]);
	}

	// SAE J1939: DM13, DM14, DM16_DM15
	private MCDResult executeJ1939(String strService, MCDRequestParameters params) throws MCDException
	{
		if (strService.equals("DM13"))
		{
			// sent to all devices, not answered
			m_strBroadcastState = params.getItemByName("SPN_2618").getValue().getValueAsString();
			return new MCDResult(ALL_POSITIVE, new String[0]);
		}
		if (strService.equals("DM14"))
		{
			long lMode = params.getItemByName("SPN_1642").getValue().getUint32();
			if (lMode == 4)
			{
				// operation completed: closes the write
				m_bDownloadOpen = false;
				return new MCDResult(ALL_POSITIVE, new String[0]);
			}
			long lAddress = params.getItemByName("SPN_1643").getValue().getUint32() << 24 | params.getItemByName("SPN_1644").getValue().getUint32();
			long lLength = params.getItemByName("SPN_1640").getValue().getUint32();
			if (lMode != 2 || !openDownload(lAddress, lLength))
			{
				return dm15(5, ERROR_REQUEST_REFUSED, 0);
			}
			return dm15(0, 0, lLength);
		}
		// DM16_DM15
		byte[] data = params.getItemByName("SPN_1651").getValue().getBytefield();
		if (!m_bDownloadOpen || data.length > m_lRemaining)
		{
			return dm15(5, ERROR_REQUEST_REFUSED, 0);
		}
		store(data);
		return dm15(4, 0, data.length);
	}

	/**
	 * The bytes at an address; flash that was not written reads 0xFF.
	 */
	public byte[] read(long lAddress, int iLength)
	{
		byte[] data = new byte[iLength];
		for (int i = 0; i < iLength; i++)
		{
			data[i] = m_memory.getOrDefault(lAddress + i, (byte)0xFF);
		}
		return data;
	}

	/**
	 * Each contiguous range of memory written, as start address and length, in address order.
	 */
	public List<long[]> getWrittenRanges()
	{
		List<long[]> ranges = new ArrayList<long[]>();
		long[] range = null;
		for (long lAddress : m_memory.keySet())
		{
			if (range == null || lAddress != range[0] + range[1])
			{
				range = new long[] {lAddress, 0};
				ranges.add(range);
			}
			range[1]++;
		}
		return ranges;
	}

	// opens a download of the range when it lies in the flash range
	private boolean openDownload(long lAddress, long lSize)
	{
		if (lAddress < m_lFlashStart || lAddress + lSize - 1 > m_lFlashEnd)
		{
			return false;
		}
		m_bDownloadOpen = true;
		m_lNextAddress = lAddress;
		m_lRemaining = lSize;
		m_iBlockSequenceCounter = 1;
		return true;
	}

	// stores the bytes at the download's next address
	private void store(byte[] data)
	{
		for (byte b : data)
		{
			m_memory.put(m_lNextAddress++, b);
		}
		m_lRemaining -= data.length;
	}

	// a positive result with one response whose parameters have the given values
	private MCDResult positive(String[] astrNames, long... alValues) throws MCDException
	{
		MCDResult result = new MCDResult(ALL_POSITIVE, astrNames);
		MCDResponse response = result.getResponses().add(null, true);
		for (int i = 0; i < astrNames.length; i++)
		{
			response.getResponseParameters().getItemByName(astrNames[i]).getValue().setUint32(alValues[i]);
		}
		return result;
	}

	// a DM15: status, EDCP extension (0xFF: not used), error indicator, seed (0xFFFF: no key
	// needed), length
	private MCDResult dm15(long lStatus, long lErrorIndicator, long lLength) throws MCDException
	{
		return positive(new String[] {"SPN_1646", "SPN_1647", "SPN_1648", "SPN_1599", "SPN_1649"}, lStatus, 0xFF, lErrorIndicator, 0xFFFF, lLength);
	}

	// a negative response: NRC, and the message 7F, service id, NRC
	private MCDResult negative(int iServiceId, int iNrc) throws MCDException
	{
		MCDResult result = new MCDResult(ALL_NEGATIVE, new String[] {"NRC"});
		MCDResponse response = result.getResponses().add(null, false);
		MCDResponseParameter nrc = response.getResponseParameters().getItemByName("NRC");
		nrc.getCodedValue().setUint32(iNrc);
		nrc.getValue().setValueAsString(NRC_NAMES.get(iNrc));
		response.getResponseMessage().setBytefield(new byte[] {0x7F, (byte)iServiceId, (byte)iNrc});
		return result;
	}
}
