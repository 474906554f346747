package ValriRa.Flash;

import asam.d.MCDDbFlashDataBlock;
import asam.d.MCDDbFlashDataBlocks;
import asam.d.MCDDbFlashSegment;
import asam.d.MCDDbFlashSegments;
import asam.d.MCDDbFlashSession;
import asam.d.MCDDiagComPrimitive;
import asam.d.MCDError;
import asam.d.MCDException;
import asam.d.MCDFlashJob;
import asam.d.MCDFlashSegmentIterator;
import asam.d.MCDJobApi;
import asam.d.MCDLogicalLink;
import asam.d.MCDRequest;
import asam.d.MCDRequestParameter;
import asam.d.MCDRequestParameters;
import asam.d.MCDResponseParameter;
import asam.d.MCDResponseParameters;
import asam.d.MCDResult;
import asam.d.MCDValue;
import asam.job.FlashJobTemplate;

import com.softing.dts.DtsDbFlashSegment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Flash job that downloads each segment of each data block in the session through the
 * RequestDownload, TransferData and RequestTransferExit services.
 */
public class DTS_15765_FlashJavaJob implements FlashJobTemplate
{
	public DTS_15765_FlashJavaJob()
	{
	}
	
	/**
	 * Flashes every data block of the session over the given link. Exactly one final result is
	 * sent, either an error or success.
	 */
	public void execute(MCDRequestParameters inputParameters, MCDJobApi jobHandler, MCDLogicalLink link, MCDFlashJob apiJobObject, MCDDbFlashSession session) throws MCDException
	{
		// store the job handler and the api job object in member variable
		// for usage across multiple methods
		m_jobHandler = jobHandler;
		m_link = link;
		m_apiJobObject = apiJobObject;
		// These assignments override the field initializers, so file output and time measurement
		// are always off for a run.
		m_bWriteToFile = false;
		m_bTimeMeasurement = false;
		
		String strSessionName = "";
		MCDDbFlashDataBlocks flashDataBlocks = null;
		MCDDbFlashDataBlock flashDataBlock = null;
		long lStartTime = 0;
		
		// What shall be done:
		//
		// Loop: for each datablock in flash session (iterates through the flash datablocks)
		//   Request Download
		//   Transfer Data
		//   Exit Download
		
		reportIntermediateMessage(">>> Entering: DTS_15765_FlashJavaJob <<<");
		try
		{
			// check if we have a session to download
			if (session==null)
			{
				// no session has been assigned by the JOB API
				setError("No flash session assigned!");
				return;
			}
			
			// report session name to API
			strSessionName = session.getShortName();
			reportIntermediateMessage(">>> FlashSession: "+strSessionName);
			
			// get datablocks contained in session
			flashDataBlocks = session.getDbDataBlocks();

			// get number of data blocks contained in session
			m_numberOfBlocks = flashDataBlocks.getCount();
			// An empty session is reported as an error rather than as success.
			if (m_numberOfBlocks<=0)
			{
				// no data blocks contained in session
				setError("No data blocks contained in session: "+strSessionName);
				return;
			}

			
			// if time measurement is active
			if (m_bTimeMeasurement)
			{
				// store start time 
				lStartTime = System.currentTimeMillis();
			}

			// download each data block in the session one by one
			m_currentBlockIndex = 0;
			// Blocks are processed in index order; a failing block stops the job and later blocks
			// are not touched.
			while (m_currentBlockIndex<m_numberOfBlocks)
			{
				// get datablock by index
				flashDataBlock = flashDataBlocks.getItemByIndex(m_currentBlockIndex);
				// download datablock
				if (downloadDatablock(flashDataBlock) == false)
				{
					// if error occured, downloadDatablock() has already setError() itself
					// thus immediately leave this job execution
					return;
				}
				++m_currentBlockIndex;
			}
			
			// Per-chunk progress is truncated and may stop short of 100, so completion is reported
			// explicitly once every block is done.
			m_jobHandler.setProgress(m_link, m_apiJobObject, (short)100); // 100% downloaded

			// if time measurement is active
			if (m_bTimeMeasurement)
			{
				// report elapsed time
				reportIntermediateMessage("Elapsed Time: "+(System.currentTimeMillis()-lStartTime)+" ms");				
			}
		}
		catch (MCDException ex) 
		{
			setError(ex.getError().getVendorCodeDescription());
			return;
		}
		
		reportIntermediateMessage(">>> Finished: DTS_15765_FlashJavaJob <<<");
		// Every failure path has already sent a final result through setError and returned, so
		// this success result is only sent when no error was reported.
		setResult(); // tell the job api that job has finished successfully

	}
	
