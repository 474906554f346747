/*
 * Stand-in of the MCD-3D job API (no registry serves it): the interface of a flash job that the
 * D-server loads by name and executes.
 */
package asam.job;

import asam.d.MCDDbFlashSession;
import asam.d.MCDException;
import asam.d.MCDFlashJob;
import asam.d.MCDJobApi;
import asam.d.MCDLogicalLink;
import asam.d.MCDRequestParameters;

public interface FlashJobTemplate
{
	public void execute(MCDRequestParameters inputParameters, MCDJobApi jobHandler, MCDLogicalLink link, MCDFlashJob apiJobObject, MCDDbFlashSession session) throws MCDException;
}
