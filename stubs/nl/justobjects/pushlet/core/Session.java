/*
 * Stand-in for the Pushlet library's nl.justobjects.pushlet.core.Session (Pushlet is not
 * served by any Maven registry). Only what UserSession uses: an accessible no-arg constructor.
 */
package nl.justobjects.pushlet.core;

public class Session
{
	public Session()
	{
	}
}
