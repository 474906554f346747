/*
 * Stand-in of the MCD-3D API (no registry serves it): the database location of a logical link,
 * which a job names when it adds a response to its result.
 */
package asam.d;

public class MCDDbLocation
{
}
