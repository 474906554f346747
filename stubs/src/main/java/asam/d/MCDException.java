/*
 * Stand-in of the MCD-3D API (no registry serves it): the exception that carries an MCDError.
 */
package asam.d;

public class MCDException extends Exception
{
	private MCDError m_error;

	public MCDException(MCDError error)
	{
		super(error.getCodeDescription());
		m_error = error;
	}

	/**
	 * An error of the stand-in itself, its text given as code and vendor code description.
	 */
	public MCDException(String strDescription)
	{
		this(new MCDError(0, strDescription, 0, strDescription, 0));
	}

	public MCDError getError()
	{
		return m_error;
	}
}
