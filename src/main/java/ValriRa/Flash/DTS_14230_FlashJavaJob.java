/*
 * Flashes every data block of an assigned flash session to the connected device and reports the
 * outcome as job results. execute walks the blocks in order; downloadDatablock walks each block's
 * segments and runs three services per segment (requestDownload, transferData, exitDownload),
 * stopping at the first failure. The steps share state through fields: requestDownload stores the
 * granted block size that transferData then uses, and each step leaves a text in m_message that
 * execute reports. Progress goes out through the job handler, intermediate text through
 * reportIntermediateMessage, and the final code and message through setResult.
 */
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
import asam.d.MCDJobApi;
import asam.d.MCDLogicalLink;
import asam.d.MCDRequest;
import asam.d.MCDRequestParameter;
import asam.d.MCDRequestParameters;
import asam.d.MCDResponse;
import asam.d.MCDResponseParameter;
import asam.d.MCDResponses;
import asam.d.MCDResult;
import asam.d.MCDResults;
import asam.d.MCDValue;
import asam.job.FlashJobTemplate;

/**
 * Holds the link, job object and handler given to execute in fields, so every helper must run only
 * after execute has assigned them.
 */
public class DTS_14230_FlashJavaJob implements FlashJobTemplate {
	MCDJobApi m_jobHandler;
	MCDLogicalLink m_link;
	MCDFlashJob m_apiJobObject;
	MCDDbFlashSession m_session;
	/**
	 * Set by the helpers on failure, but execute passes its own literal 0 or 1 to setResult on
	 * each path except the caught exception.
	 */
	private long m_return_code = 0;
	/**
	 * Written by requestDownload for each segment from the response parameter TREP, then reduced
	 * by one inside transferData before it sizes the chunks.
	 */
	private long m_transferBlockSize;
	/**
	 * Last status text; a failing helper overwrites it, and execute forwards it as the final
	 * message.
	 */
	private String m_message = "ok";

	/**
	 * Sends exactly one final result on each path: code 1 with a reason when the session is null,
	 * has no blocks, a block fails, or an MCDException escapes, otherwise code 0.
	 */
	public void execute(MCDRequestParameters inputParameters, MCDJobApi jobHandler, MCDLogicalLink link,
			MCDFlashJob apiJobObject, MCDDbFlashSession session) throws MCDException {

		m_jobHandler = jobHandler;
		m_link = link;
		m_apiJobObject = apiJobObject;
		m_session = session;

		reportIntermediateMessage(">>> Entering: DTS_14230_FlashJavaJob <<<");

		try {
			if (session == null) {
				setResult(1, "No flash session assigned!");
				return;
			}
			String strSession = session.getShortName();
			MCDDbFlashDataBlocks blocks = session.getDbDataBlocks();
			long lBlocks = blocks.getCount();
			if (lBlocks <= 0) {
				setResult(1, "No data blocks contained in session: " + strSession);
				return;
			}

			for (long lb = 0; lb < lBlocks; lb++) {
				MCDDbFlashDataBlock block = blocks.getItemByIndex(lb);

				// The first block that fails ends the job; later blocks are not attempted.
				if(downloadDatablock(block) != true){
					setResult(1, m_message);
					return;
				}
			}

			m_message = ">>> Finished: DTS_14230_FlashJavaJob <<<";

			setResult(0,m_message);

		} catch (MCDException ex) {
			MCDError error = ex.getError();
			m_return_code = 1;
			m_message = error.getCodeDescription();

			setResult(m_return_code, m_message);
			return;
		}
	} // execute

