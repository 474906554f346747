package ValriRa.Flash;

import asam.d.MCDDbFlashDataBlock;
import asam.d.MCDDbFlashDataBlocks;
import asam.d.MCDDbFlashSegment;
import asam.d.MCDDbFlashSegments;
import asam.d.MCDDbFlashSession;
import asam.d.MCDException;
import asam.d.MCDFlashJob;
import asam.d.MCDFlashSegmentIterator;
import asam.d.MCDJobApi;
import asam.d.MCDLogicalLink;
import asam.d.MCDRequest;
import asam.d.MCDRequestParameter;
import asam.d.MCDRequestParameters;
import asam.d.MCDResponse;
import asam.d.MCDResponseParameter;
import asam.d.MCDResponseParameters;
import asam.d.MCDResponses;
import asam.d.MCDResult;
import asam.d.MCDResults;
import asam.d.MCDService;
import asam.d.MCDValue;
import asam.job.FlashJobTemplate;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class DTS_J1939_FlashJavaJob implements FlashJobTemplate
{
	@Override
	public void execute(MCDRequestParameters inputParameters, MCDJobApi jobHandler, MCDLogicalLink link,
			MCDFlashJob apiJobObject, MCDDbFlashSession session) throws MCDException
	{
		// Stores all variables that are valid throughout the whole job.
		m_jobHandler = jobHandler;
		m_link = link;
		m_apiJobObject = apiJobObject;
		
		// These assignments override the field initializers on every run, so file output and
		// timing stay off unless changed here.
		m_bWriteToFile = false; // NOTE: This variable controls whether download data is written to a local file.
		m_bTimeMeasurement = false; // NOTE: This variable controls, if elapsed time is measured in this job.
		
		// Local variables used within the scope of this method
		String strSessionName = "";
		MCDDbFlashDataBlocks flashDataBlocks = null;
		MCDDbFlashDataBlock flashDataBlock = null;

		long lNumberOfBlocks = 0;
		long lStartTime = 0;
		
		long lBlockCounter = 0;
		
		// Only the low 16 bits of this key reach DM14 (see createDM14Service).
		m_keyUserLevel = 0xABCD;
		
		reportIntermediateMessage(">>> Entering: SAE_J1939_FlashJavaJob <<<");
		
		try
		{	
			// Get relevant session from where to write data.
			if (session == null)
			{
				setResult(1, "No flash session assigned!");
				return;
			}
			
			strSessionName = session.getShortName();
			reportIntermediateMessage(">>> FlashSession: " + strSessionName);
			
			// Get number of data blocks to download.
			flashDataBlocks = session.getDbDataBlocks();
			lNumberOfBlocks = flashDataBlocks.getCount();
			
			// A session without data blocks ends with return code 1, not success.
			if(lNumberOfBlocks <= 0)
			{
				setResult(1, "No data blocks contained in session: " + strSessionName);
				return;
			}

			if(m_bTimeMeasurement == true)
			{
				lStartTime = System.currentTimeMillis();
			}
					
			// DM13 suspends broadcasts on all devices before any block is sent. The matching
			// resume follows after the last block, or after a failed one.
			if(sendStartStopCommunication("Stop") == false) // Send DM13.
			{
				return;
			}
				
			// Go through the data blocks
			lBlockCounter = 0;
			while (lBlockCounter < lNumberOfBlocks)
			{
				flashDataBlock = flashDataBlocks.getItemByIndex(lBlockCounter);
				reportIntermediateMessage("Downloading block " + (lBlockCounter + 1) + " of " + lNumberOfBlocks + " data blocks");
				// downloadDatablock has already sent the failure result, so the job only resumes
				// the broadcasts and returns.
				if(downloadDatablock(flashDataBlock) == false)
				{
					sendStartStopCommunication("Start"); // Send DM13.
					return;
				}
				lBlockCounter++;
			}
							
			if(sendStartStopCommunication("Start") == false) // Send DM13.
			{
				return;
			}
			
			if(m_bTimeMeasurement == true)
			{
				reportIntermediateMessage("Elapsed Time: " + (System.currentTimeMillis() - lStartTime) + " ms");
			}
			
			setResult(0, ">>> Finished: SAE_J1939_FlashJavaJob <<<");
			return;
		}
		catch (MCDException ex)
		{
			// Any MCDException escaping the download is sent as return code 1 with its code
			// description. Once blocks were counted, DM13 stop was sent, so the broadcasts resume.
			setResult(1, ex.getError().getCodeDescription());
			if(lNumberOfBlocks > 0)
			{
				sendStartStopCommunication("Start"); // Send DM13.
			}
			return;
		}
	}

	/**
	 * Writes every segment of one data block in index order. The block's address offset is added
	 * to each segment's start address. A false return means setResult was already called.
	 */
	private boolean downloadDatablock(MCDDbFlashDataBlock flashDataBlock)
	{
		// Local variables used within the scope of this method
		MCDDbFlashSegments flashSegments = null;
		MCDDbFlashSegment flashSegment = null;
		StringBuffer sMessage = null;
		String strBlockName = "", strSegmentName = "";
		long lNumberOfSegments = 0;
		long lTargetOffset = 0;
		long lSegmentCounter = 0;
		long lSegmentStartAddress = 0;
		long lSegmentSize = 0;
		
		try
		{
			// Get block name and address offset.
			strBlockName = flashDataBlock.getShortName(); 
			lTargetOffset = flashDataBlock.getAddressOffset();
				
			// Retrieve segments contained in the current data block.
			try
			{
				flashSegments = flashDataBlock.getDbFlashSegments();
				lNumberOfSegments = flashSegments.getCount();
			}
			catch (MCDException ex)
			{
				// A failure while listing segments gets its own message naming the block.
				setResult(1, "Cannot get flash segments from data block " + strBlockName);
				return false;
			}
					
			// For each segment in current data block
			lSegmentCounter = 0;
			
			while (lSegmentCounter < lNumberOfSegments)
			{
				flashSegment = flashSegments.getItemByIndex(lSegmentCounter);
				strSegmentName = flashSegment.getShortName();
				lSegmentStartAddress = flashSegment.getSourceStartAddress();
				lSegmentSize = (int)flashSegment.getUncompressedSize();
					
				if(m_bWriteToFile)
				{
					//Initialize the file stream where the download will be recorded:
					try
					{
						// With file output on, each segment gets its own file in the temp
						// directory named block_segment.txt. transferData appends each chunk to
						// it, and it is closed once the segment is written.
						FileOutputStream out = new FileOutputStream((System.getProperty("java.io.tmpdir") + "\\" + strBlockName + "_" + strSegmentName + ".txt"));
						m_FileStream = new PrintStream(out);
					}
					catch (IOException e)
					{
					}
				}
	
				//Inform user which segment is being downloaded from where to where:
				sMessage = new StringBuffer("Downloading Segment " + (lSegmentCounter + 1) + " of " + lNumberOfSegments + ": \"" + strSegmentName + "\":   Start Address = 0x" + Integer.toHexString((int)lSegmentStartAddress).toUpperCase()
						+ "    Size = " + Integer.toString((int)lSegmentSize).toUpperCase() + " (0x" + Integer.toHexString((int)lSegmentSize).toUpperCase() + ") Byte");
				reportIntermediateMessage(sMessage.toString());
	
				// Write the segment:
				if(j1939WriteFlashSegment(flashSegment, lSegmentStartAddress, lSegmentSize, lTargetOffset) == false)
				{
					return false;
				}
				
				if(m_bWriteToFile)
				{
					//Close the file stream
					m_FileStream.close();
				}
				
				lSegmentCounter++;
			}
		
			return true;
		}
		catch (MCDException ex)
		{
			setResult(1, ex.getError().getCodeDescription());
			return false;
		}
	}

	/**
	 * Sends one segment chunk by chunk and reports progress from 0 to 100. Returns false on the
	 * first failed chunk.
	 */
	private boolean j1939WriteFlashSegment(MCDDbFlashSegment flashSegment, long lSegmentStartAddress, long lSegmentSize, long lTargetOffset)
	{
		// Local variables used within the scope of this method
		long lProgressPortion = 0;
		short sPortion = 0;
		short sPortionLast = 1;
		
		byte [] byteToTransfer = null;
		long transferCounter = 0;
		
		MCDService DM16DM15Service = null;
		MCDService DM14AckService = null;
		
		boolean abort = false;
			
		try
		{
			//Before we start, report progress 0:
			m_jobHandler.setProgress(m_link, m_apiJobObject, sPortion);
			// The threshold starts from 0, so the first intermediate update comes at 10% or more.
			sPortionLast = sPortion;
	
			//Maximum number of bytes per transferred chunk:
			m_transferBlockSize = 1784;
	
			//Create an iterator delivering the segment data in chunks
			MCDFlashSegmentIterator flashIterator = flashSegment.createFlashSegmentIterator(m_transferBlockSize);
			
			byteToTransfer = flashIterator.getFirstBinaryDataChunk();
			long byteSize = byteToTransfer.length;
			boolean bHasBinaryDataChunk = true;
			
			// Each chunk is a fixed handshake: DM14 in mode 2 opens the transfer and must get DM15
			// status 0 (Proceed). DM16_DM15 then carries the data and must get DM15 status 4
			// (Operation Completed). Only then is the mode-4 DM14 acknowledgement sent. Any other
			// outcome sets abort and ends the loop.
			while(bHasBinaryDataChunk == true)
			{
				// DM14:
				if(requestDownload(lSegmentStartAddress, byteSize, lTargetOffset + transferCounter) == true)
				{					
					// DM16/DM15 (Data Transfer):
					DM16DM15Service = transferData(byteToTransfer);
					
					// DM14 (Data Transfer Ack):
					DM14AckService = (MCDService)m_link.createDiagComPrimitiveByName("DM14");
					// This transmission mode value differs from the one used for the DM14 request
					// and the DM16_DM15 transfer.
					DM14AckService.setRuntimeTransmissionMode(27139);
					MCDRequest DM14AckRequest = DM14AckService.getRequest();
					MCDRequestParameters DM14AckRequestParameters = DM14AckRequest.getRequestParameters();
					// The acknowledgement is built before the transfer result is known. It uses
					// mode 4 with zero pointer extension, address, key and length. It is executed
					// only after DM15 reports status 4.
					setReqParamInt(DM14AckRequestParameters,"SPN_1642",0x4); 
							// Mode = 4
					setReqParamUnicode2String(DM14AckRequestParameters,"SPN_1641", "Direct Memory Addressing"); 
							// Pointer Type (Direct Memory Addressing)
					setReqParamInt(DM14AckRequestParameters,"SPN_1643",0); 
							// Pointer Extension
					setReqParamInt(DM14AckRequestParameters,"SPN_1644",0); 
							// Address
					setReqParamInt(DM14AckRequestParameters,"SPN_1645",0); 
							// Key
					setReqParamInt(DM14AckRequestParameters,"SPN_1640",0); 
							// Length

					if(DM16DM15Service != null)
					{
						// The counter moves on as soon as the transfer service exists, so the next
						// DM14 addresses the byte after this chunk. For example, with segment
						// start 0x1000, offset 0 and 1784-byte chunks, the second chunk is
						// requested at 0x16F8.
						transferCounter += byteSize;
						
						// Wait for the results
						int nrOfResults = waitForServiceResults(DM16DM15Service);
						if(nrOfResults > 0)
						{
							// Check DM15 status:
							if(checkDM15ExpectedStatus(DM16DM15Service,0x4) == true)  
							{
								// DM14 (Data Transfer Ack):
								DM14AckService.executeSync();
								
								lProgressPortion += byteSize;
								sPortion = (short)(lProgressPortion * 100 / flashSegment.getUncompressedSize());
								// Progress is reported only when it is at least 10 points above
								// the last report. For a 10000-byte segment in 1784-byte chunks,
								// the values are 17, 35, 53, 71 and 89, each of which is reported.
								// The final 100 is sent after the loop.
								if(sPortion >= sPortionLast + 10)
								{
									m_jobHandler.setProgress(m_link, m_apiJobObject, sPortion);
									sPortionLast = sPortion;
								}
								
								bHasBinaryDataChunk = flashIterator.hasNextBinaryDataChunk();
								if(bHasBinaryDataChunk == true)
								{
									byteToTransfer = flashIterator.getNextBinaryDataChunk();
									byteSize = byteToTransfer.length;
								}
							}
							else
							{
								abort = true;
							}
						}
						else
						{
							setResult(1, "No results received");
							abort = true;
						}				
					}				
					else
					{
						abort = true;
					}

					//After the chunk was sent, the services are removed:
					m_link.removeDiagComPrimitive(DM16DM15Service);
					// Both services are removed after every chunk, whether it succeeded or not, so
					// each chunk creates fresh ones.
					m_link.removeDiagComPrimitive(DM14AckService);
				}
				else
				{
					abort = true;
				}
				
				if(abort == true)
				{
					break;
				}
			}
			
			// 100% is reported only when every chunk was acknowledged.
			if(abort == false)
			{
				//Report 100%
				m_jobHandler.setProgress(m_link, m_apiJobObject, (short)100);
			}
		}
		catch (MCDException e)
		{
			StringBuffer sMessage = new StringBuffer("Error during j1939WriteFlashSegment: ");
			sMessage.append(e.getError().getCodeDescription());
			setResult(1, sMessage.toString());				
			return false;
		}
		
		if(abort == true)
		{
			return false;
		}
	
		return true;
	}

	/**
	 * Fills DM16_DM15 with the fixed SPN_1650 value 0xFF and the chunk as SPN_1651, then queues it
	 * asynchronously. The caller waits for its results. Returns null after reporting a failure.
	 */
	private MCDService transferData(byte[] data)
	{
		// Local variables used within the scope of this method
		MCDService downloadService = null;
		MCDRequest request = null;
		MCDRequestParameters requestParameters = null;
		MCDRequestParameter requestParameter = null;
		MCDValue requestParameterValue = null;
			
		try
		{
			//DM16-DM15 (Binary Data Transfer)
	
			//create service
			downloadService = (MCDService)m_link.createDiagComPrimitiveByName("DM16_DM15");
			downloadService.setRuntimeTransmissionMode(27140);
	
			//fill the parameters
			request = downloadService.getRequest();
			requestParameters = request.getRequestParameters();
				
			//set SPN_1650 to 0xFF:
			requestParameter = requestParameters.getItemByName("SPN_1650");
			requestParameterValue = requestParameter.createValue();
			requestParameterValue.setUint32(0xFF); // Constant value!
			requestParameter.setValue(requestParameterValue);
			
			//set the "Data" parameter to the given data value:
			requestParameter = requestParameters.getItemByName("SPN_1651");
			requestParameterValue = requestParameter.createValue();
			requestParameterValue.setBytefield(data);
			requestParameter.setValue(requestParameterValue);
				
			if(m_bWriteToFile == true)
			{
				try
				{
					m_FileStream.write(data);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
	
			//execute the service
			downloadService.executeAsync();
		}
		catch (MCDException e)
		{
			StringBuffer sMessage = new StringBuffer("Error during transferData: ");
			sMessage.append(e.getError().getCodeDescription());
			setResult(1, sMessage.toString());				
			return null;
		}
		
		return downloadService;
	}
	
	/**
	 * Sends one DM14 request for an address range and waits for it. Succeeds only if DM15 answers
	 * with status 0 (Proceed). The service is removed on both outcomes.
	 */
	private boolean requestDownload(long lSegmentStartAddress, long lBlockSize, long lTargetOffset)
	{
		//Create one download request for one address range:
		MCDService DM14Service = null;
		StringBuffer sMessage = null;
	
		// Create DM14-Service:
		DM14Service = createDM14Service(lSegmentStartAddress, lBlockSize, lTargetOffset, m_keyUserLevel);
	
		if (DM14Service == null)
		{
			return false;
		}
		
		try
		{
			DM14Service.executeAsync();
		}
		catch (MCDException ex)
		{
			sMessage = new StringBuffer("Error when queueing DM14 or DM15 for execution. ");
			sMessage.append(ex.getError().getCodeDescription());
			setResult(1, sMessage.toString());
			return false;
		}
	
		// Wait for results
		waitForServiceResults(DM14Service);
	
		// Fetch results
		if (checkDM15ExpectedStatus(DM14Service, 0) == false)
		{
			try
			{
				m_link.removeDiagComPrimitive(DM14Service);
			}
			catch (MCDException e)
			{
				sMessage = new StringBuffer("Error fetching first result for DM15.");
				setResult(1, sMessage.toString());
			}
			
			return false;
		}

		try
		{
			m_link.removeDiagComPrimitive(DM14Service);
		}
		catch (MCDException e)
		{
			sMessage = new StringBuffer("Error fetching first result for DM15.");
			setResult(1, sMessage.toString());
			
			return false;
		}

		return true;
	}
	
	/**
	 * Looks only at the first result and its first response. The execution state must be all
	 * positive before SPN_1646 is compared. On a mismatch, the remaining DM15 fields are logged
	 * for diagnosis.
	 */
	private boolean checkDM15ExpectedStatus(MCDService dm15Service, int expectedStatus)
	{
		// Local variables used within the scope of this method
		MCDResults results = null;
		MCDResult result = null;
		StringBuffer sMessage = null;
		int iState = 0;

		// Check for errors
		try
		{
			results = dm15Service.fetchResults(0);
		}
		catch (MCDException e)
		{
			sMessage = new StringBuffer("checkDM15OperationCompleted: Error fetching results for DM15.");
			setResult(1, sMessage.toString());
			return false;
		}

		try
		{
			result = results.getItemByIndex(0);
			iState = result.getResultState().getExecutionState();
		}
		catch (MCDException e)
		{
			sMessage = new StringBuffer("checkDM15OperationCompleted: Error fetching first result for DM15.");
			setResult(1, sMessage.toString());
			return false;
		}
		
		// 25353: all responses positive
		if (iState != 25353)
		{
			// A negative or incomplete execution state fails here without reading any response
			// parameters.
			sMessage = new StringBuffer("checkDM15OperationCompleted: Execution state not eALL_Positive.");
			setResult(1, sMessage.toString());
			return false;
		}
		else
		{
			try
			{
				MCDResponseParameters dm15RespParams = result.getResponses().getItemByIndex(0).getResponseParameters();

				int status = (int) dm15RespParams.getItemByName("SPN_1646").getValue().getUint32();
				
				if (expectedStatus == status)
				{
					return true;
				}
				else
				{
					long edcpExtension = dm15RespParams.getItemByName("SPN_1647").getValue().getUint32();
					long errorIndicator = dm15RespParams.getItemByName("SPN_1648").getValue().getUint32();
					long seed = dm15RespParams.getItemByName("SPN_1599").getValue().getUint32();
					long lengthNumberAllowed = dm15RespParams.getItemByName("SPN_1649").getValue().getUint32();
					
					reportIntermediateMessage("DM15 response: Status=" + status + " (" + getDM15StatusAsString(status) + "), EDCP_Extension=" + edcpExtension + ", ErrorIndicator=" + errorIndicator + ", Seed=" + seed + ", Length=" + lengthNumberAllowed);

					setResult(1, "Error: DM15 responded with status " + status + "(" + getDM15StatusAsString(status) + "): Expected value " + expectedStatus + " (" + getDM15StatusAsString(expectedStatus) + "). Aborting.");
					
					return false;
				}
			}
			catch (MCDException e)
			{
				sMessage = new StringBuffer("Error retrieving response from result.");
				setResult(1, sMessage.toString());
				return false;
			}
		}
	}

	/**
	 * Polls every millisecond until the service state matches. Returns the result count, or 0 if
	 * interrupted or on an MCD error.
	 */
	private int waitForServiceResults(MCDService service)
	{
			try
		{
				// Wait for service state to change (25089: completed)
			while (service.getState() != 25089)
				{
					try
					{
						Thread.sleep(1);
					}
					catch (InterruptedException e)
					{
						return 0;
				}
			}
				
			return service.getResultState().getNoOfResults();
			
			}
			catch (MCDException ex)
			{
				StringBuffer sMessage = new StringBuffer("Error during waitForServiceResults:");
				sMessage.append(ex.getError().getCodeDescription());
				setResult(1, sMessage.toString());
				
			return 0;
		}
	}
	
	/**
	 * Builds, but does not execute, a DM14 request in mode 2 with direct memory addressing. The
	 * size is the chunk length and the key is masked to 16 bits. Returns null after reporting a
	 * failure.
	 */
	private MCDService createDM14Service(long lSegmentStartAddress, long lBlockSize, long lTargetOffset, long key)
	{
		// Local variables used within the scope of this method
		StringBuffer sMessage = null;
		String strDownloadServiceName = "DM14";
		MCDService DM14Service = null;
		MCDRequest request = null;
		MCDRequestParameters requestParameters = null;
			
		//create DM14 service (Data Transfer Initialization)
		try{
			DM14Service = (MCDService)m_link.createDiagComPrimitiveByName(strDownloadServiceName);
		}
		catch (MCDException ex){
			sMessage = new StringBuffer("Error during createDownloadServiceForDM14: Service creation of ");
			sMessage.append(strDownloadServiceName);
			sMessage.append(" failed.");
			setResult(1, sMessage.toString());
			return null;
		}
		
		//fill the parameters
		try{
			DM14Service.setRuntimeTransmissionMode(27140);
			request = DM14Service.getRequest();
			requestParameters = request.getRequestParameters();
			
			setReqParamUnicode2String(requestParameters,"SPN_1641", "Direct Memory Addressing"); 
					// Pointer Type (Direct Memory Addressing)
			
			setReqParamInt(requestParameters,"SPN_1642",0x2); 
					// Mode = 2
					
			long address = lSegmentStartAddress + lTargetOffset;
			// The 32-bit target address is split for DM14. For example, 0x12345678 goes out as
			// pointer extension 0x12 and address 0x345678.
			long addr_highByte = address >> 24;
			long addr_lowBytes = address & 0xFFFFFF; 
	
			setReqParamInt(requestParameters,"SPN_1643", (int)addr_highByte);
					// Pointer Extension
	
			setReqParamInt(requestParameters,"SPN_1644", (int)addr_lowBytes);
					// Address should be split up into two parts:
					// Pointer Extension   -> highest byte
					// Address             -> lower three bytes
	
			setReqParamInt(requestParameters,"SPN_1645", (int)(key & 0xFFFF));
					// KeyUserLevel
	
			setReqParamInt(requestParameters,"SPN_1640", (int)lBlockSize);
					// Size of segment
			
			return DM14Service;
			
		}
		catch (MCDException ex){
			sMessage = new StringBuffer("Error during createDownloadServiceForDM14: Service configuration of ");
			sMessage.append(strDownloadServiceName);
			sMessage.append(" failed. ");
			sMessage.append(ex.getError().getCodeDescription());
			setResult(1, sMessage.toString());
			return null;
		}
	}	

	/**
	 * Sends the final job result with sys_Rcode and sys_message. This job uses 0 for success and 1
	 * for failure. MCD errors are swallowed, so reporting never throws.
	 */
	protected void setResult(long lReturnCode, String strMessage)
	{
		MCDResult result = null;
		MCDResponses responses = null;
		MCDResponse response = null;
		MCDResponseParameter responseParameter = null;
		MCDValue value = null;
		
		try
		{
			result = m_apiJobObject.createResult(1795, 0, "", 0, "", 2049);

			responses = result.getResponses();

			response = responses.add(m_link.getDbObject().getDbLocation(), true);

			responseParameter = response.getResponseParameters().getItemByName("sys_Rcode");
			value = m_jobHandler.createValue(responseParameter.getDataType());
			value.setUint32(lReturnCode);
			responseParameter.setValue(value);

			responseParameter = response.getResponseParameters().getItemByName("sys_message");
			value = m_jobHandler.createValue(responseParameter.getDataType());
			value.setValueAsString(strMessage);
			responseParameter.setValue(value);

			m_jobHandler.sendFinalResult(result);
		}
		catch(MCDException e){}
	}
	
	/**
	 * Sends an intermediate message with sys_Rcode 0. MCD errors are ignored, so a failed report
	 * does not stop the download.
	 */
	private void reportIntermediateMessage(String message)
	{
		// Local variables used within the scope of this method
		MCDResults results = null;
		MCDResult result = null;
		MCDResponses responses = null;
		MCDResponse response = null;
		MCDResponseParameter responseParameter = null;
		MCDValue valRes = null;
	
		try
		{
			// Get MCDResults
			results = m_apiJobObject.createResultCollection();

			// Create and add MCDResult to MCDResults
			result = m_apiJobObject.createResult(1795, 0, "", 0, "", 2049); 

			// Get MCDResponses
			responses = result.getResponses(); 

			// Create and add MCDResponse to MCDREsponses
			response = responses.add(m_link.getDbObject().getDbLocation(), true); 

			// Set sys_message
			responseParameter = response.getResponseParameters().getItemByName("sys_message");
			valRes = m_jobHandler.createValue(responseParameter.getDataType()); 
			valRes.setValueAsString(message);
			responseParameter.setValue(valRes);

			// Set sys_Rcode
			responseParameter = response.getResponseParameters().getItemByName("sys_Rcode");
			valRes = m_jobHandler.createValue(responseParameter.getDataType()); 
			valRes.setUint32(0);
			responseParameter.setValue(valRes);

			// Add result to results
			results.addWithContent(result); 

			// send results
			m_jobHandler.sendIntermediateResults(results); 
		}
		catch(MCDException e){}
	}
	
	/**
	 * "Stop" requests indefinite suspension of broadcasts. Any other mode requests the normal
	 * broadcast pattern. All other DM13 SPNs are left as is, addressed to all devices. Errors are
	 * reported through setResult and not rethrown; false means one was reported.
	 */
	private boolean sendStartStopCommunication(String mode)
	{
		// Local variables used within the scope of this method
		MCDService DM13Service = null;
		MCDRequest request = null;
		MCDRequestParameters requestParameters = null;
		
		StringBuffer sMessage = null;
		
		try 
		{
			DM13Service = (MCDService)m_link.createDiagComPrimitiveByName("DM13");
		}
		catch (MCDException ex)
		{
			sMessage = new StringBuffer("Error during sendStartStopCommunication: Service creation of DM13 failed: ");
			sMessage.append(ex.getError().getCodeDescription());
			setResult(1, sMessage.toString());
			return false;
		}
		
		try 
		{
			request = DM13Service.getRequest();
			requestParameters = request.getRequestParameters();
			
			if ("Stop" == mode)
			{
				setReqParamUnicode2String(requestParameters,"SPN_639", "Stop Broadcast");
			}
			else
			{
				setReqParamUnicode2String(requestParameters,"SPN_639", "Don?t Care/take no action (leave as is)");
			}
			
			setReqParamUnicode2String(requestParameters,"SPN_622", "Don?t Care/take no action (leave as is)");
			setReqParamUnicode2String(requestParameters,"SPN_608", "Don?t Care/take no action (leave as is)");
			setReqParamUnicode2String(requestParameters,"SPN_1230", "Don?t Care/take no action (leave as is)");
			setReqParamUnicode2String(requestParameters,"SPN_1234", "Don?t Care/take no action (leave as is)");
			setReqParamUnicode2String(requestParameters,"SPN_1233", "Don?t Care/take no action (leave as is)");
			setReqParamUnicode2String(requestParameters,"SPN_1232", "Don?t Care/take no action (leave as is)");
			setReqParamUnicode2String(requestParameters,"SPN_1231", "Don?t Care/take no action (leave as is)");
			setReqParamUnicode2String(requestParameters,"SPN_5588", "Don?t Care/take no action (leave as is)");
			setReqParamUnicode2String(requestParameters,"SPN_625", "Don?t Care/take no action (leave as is)");
			setReqParamUnicode2String(requestParameters,"SPN_1235", "Don?t Care/take no action (leave as is)");

			
			if("Stop" == mode)
			{
				setReqParamUnicode2String(requestParameters,"SPN_2618", "Indefinite suspension of all broadcasts");
			}
			else
			{
				setReqParamUnicode2String(requestParameters,"SPN_2618", "Resuming normal broadcast pattern");
			}
			
			setReqParamUnicode2String(requestParameters,"SPN_1236", "All Devices");
			
			setReqParamInt(requestParameters, "SPN_2619", 0);
		}
		catch (MCDException ex)
		{
			sMessage = new StringBuffer("Error during sendStartStopCommunication: Service configuration of DM13 failed: ");
			sMessage.append(ex.getError().getCodeDescription());
			setResult(1, sMessage.toString());
			return false;
		}
		
		try
		{
			DM13Service.executeSync();
		}
		catch (MCDException e)
		{
			sMessage = new StringBuffer("Error during sendStartStopCommunication: DM13 executeSync() failed: ");
			sMessage.append(e.getError().getCodeDescription());
			setResult(1, sMessage.toString());
			return false;
		}
		return true;
	}
	
	/**
	 * Errors are reported through setResult and not rethrown, so the caller carries on building
	 * the request.
	 */
	private void setReqParamUnicode2String(MCDRequestParameters requestParameters, String paramName, String paramValue)
	{
		try
		{
			MCDRequestParameter requestParameter = requestParameters.getItemByName(paramName);
			MCDValue requestParameterValue = requestParameter.createValue();

			requestParameterValue.setUnicode2string(paramValue);
			requestParameter.setValue(requestParameterValue);
		}
		catch (MCDException e)
		{
			StringBuffer sMessage = new StringBuffer("Error setting parameter " + paramName + " to value " + paramValue + ". ");
			sMessage.append(e.getError().getCodeDescription());
			setResult(1, sMessage.toString());
		}
	}
	
	/**
	 * The int is written as an unsigned 32-bit value. Errors are reported, not thrown.
	 */
	private void setReqParamInt(MCDRequestParameters requestParameters, String paramName, int paramValue)
	{
		try
		{
		MCDRequestParameter requestParameter = requestParameters.getItemByName(paramName);
		MCDValue requestParameterValue = requestParameter.createValue();

		requestParameterValue.setUint32(paramValue);
		requestParameter.setValue(requestParameterValue);
		}
		catch (MCDException e)
		{
			StringBuffer sMessage = new StringBuffer("Error setting parameter " + paramName +" to value " + paramValue + ". ");
			sMessage.append(e.getError().getCodeDescription());
			setResult(1, sMessage.toString());
		}
	}
	
	/**
	 * Status values other than 0, 1, 4 and 5 map to "Reserved".
	 */
	private String getDM15StatusAsString(int status)
	{
		// Convert DM15 status to text:
		String returnString;

		switch (status)
		{
			case 0:
				returnString = "Proceed";
			break;

			case 1:
				returnString = "Busy";
			break;
			
			case 4:
				returnString = "Operation Completed";
			break;
			
			case 5:
				returnString = "Operation Failed";
			break;
			
			default:
				returnString = "Reserved";
			break;
		}

		return returnString;
	}
	
	/**
	 * These fields are reset at the start of every execute call.
	 */
	MCDJobApi m_jobHandler = null;
	MCDLogicalLink m_link = null;
	MCDFlashJob m_apiJobObject = null;
	
	private int m_keyUserLevel = 0;

	private long m_transferBlockSize = 0;
	
	private PrintStream m_FileStream = null;
	
	private boolean m_bWriteToFile = true;
	private boolean m_bTimeMeasurement = false;
}
