/*
 * Stand-in of the MCD-3D API (no registry serves it): the database object of a logical link.
 */
package asam.d;

public class MCDDbLogicalLink
{
	private MCDDbLocation m_location = new MCDDbLocation();

	public MCDDbLocation getDbLocation() throws MCDException
	{
		return m_location;
	}
}