	private boolean downloadDatablock(MCDDbFlashDataBlock block) {
		try{
			String strBlock = block.getShortName();
			// This offset is added to each segment's start address to form the target address in
			// RequestDownload.
			long targetOffset = block.getAddressOffset();
			
			MCDDbFlashSegments segments = null;
			long lSegs = 0;
			
			// A failure here gets its own message naming the block; later MCDExceptions fall to
			// the outer catch and report the library's error description.
			try {
				segments = block.getDbFlashSegments();
				lSegs = segments.getCount();
			} catch (MCDException ex) {
				m_message = "Cannot get flash segments from data block " + strBlock;
				return false;
			}
			
			for (long lS = 0; lS < lSegs; lS++) {
				MCDDbFlashSegment segment = segments.getItemByIndex(lS);
				
				String strSegment = segment.getShortName();
				long lStart = segment.getSourceStartAddress();
				long lSize = segment.getUncompressedSize();
				byte[] bbData = segment.getBinaryData();

				// The int casts keep only the low 32 bits of start and size for display.
				m_message = "Download Segment \"" + strSegment + "\": " + "   Start Address = 0x" + Integer.toHexString((int) lStart).toUpperCase() + "    Size = "
						+ Integer.toString((int) lSize).toUpperCase() + " (0x" + Integer.toHexString((int) lSize).toUpperCase() + ") Byte";

				reportIntermediateMessage(m_message);

				// The order matters: transferData depends on the block size that requestDownload
				// has just stored, and the exit step closes that transfer.
				if (requestDownload(lStart, lSize, targetOffset) != true) {
					return false;
				}

				if (transferData(lSize, bbData) != true) {
					return false;
				}

				if (exitDownload(lStart, lSize, targetOffset) != true) {
					return false;
				}
			}

			return true;
		} catch (MCDException e) {
			m_message = e.getError().getCodeDescription();
			return false;
		}
	}

	/**
	 * Builds RequestDownload with NOMAB and NOMSB fixed at 0x20, MA as lStartAddr + targetOffset
	 * and UCMS as the segment size; for example, start 0x1000 with offset 0x80000 gives MA
	 * 0x81000.
	 */
	private boolean requestDownload(long lStartAddr, long lSize, long targetOffset) {
		String downloadServiceName = "RequestDownload";
		String strMessagePrefix = "downloadData/" + downloadServiceName;
		MCDDiagComPrimitive downloadService;

		try {
			downloadService = m_link.createDiagComPrimitiveByName(downloadServiceName);
		} catch (MCDException ex) {
			m_return_code = 1;
			m_message = strMessagePrefix + ": service creation failed.";
			return false;
		}

		try {
			MCDRequest request = null;
			MCDRequestParameters reqParams = null;
			MCDRequestParameter reqParam = null;
			MCDValue paramValue = null;

			request = downloadService.getRequest();
			reqParams = request.getRequestParameters();

			String reqParamName="NOMAB";
			reqParam = reqParams.getItemByName(reqParamName);
			paramValue = reqParam.createValue();
			paramValue.setUint32(0x20);
			reqParam.setValue(paramValue);

			reqParamName="NOMSB";
			reqParam = reqParams.getItemByName(reqParamName);
			paramValue = reqParam.createValue();
			paramValue.setUint32(0x20);
			reqParam.setValue(paramValue);
						
			//MA
			reqParamName="MA";
			reqParam = reqParams.getItemByName(reqParamName);
			paramValue = reqParam.createValue();
			paramValue.setUint32(lStartAddr+targetOffset);
			reqParam.setValue(paramValue);

			//UCMS
			reqParamName="UCMS";
			reqParam = reqParams.getItemByName(reqParamName);
			paramValue = reqParam.createValue();
			paramValue.setUint32(lSize);
			reqParam.setValue(paramValue);


		}catch(MCDException ex){
			m_return_code = 1;
			m_message = strMessagePrefix + ": service configuration failed, " + ex.getError().getCodeDescription();
			return false;
		}
		 
		try {
			MCDResult result = downloadService.executeSync();
			// Any execution state other than 25353 counts as a failure here and in the other two
			// services.
			int iState = result.getResultState().getExecutionState();

			if (iState != 25353) {
				m_return_code = 1;
				m_message = strMessagePrefix + ": service execution failed.";
				return false;
			}

			// block size granted by the ECU for the following TransferData requests
			m_transferBlockSize = result.getResponses().getItemByIndex(0).getResponseParameters().getItemByName("TREP").getValue().getUint32();

		} catch (MCDException ex) {
			m_return_code = 1;
			m_message = strMessagePrefix + ": service execution failed, " + ex.getError().getCodeDescription();
			return false;
		}

		return true;
	}

