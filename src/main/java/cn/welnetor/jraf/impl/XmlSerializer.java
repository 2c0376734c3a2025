package cn.welnetor.jraf.impl;

import java.beans.Encoder;
import java.beans.ExceptionListener;
import java.beans.PersistenceDelegate;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class XmlSerializer
  implements XmlSerializable
{
  private static final HashMap delegates = new HashMap();

  public static int bufferSize = 10240;

  private static final ExceptionListener createExceptionListener()
  {
    return new SerializationExceptionListener();
  }

  public static final synchronized void registerPersistenceDelegate(Class paramClass, PersistenceDelegate paramPersistenceDelegate)
  {
    delegates.put(paramClass, paramPersistenceDelegate);
  }

  protected static synchronized void applyPersistenceDelegates(Encoder paramEncoder) {
    Iterator localIterator = delegates.entrySet().iterator();
    while (localIterator.hasNext()) {
      Map.Entry localEntry = (Map.Entry)localIterator.next();
      paramEncoder.setPersistenceDelegate((Class)localEntry.getKey(), (PersistenceDelegate)localEntry.getValue());
    }
  }

  public static void writeXml(Object paramObject, OutputStream paramOutputStream)
    throws NullPointerException, XmlPersistenceException
  {
    if (paramOutputStream == null) {
      throw new NullPointerException();
    }
    try {
      Object localObject1 = null;
      XMLEncoder localXMLEncoder = null;
      try {
        localObject1 = new BufferedOutputStream(paramOutputStream, bufferSize);
        localXMLEncoder = new XMLEncoder((OutputStream)localObject1);
        applyPersistenceDelegates(localXMLEncoder);
        localXMLEncoder.setExceptionListener(new SerializationExceptionListener());
        if (paramObject != null) {
          synchronized (paramObject) {
            localXMLEncoder.writeObject(paramObject);
          }
        }
        else
          localXMLEncoder.writeObject(paramObject);
      } finally {
        if (localXMLEncoder != null)
          try {
            localXMLEncoder.close();
          } catch (Throwable localThrowable) {
            ((OutputStream)localObject1).close();
            throw localThrowable; }
        else if (localObject1 != null) {
          ((OutputStream)localObject1).close();
        }
        else {
          paramOutputStream.close();
        }
      }
    }
    catch (UndeclaredThrowableException localUndeclaredThrowableException) {
      throw new XmlPersistenceException(localUndeclaredThrowableException.getCause());
    } catch (Throwable localThrowable1) {
      throw new XmlPersistenceException(localThrowable1);
    }
  }

  public static void writeXmlFile(Object paramObject, File paramFile)
    throws NullPointerException, XmlPersistenceException
  {
    if (paramFile == null) {
      throw new NullPointerException();
    }
    File localFile = null;
    boolean bool = false;
    try {
      localFile = uniqueBackupFile(paramFile);

      bool = paramFile.renameTo(localFile);

      writeXml(paramObject, new FileOutputStream(paramFile));

      if (bool) localFile.delete(); 
    }
    catch (Throwable localThrowable)
    {
      // Restore the original file from its backup when writing failed
      if (bool) {
        try {
          paramFile.delete();
        } catch (Throwable localThrowable1) {
          localThrowable = localThrowable1;
        } try {
          localFile.renameTo(paramFile);
        } catch (Throwable localThrowable2) {
          localThrowable = localThrowable2;
        }
      }
      throw (localThrowable instanceof XmlPersistenceException ? (XmlPersistenceException)localThrowable : new XmlPersistenceException(localThrowable));
    }
  }

  // Appends '~' to the path until it names a file that does not exist yet.
  private static File uniqueBackupFile(File paramFile) {
    String str = paramFile.getPath();
    File localFile;
    do { str = new StringBuilder().append(str).append('~').toString();
      localFile = new File(str); }
    while (localFile.exists());

    return localFile;
  }

  public static byte[] toXmlBytes(Object paramObject)
    throws XmlPersistenceException
  {
    try {
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      writeXml(paramObject, localByteArrayOutputStream);
      return localByteArrayOutputStream.toByteArray(); } catch (XmlPersistenceException localXmlPersistenceException) {
      throw localXmlPersistenceException;
    } catch (Throwable localThrowable) {
      throw new XmlPersistenceException(localThrowable);
    }
  }

  public static String toXmlString(Object paramObject) throws XmlPersistenceException
  {
    try {
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      writeXml(paramObject, localByteArrayOutputStream);
      return localByteArrayOutputStream.toString("UTF-8");
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException) {
      throw new AssertionError(localUnsupportedEncodingException);
    } catch (XmlPersistenceException localXmlPersistenceException) {
      throw localXmlPersistenceException;
    }
    catch (Throwable localThrowable) {
      throw new XmlPersistenceException(localThrowable);
    }
  }

  public static Object readXml(InputStream paramInputStream) throws NullPointerException, XmlPersistenceException
  {
    if (paramInputStream == null)
      throw new NullPointerException();
    XMLDecoder localXMLDecoder = null;
    try {
      localXMLDecoder = new XMLDecoder(new BufferedInputStream(paramInputStream, bufferSize), null, new SerializationExceptionListener());

      return localXMLDecoder.readObject(); } catch (UndeclaredThrowableException localUndeclaredThrowableException) {
      throw new XmlPersistenceException(localUndeclaredThrowableException.getCause());
    } catch (Throwable localThrowable1) {
      throw new XmlPersistenceException(localThrowable1);
    }
    finally
    {
      if (localXMLDecoder != null)
        try
        {
          localXMLDecoder.close(); } catch (Throwable localThrowable2) {
          /* close() re-parses after a failed load: keep that load's own cause */ }
    }
  }

  public static Object readXmlFile(File paramFile) throws NullPointerException, XmlPersistenceException {
    if (paramFile == null) {
      throw new NullPointerException();
    }
    try {
      InputStream localInputStream = new FileInputStream(paramFile);
      return readXml(localInputStream); } catch (XmlPersistenceException localXmlPersistenceException) {
      throw localXmlPersistenceException;
    } catch (Throwable localThrowable) {
      throw new XmlPersistenceException(localThrowable);
    }
  }

  public static Object readXmlBytes(byte[] paramArrayOfByte) throws NullPointerException, XmlPersistenceException
  {
    if (paramArrayOfByte == null) {
      throw new NullPointerException();
    }
    try {
      return readXml(new ByteArrayInputStream(paramArrayOfByte)); } catch (XmlPersistenceException localXmlPersistenceException) {
      throw localXmlPersistenceException;
    } catch (Throwable localThrowable) {
      throw new XmlPersistenceException(localThrowable);
    }
  }

  public static Object readXmlString(String paramString) throws NullPointerException, XmlPersistenceException
  {
    if (paramString == null) {
      throw new NullPointerException();
    }
    try {
      byte[] arrayOfByte = paramString.getBytes("UTF-8");
      return readXmlBytes(arrayOfByte); } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
      throw new AssertionError(localUnsupportedEncodingException);
    }
    catch (XmlPersistenceException localXmlPersistenceException) {
      throw localXmlPersistenceException;
    } catch (Throwable localThrowable) {
      throw new XmlPersistenceException(localThrowable);
    }
  }

  protected XmlSerializer()
  {
  }
}