	/**
	 * For each segment, runs RequestDownload, TransferData and RequestTransferExit in this order.
	 * The first failure reports its error and returns false, and the remaining segments are not
	 * processed.
	 */
	private boolean downloadDatablock(MCDDbFlashDataBlock flashDataBlock)
	{
		MCDDbFlashSegments flashSegments = null;
		MCDDbFlashSegment flashSegment = null;
		StringBuffer sMessage = null;
		String strBlockName = ""; 
		String strSegmentName = "";
		long lTargetOffset = 0;
		long lSegmentStartAddress = 0;
		long lSegmentSize = 0;
		
		try 
		{
			// get blockname and target address from block
			strBlockName = flashDataBlock.getShortName();
			lTargetOffset = flashDataBlock.getAddressOffset();
			
			// get flashsgements from datablock
			try
			{
				flashSegments = flashDataBlock.getDbFlashSegments();
				// m_numberOfSegments is read by setSegmentProgress, so it must be set before any
				// transfer. With zero segments the loop is skipped and the block counts as done.
				m_numberOfSegments = flashSegments.getCount();
			}
			catch (MCDException ex)
			{
				setError("Cannot get flash segments from data block "+strBlockName);
				return false;
			}

			// download each flash segment one by one
			m_currentSegmentIndex  = 0;
			while (m_currentSegmentIndex<m_numberOfSegments)
			{
				flashSegment = flashSegments.getItemByIndex(m_currentSegmentIndex) ;

				// get flashsegment short name
				strSegmentName = flashSegment.getShortName();
				
				// get flashsegment parameters
				// the target address 
				lSegmentStartAddress = flashSegment.getSourceStartAddress();
				// the target size
				lSegmentSize = ((DtsDbFlashSegment)flashSegment).getUncompressedSize64().longValue();

				if (m_bWriteToFile)
				{
					try
					{
						// Create file
						FileOutputStream out = new FileOutputStream(System.getProperty("java.io.tmpdir")+"\\"+strBlockName+"_"+strSegmentName+".txt");
						m_FileStream = new PrintStream(out);
					}
					catch(IOException e)
					{
					}
				}
				
				sMessage = new StringBuffer("Download Segment \"");
				sMessage.append(strSegmentName);
				sMessage.append("\":   Start Address = 0x");
				sMessage.append(Integer.toHexString((int)lSegmentStartAddress).toUpperCase());
				sMessage.append("    Size = ");
				sMessage.append(Integer.toString((int)lSegmentSize).toUpperCase());
				sMessage.append(" (0x"+Integer.toHexString((int)lSegmentSize).toUpperCase());
				sMessage.append(") Byte");
				reportIntermediateMessage(sMessage.toString());
				if (requestDownload(lSegmentStartAddress, lSegmentSize, lTargetOffset) == false)
					return false;

				if (transferData_sync(flashSegment) == false)
					return false;
				
				if (exitDownload() == false)
					return false;
				
				if (m_bWriteToFile)
				{
					m_FileStream.close();
				}
				m_currentSegmentIndex++;
			}
		}
		catch (MCDException ex) 
		{
			setError(ex.getError().getVendorCodeDescription());
			return false;
		}
		return true;
	}
	
	
	private boolean requestDownload(long lSegmentStartAddress, long lSegmentSize, long lTargetOffset)
	{
		MCDDiagComPrimitive downloadService = null;
		MCDResult result = null;
		MCDRequest request = null;
		MCDRequestParameters requestParameters = null;
		MCDRequestParameter requestParameter = null;
		MCDValue requestParameterValue = null;
		StringBuffer sMessage = null;
		String strRequestParameterName = "";
		String strDownloadServiceName = "";
		String strMethodName = "requestDownload";
		int iState = 0;

		// request download 
		strDownloadServiceName = "RequestDownload";
		try
		{
			downloadService = m_link.createDiagComPrimitiveByName(strDownloadServiceName);
		}
		catch (MCDException ex)
		{
			sMessage = new StringBuffer("Error during ");
			sMessage.append(strMethodName);
			sMessage.append(": Service creation of ");
			sMessage.append(strDownloadServiceName);
			sMessage.append(" failed.");
			sMessage.append(ex.getError().getVendorCodeDescription());
			setError(sMessage.toString());
			return false;
		}
		
		try 
		{
			// Now configure the service 
			request = downloadService.getRequest();
			
			requestParameters = request.getRequestParameters();

			strRequestParameterName= "NOMAB";
			requestParameter = requestParameters.getItemByName(strRequestParameterName);
			requestParameterValue = requestParameter.createValue();
			// TODO why a fix value of 32?
			requestParameterValue.setUint32(32);
			requestParameter.setValue(requestParameterValue);


			strRequestParameterName= "NOMSB";
			requestParameter = requestParameters.getItemByName(strRequestParameterName);
			requestParameterValue = requestParameter.createValue();
			// TODO why a fix value of 32?
			requestParameterValue.setUint32(32);
			requestParameter.setValue(requestParameterValue);

			strRequestParameterName= "MA";
			requestParameter = requestParameters.getItemByName(strRequestParameterName);
			requestParameterValue = requestParameter.createValue();
			// the target address
			requestParameterValue.setUint32(lSegmentStartAddress+lTargetOffset);
			requestParameter.setValue(requestParameterValue);
			
			strRequestParameterName= "UCMS";
			requestParameter = requestParameters.getItemByName(strRequestParameterName);
			requestParameterValue = requestParameter.createValue();
			// the target size
			requestParameterValue.setUint32(lSegmentSize);
			requestParameter.setValue(requestParameterValue);

		}
		catch (MCDException ex)
		{
			sMessage = new StringBuffer("Error during ");
			sMessage.append(strMethodName);
			sMessage.append(": Service configuration of ");
			sMessage.append(strDownloadServiceName);
			sMessage.append(" failed. ");
			sMessage.append(ex.getError().getVendorCodeDescription());
			setError(sMessage.toString());
			return false;
		}
		
		try
		{
			// Execute the service
			result = downloadService.executeSync();
			
			iState = result.getResultState().getExecutionState();
			// Any state other than 25353 counts as failure; the NRC parameter of the first
			// response is added to the message.
			if (iState != 25353)
			{
				// get the negative response code
				MCDResponseParameters respParams = result.getResponses().getItemByIndex(0).getResponseParameters();
				MCDResponseParameter respParam = respParams.getItemByName("NRC");
				sMessage = new StringBuffer("Error during ");
				sMessage.append(strMethodName);
				sMessage.append(": Service execution of ");
				sMessage.append(strDownloadServiceName);
				sMessage.append(" failed. Negative response: 0x");
				sMessage.append(Long.toHexString(respParam.getCodedValue().getUint32()).toUpperCase());
				sMessage.append(" " + respParam.getValue().getValueAsString());
				m_link.removeDiagComPrimitive(downloadService);
				setError(sMessage.toString());
				return false;
			}

  			// The value read from MNOBL in the first response becomes the chunk size for the
  			// TransferData iterator, so this must succeed before transferData_sync runs for the
  			// same segment.
  			m_transferBlockSize = result.getResponses().getItemByIndex(0).getResponseParameters().getItemByName("MNOBL").getValue().getUint32();
  			// A reply of 0 is replaced by 4095; after the next step the chunk size is 4093 bytes.
  			if (m_transferBlockSize==0)
  			{
  				m_transferBlockSize = 4095;	// 2^12-1
  			}
  			// Sizes above 2 are reduced by 2 (e.g. 258 becomes 256); replies of 1 or 2 are used
  			// unchanged.
  			if (m_transferBlockSize>2)
  			{
  				m_transferBlockSize -= 2;
  			}
  			// The primitive is removed on a positive or negative response, but not on an
  			// exception.
  			m_link.removeDiagComPrimitive(downloadService);
  			
  			reportIntermediateMessage("TransferBlockSize = "+m_transferBlockSize+" Byte");
  			return true;
		}
		catch (MCDException ex)
		{
			sMessage = new StringBuffer("Error during ");
			sMessage.append(strMethodName);
			sMessage.append(": Service execution of ");
			sMessage.append(strDownloadServiceName);
			sMessage.append(" failed. ");
			sMessage.append(ex.getError().getVendorCodeDescription());
			setError(sMessage.toString());
			return false;
		}
	}