	/**
	 * Sends bbData[0..lSize) in TransferData requests through TRTP. Example: granted TREP 130
	 * becomes 129, so a 300-byte segment goes as 129, 129 and 42 bytes, with progress 43, 86 and
	 * 100.
	 */
	private boolean transferData(long lSize, byte[] bbData) {
		try{
			String downloadServiceName = "TransferData";
			String reqParamName="TRTP";
			String strMessagePrefix = "downloadData/" + downloadServiceName;
			MCDValue paramValue = null;
			long lProgressPortion = 0;
			short sPortion;
			short sPortionLast;
			long lChunkLength;
			MCDDiagComPrimitive downloadService;
			
			try {
				downloadService = m_link.createDiagComPrimitiveByName(downloadServiceName);
			} catch (MCDException ex) {
				m_return_code = 1;
				m_message = strMessagePrefix + ": service creation failed, ";
				return false;
			}
	
			try {
				MCDRequest	request = null;
				MCDRequestParameters	reqParams = null;
				MCDRequestParameter		reqParam = null;
				
				request = downloadService.getRequest();
				reqParams = request.getRequestParameters();
				reqParam = reqParams.getItemByName(reqParamName);
				// The same value object is refilled for every chunk rather than created anew.
				paramValue = reqParam.getValue();
	
				long lOffset = 0;
				// One less than the granted value is used as the payload length; a grant of 0 or 1
				// is rejected.
				m_transferBlockSize--;
				if (m_transferBlockSize < 1) {
					m_return_code = 1;
					m_message = strMessagePrefix + ": invalid block size granted by ECU.";
					return false;
				}

				// Caps the first chunk at the segment end; with lSize 0 the chunk length is 0 and
				// the loop never runs.
				long lEnd = lOffset + m_transferBlockSize -1;
				if (lEnd >= lSize){
					lEnd = lSize - 1;
				}
	
				sPortion = 0;
				sPortionLast = 1;	// tell the user that transfer started

				// Reports 1% before any data is sent, then resets the baseline to 0 so the
				// 10-point threshold counts from zero.
				m_jobHandler.setProgress(m_link, m_apiJobObject, sPortionLast);
				sPortionLast = sPortion;
	
				lChunkLength = lEnd-lOffset + 1;

				byte[] byteToTransfer = new byte[(int) lChunkLength];
				
				// send the segment in chunks of at most m_transferBlockSize bytes
				boolean bClearArray = false;
				while (lOffset < lSize) {
					for (long l = 0; l < lChunkLength; l++) {
						byteToTransfer[(int) l] = bbData[(int) (lOffset + l)];
					}
					// Only true once the final, shorter chunk array has been built, so the value
					// is cleared before the shorter field replaces the longer one.
					if(bClearArray){
						paramValue.clear();
					}
					paramValue.setBytefield(byteToTransfer);
					reqParam.setValue(paramValue);
	
					try {
						MCDResult result = downloadService.executeSync();
						int iState = result.getResultState().getExecutionState();

						if (iState != 25353) {
							m_return_code = 1;
							m_message = strMessagePrefix + ": service execution failed.";
							return false;
						}
					} catch (MCDException ex) {
						// Error code 65282 sets return code 10; every other code sets 1.
						if(ex.getError().getCode() == 65282) {
							m_return_code = 10;
						}
						else {
							m_return_code = 1;
						}
						m_message = strMessagePrefix + ": service execution failed, " + ex.getError().getCodeDescription();
						return false;
					}
	
					lProgressPortion+=lChunkLength;
					// Percentage of the segment sent so far, from bytes sent times 100 divided by
					// the segment size.
					sPortion = (short) (lProgressPortion * 100 / lSize);
	
					// Limits progress reports to steps of at least ten percentage points since the
					// last report.
					if (sPortion >= sPortionLast + 10) {
						m_jobHandler.setProgress(m_link, m_apiJobObject, sPortion);
						sPortionLast = sPortion;
					}
	
					lOffset = lEnd + 1;

					// Full-size chunks keep the same array; only the last chunk, cut at lSize - 1,
					// gets a new, shorter one.
					lEnd = lOffset + m_transferBlockSize - 1;
					if (lEnd >= lSize) {
						lEnd = lSize - 1;
						lChunkLength = lEnd - lOffset + 1;
						bClearArray = true;
						byteToTransfer = new byte[(int) lChunkLength];
					}

				}
	
				// Sends a closing progress value when the last step fell under the ten-point
				// threshold.
				if (sPortionLast < sPortion) {
					m_jobHandler.setProgress(m_link, m_apiJobObject, sPortion);
				}

				return true;
			} catch (MCDException ex) {
				m_return_code = 1;
				m_message = strMessagePrefix + ", service execution failed.";
				return false;
			}
		}catch (Exception e){
			m_return_code = 1;
			m_message = "downloadData/TransferData: " + e;
			return false;
		}	

	}

