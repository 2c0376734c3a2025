/*
 * Logging level created with a caller-chosen name and numeric value.
 */
package cn.welnetor.jraf.impl;

import java.util.logging.Level;

final class BrightLevel extends Level
{
	BrightLevel(final String name, final int value)
	{
		super(name, value);
	}
}