	private boolean transferData_sync(MCDDbFlashSegment flashSegment) 
	{
		MCDDiagComPrimitive downloadService = null;
		MCDRequest request = null;
		MCDRequestParameters requestParameters = null;
		MCDResult result = null;
		StringBuffer sMessage = null;
		String strDownloadServiceName = "";
		String strMethodName = "transferData_sync";
		long lProgressPortion = 0;

		// transfer data 
		strDownloadServiceName = "TransferData";

		try
		{
			int blockSequenceCounter = 1;

			// Chunks are at most m_transferBlockSize bytes, the value set by the preceding
			// requestDownload.
			MCDFlashSegmentIterator flashIterator = flashSegment.createFlashSegmentIterator(m_transferBlockSize);

			byte[] byteToTransfer = null;				// current data chunk of the flash segment to be transferred
			// The first chunk is fetched before the loop, so the loop body always runs at least
			// once.
			byteToTransfer = flashIterator.getFirstBinaryDataChunk();
			
			boolean bHasBinaryDataChunk = true;
			long lSegmentSize = ((DtsDbFlashSegment)flashSegment).getUncompressedSize64().longValue();
			
			// The byteToTransfer[] array holds up to [transferBlockSize] 
			// for each element.
			// The required transfers are done in a loop.
			
			MCDRequestParameter requestParameterBSC = null;
			MCDRequestParameter requestParameterTRPR = null;
			MCDValue requestParameterValueBSC = null;
			MCDValue requestParameterValueTRPR = null;   

				
			try
			{
				downloadService = m_link.createDiagComPrimitiveByName(strDownloadServiceName);
			}
			catch (MCDException ex)
			{
				sMessage = new StringBuffer("Error during ");
				sMessage.append(strMethodName);
				sMessage.append(": Service creation of ");
				sMessage.append(strDownloadServiceName);
				sMessage.append(" failed.");
				sMessage.append(ex.getError().getVendorCodeDescription());
				setError(sMessage.toString());
				return false;
			}
			try 
			{
	
				// Now configure the service 
				request = downloadService.getRequest();
				requestParameters = request.getRequestParameters();
	
				// The parameters and value objects are looked up once and reused; each pass
				// overwrites both values before executing.
				requestParameterBSC= requestParameters.getItemByName("BSC");
				requestParameterValueBSC = requestParameterBSC.createValue();
				requestParameterTRPR = requestParameters.getItemByName("TRPR");
				requestParameterValueTRPR = requestParameterTRPR.createValue();
			}
			catch (MCDException ex)
			{
				sMessage = new StringBuffer("Error during ");
				sMessage.append(strMethodName);
				sMessage.append(": Parameter retrieval of ");
				sMessage.append(strDownloadServiceName);
				sMessage.append(" failed. ");
				sMessage.append(ex.getError().getVendorCodeDescription());
				setError(sMessage.toString());
				return false;
			}
            
			while(bHasBinaryDataChunk){
				
				try
				{
					requestParameterValueBSC.setUint32(blockSequenceCounter); //Setting block sequence counter
					requestParameterBSC.setValue(requestParameterValueBSC);
					requestParameterValueTRPR.setBytefield(byteToTransfer);
					requestParameterTRPR.setValue(requestParameterValueTRPR);
					
					// if write to file active
					if (m_bWriteToFile)
					{
						m_FileStream.write(byteToTransfer);
					}
				}
				catch (MCDException ex)
				{
					sMessage = new StringBuffer("Error during ");
					sMessage.append(strMethodName);
					sMessage.append(": Service configuration of ");
					sMessage.append(strDownloadServiceName);
					sMessage.append(" failed. ");
					sMessage.append(ex.getError().getVendorCodeDescription());
					setError(sMessage.toString());
					return false;
				}
				
		        try
		        {
		        	// Execute transfer data service synchronously
		        	result = downloadService.executeSync();
					if (!checkResult(result, strDownloadServiceName))
					{
						// an MCD error occurred, thus exit immediately
						m_link.removeDiagComPrimitive(downloadService);
						return false;
					}
		        	
		        }
		    	catch (MCDException ex)
		    	{
					sMessage = new StringBuffer("Error during ");
					sMessage.append(strMethodName);
					sMessage.append(": Service execution of ");
					sMessage.append(strDownloadServiceName);
					sMessage.append(" failed.");
					sMessage.append(ex.getError().getVendorCodeDescription());
					setError(sMessage.toString());
			    	return false;
		    	}
			
		        blockSequenceCounter++; //Setting block sequence counter increment
		        // The counter starts at 1 and wraps from 255 to 0, so the sequence runs 1..255, 0,
		        // 1, 2, ...
		        if(blockSequenceCounter>255)
		        	blockSequenceCounter = 0;
		        
		        // increase progress by transferred data block
		        lProgressPortion += byteToTransfer.length;
		        
		        // Notify the progress for each transfered block
		        setSegmentProgress((double)lProgressPortion/lSegmentSize);
		        
		        // Get next chunk of byte data to download
		        bHasBinaryDataChunk = flashIterator.hasNextBinaryDataChunk();
		        if (bHasBinaryDataChunk)
		        	byteToTransfer = flashIterator.getNextBinaryDataChunk();
			}

			// The single TransferData primitive is reused for all chunks and removed after the
			// last one.
			m_link.removeDiagComPrimitive(downloadService);
			
			downloadService = null;
			
			return true;
		}
		catch (MCDException ex)
		{
			sMessage = new StringBuffer("Error during ");
			sMessage.append(strMethodName);
			sMessage.append(": Service execution of ");
			sMessage.append(strDownloadServiceName);
			sMessage.append(" failed. ");
			sMessage.append(ex.getError().getVendorCodeDescription());
			setError(sMessage.toString());
			return false;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	private boolean exitDownload()
	{
		MCDDiagComPrimitive downloadService = null;
		MCDResult result = null;
		StringBuffer sMessage = null;
		String strMethodName = "exitDownload";
		String strDownloadServiceName = "";
		int iState = 0;

		strDownloadServiceName = "RequestTransferExit";

		try
		{
			downloadService = m_link.createDiagComPrimitiveByName(strDownloadServiceName);
		}
		catch (MCDException ex)
		{
			sMessage = new StringBuffer("Error during ");
			sMessage.append(strMethodName);
			sMessage.append(": Service creation of ");
			sMessage.append(strDownloadServiceName);
			sMessage.append(" failed. ");
			sMessage.append(ex.getError().getVendorCodeDescription());
			setError(sMessage.toString());
			return false;
		}

		try
		{
			// Execute the service
			result = downloadService.executeSync();

			iState = result.getResultState().getExecutionState();
			// Same check as in requestDownload: anything other than 25353 is reported with the NRC
			// of the first response.
			if (iState != 25353)
			{
				// get the negative response code
				MCDResponseParameters respParams = result.getResponses().getItemByIndex(0).getResponseParameters();
				MCDResponseParameter respParam = respParams.getItemByName("NRC");
				sMessage = new StringBuffer("Error during ");
				sMessage.append(strMethodName);
				sMessage.append(": Service execution of ");
				sMessage.append(strDownloadServiceName);
				sMessage.append(" failed. Negative response: 0x");
				sMessage.append(Long.toHexString(respParam.getCodedValue().getUint32()).toUpperCase());
				sMessage.append(" " + respParam.getValue().getValueAsString());
				m_link.removeDiagComPrimitive(downloadService);
				setError(sMessage.toString());
				return false;
			}
			
  			m_link.removeDiagComPrimitive(downloadService);
			return true;
		}
		catch (MCDException ex)
		{
			sMessage = new StringBuffer("Error during ");
			sMessage.append(strMethodName);
			sMessage.append(": Service execution of ");
			sMessage.append(strDownloadServiceName);
			sMessage.append(" failed. ");
			sMessage.append(ex.getError().getVendorCodeDescription());
			setError(sMessage.toString());
			return false;
		}
	}

	/**
	 * Sends the error as the job's final result. Callers must return right after this call so that
	 * setResult does not send a second final result. Exceptions raised while reporting are
	 * ignored.
	 */
	private void setError(String strMessage)
	{
		try
		{
			// set the error object in the report result and return it as final result
			MCDResult jobresult = m_apiJobObject.createResult(1794, 0, null, 0, null, 0);
			MCDError joberror = m_jobHandler.createError(53327, new String(), 4711, strMessage, 2051);
			jobresult.setError(joberror);
			m_jobHandler.sendFinalResult(jobresult);
		}
		catch (MCDException e)
		{
		}
	}


	private void setResult()
	{
		try
		{
			MCDResult jobresult = m_apiJobObject.createResult(1794, 0, null, 0, null, 0);
			m_jobHandler.sendFinalResult(jobresult);
		}
		catch (MCDException e)
		{
		}
	}


	private void reportIntermediateMessage(String message)
	{
		try
		{
			// Intermediate messages are best effort; reporting failures are ignored.
			m_jobHandler.setJobInfo(m_link,m_apiJobObject,message);
		}
		catch (MCDException e)
		{
		}
	}
	
	/**
	 * This method reports the progress of a segment to the application. 
	 * @param segmentProgress The progress inside the segment. Call this method with a value beween 0 and 1. 
	 * Where 0 representes 0 % progress, 0.5 represents 50 % and 1 represents 100 % progress.
	 */
	private void setSegmentProgress(double segmentProgress)
	{
		// we have to recalculate the block progress:
		// a block has a fixed portion progress of the overall progress (depending on the number of blocks)
		// and inside this portion it is split to the fixed sub portion of the segments in this block
		
		double blockFactor = 1.0 / m_numberOfBlocks; // this is the fixed portion of one block
		double segmentFactor = 1.0 / m_numberOfSegments; // this is the fixed portion of one segment inside the current block

		double blockOffset = (double)m_currentBlockIndex / m_numberOfBlocks; // this is path of all blocks before the current block
		double segmentOffset = (double)m_currentSegmentIndex / m_numberOfSegments; // this is the path of all segments before the current segments in the current block
		
		// The cast truncates toward zero. Example with 2 blocks, block index 1, 4 segments, segment
		// index 2, segmentProgress 0.5: 0.5 + 0.5*0.5 + 0.5*0.25*0.5 = 0.8125, sent as 81.
		short progressToSend = (short)((blockOffset+segmentOffset*blockFactor+segmentProgress*segmentFactor*blockFactor)*100);
		// avoid sending progress value twice or going backwards
		if (progressToSend<=m_lastProgressValue)
			return;
		try
		{
			// remember last value
			m_lastProgressValue = progressToSend;
			// send new value to the API (in percent)
			m_jobHandler.setProgress(m_link,m_apiJobObject,progressToSend);
		}
		catch (MCDException e)
		{
		}
	}
	
	/**
	 * Reports a failure through setError itself and returns false, so callers only need to return.
	 * Exceptions from reading the result propagate to the caller.
	 */
	private boolean checkResult(MCDResult result, String strDownloadServiceName) throws MCDException
	{
		MCDError error = null;
		StringBuffer sMessage = null;
		int iState = 0;
		int iNegativeResponseCode = 0;
		boolean bSuccess = true;
		
		
		iState = result.getResultState().getExecutionState();
		
		// check for general errors
		if (result.hasError() || (iState == 25348))
		{
			// Retrieve the error object to find out what went wrong
			// Note that he provided error object is only valid as long
			// as the original result object is not released.
			error = result.getError();

			// now that we have the error object
			// let's extract the relevant information form it
			sMessage = new StringBuffer("Transfer Data error: ");
			sMessage.append("Bus com error. ");
			sMessage.append("Exception:\n Code: ");
			sMessage.append(error.getCode());
			sMessage.append("\n Severity:");
			sMessage.append(error.getSeverity());
			sMessage.append("\n StaticErrorString:");
			sMessage.append(error.getCodeDescription());
			sMessage.append("\n DynamicErrorString:");
			sMessage.append(error.getVendorCodeDescription());
			sMessage.append("\n\n");
			setError(sMessage.toString());
			bSuccess = false;
		}
		else
		{
			// check if we got a positive or a negative response
			if (iState != 25353)
			{
				// reveive the negative response code for a more detailed error report
				iNegativeResponseCode = result.getResponses().getItemByIndex(0).getResponseMessage().getBytefield()[2] & 0xFF;
	
				sMessage = new StringBuffer("Error during ");
				sMessage.append("Transfer Data");
				sMessage.append(": Service execution of ");
				sMessage.append(strDownloadServiceName);
				sMessage.append(" failed. Negative response code: 0x");
				sMessage.append(Integer.toHexString(iNegativeResponseCode).toUpperCase());
				setError(sMessage.toString());
				bSuccess = false;
			}
			else
			{
				// positive response
				bSuccess = true;
			}
		}
		return bSuccess;
	}
	
	
	MCDJobApi m_jobHandler = null;
	MCDLogicalLink   m_link        = null;
	
	
	/**
	 * Stores the api job object for shortcut property access.
	 */
	MCDFlashJob m_apiJobObject = null;

	/*
	 * Transfer block size in byte
	 */
	private long m_transferBlockSize = 0;

	private PrintStream m_FileStream = null;
	private boolean m_bWriteToFile = true;
	private boolean m_bTimeMeasurement = false;
	
	
	/**
	 * The block and segment indices are advanced by the download loops and read by
	 * setSegmentProgress to place segment progress within the whole job.
	 */
	private long m_currentBlockIndex = 0;
	private long m_numberOfBlocks = 0;
	
	private long m_currentSegmentIndex = 0;
	private long m_numberOfSegments = 0;
	
	/**
	 * Last reported progress value in percent (0-100).
	 */
	private short m_lastProgressValue = 0;

}