	/**
	 * Sends RequestTransferExit with its default request; success depends only on the execution
	 * state.
	 */
	private boolean exitDownload(long lStartAddr, long lSize, long targetOffset) {

		String downloadServiceName = "RequestTransferExit";
		String strMessagePrefix = "downloadData/" + downloadServiceName;
		MCDDiagComPrimitive downloadService;

		try {
			downloadService = m_link.createDiagComPrimitiveByName(downloadServiceName);
		} catch (MCDException ex) {
			m_return_code = 1;
			m_message = strMessagePrefix + ": service creation failed.";
			return false;
		}

		try {
			MCDResult result = downloadService.executeSync();
			int iState = result.getResultState().getExecutionState();

			if (iState != 25353) {
				m_return_code = 1;
				m_message = strMessagePrefix + ": service execution failed.";
				return false;
			}

		} catch (MCDException ex) {
			m_return_code = 1;
			m_message = strMessagePrefix + ": service execution failed.";
			return false;
		}

		return true;
	}

	/**
	 * Fills sys_Rcode and sys_message in one response and sends it as the final result; if any
	 * step throws, no final result is sent.
	 */
	private void setResult(long return_code, String message) {
        try {
            MCDResult result = m_apiJobObject.createResult(1795, 0, "", 0, "", 2049);
            MCDResponses responses = result.getResponses();
            MCDResponse response = responses.add(m_link.getDbObject().getDbLocation(), true);
            MCDResponseParameter respParameter = response.getResponseParameters().getItemByName("sys_Rcode");
            MCDValue value = m_jobHandler.createValue(respParameter.getDataType());
            value.setUint32(return_code);
            respParameter.setValue(value);
            respParameter = response.getResponseParameters().getItemByName("sys_message");
            value = m_jobHandler.createValue(respParameter.getDataType());
            value.setValueAsString(message);
            respParameter.setValue(value);

            m_jobHandler.sendFinalResult(result);
        } catch (MCDException e) {

            return;
        }
	}

	/**
	 * Sends message with sys_Rcode 0 as an intermediate result; failures are dropped, so reporting
	 * never stops the flash sequence.
	 */
	private void reportIntermediateMessage(String message) {
	    
	    MCDResults results = null;
	    MCDResult result = null;
	    MCDResponses responses = null;
	    MCDResponse response = null;
	    MCDResponseParameter responseParameter = null;
	    MCDValue valRes = null;
	    
	    try {
            results = m_apiJobObject.createResultCollection();
            result = m_apiJobObject.createResult(1795, 0, "", 0, "", 2049);
            responses = result.getResponses();
            response = responses.add(m_link.getDbObject().getDbLocation(), true);
            responseParameter = response.getResponseParameters().getItemByName("sys_message");
            valRes = m_jobHandler.createValue(responseParameter.getDataType());
            valRes.setValueAsString(message);
            responseParameter.setValue(valRes);
            responseParameter = response.getResponseParameters().getItemByName("sys_Rcode");
            valRes = m_jobHandler.createValue(responseParameter.getDataType());
            valRes.setUint32(0);
            responseParameter.setValue(valRes);
            
            results.addWithContent(result);
            m_jobHandler.sendIntermediateResults(results);

        } catch (MCDException e) {
            return;
        }
	}

}
