package cn.welnetor.jraf.ejb.bean;

import cn.welnetor.jraf.impl.SequenceHolder;

import com.sunline.jraf.ejb.interfaces.SequenceLocalHome;
import com.sunline.jraf.ejb.interfaces.SequenceUtil;

import java.util.Hashtable;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.ejb.TransactionRolledbackLocalException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * SequenceSessionBean
 * 
 * Serves to encapsulate a iterative version of the Blocking Sequence Pattern.
 */

public abstract class SequenceSessionBean implements SessionBean
{
	private Hashtable holders = new Hashtable();

	private int blockSize;
	private int retryCount;
	private SequenceLocalHome localHome;

	public long getNextSequenceNumber(String seqName)
	{
		try
		{
			// Attempt to find the holder in the cache
			SequenceHolder holder = (SequenceHolder) holders.get(seqName);

			// If there's a miss, look for the PK in the database.
			// If the PK doesn't exist, create it and place it in the cache.
			if (holder == null)
			{
				holder = new SequenceHolder();

				try	{holder.bean = localHome.findByPrimaryKey(seqName);}
				catch (FinderException ex) {holder.bean = localHome.create(seqName);}

				holders.put(seqName, holder);
			}

			// At this point we know that we have a valid SequenceBean that is
			// stored in the cache. If the cached value has exhausted the current
			// block, then "increment by blockSize" and use that as the new value.
			if ((holder.value % blockSize) == 0)
			{
				for (int i=0; ; i++)
				{
					try
					{
						holder.value = holder.bean.getValueAfterIncrementingBy(blockSize);
						break;
					}
					catch (TransactionRolledbackLocalException ex)
					{
						if (i>=retryCount) {throw new EJBException(ex);}
					}
				}
			}

			// Return the next sequence value from the current block.
			return holder.value++;
		}
		catch (CreateException ex)
		{
			throw new EJBException(ex);
		}
	}

	public void setSessionContext(SessionContext ctx)
	{
		try
		{
			Context ic = new InitialContext();

			blockSize = ((Integer) ic.lookup("java:comp/env/blockSize")).intValue();
			retryCount = ((Integer) ic.lookup("java:comp/env/retryCount")).intValue();

			localHome = SequenceUtil.getLocalHome();
		}
		catch (NamingException ex) {throw new EJBException(ex);}
	}
}
