package cn.welnetor.jraf.impl;

import java.util.UUID;

/** UUID 产生器的基类, getVersion() 给出所产生 UUID 的版本 */
public abstract class UuidGenerator extends AbstractBinding
{
	public abstract UUID generate();
}
