/*
 * Reads and writes object graphs as XML through the java.beans XMLEncoder and XMLDecoder, wrapping
 * failures in XmlPersistenceException. Persistence delegates registered on the class are copied
 * onto each new encoder, so a registration affects only writes that start afterwards. writeXml is
 * the single encoding path: the byte, String and file writers all go through it, and writeXmlFile
 * adds a backup-and-restore step around it. The readers funnel into readXml the same way, with
 * Strings turned into UTF-8 bytes to match the encoder's output.
 */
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
  /**
   * Keyed by type, so registering a second delegate for the same type replaces the first; access
   * goes through static synchronized methods that share the class lock.
   */
  private static final HashMap delegates = new HashMap();

  /**
   * Buffer size in bytes for both the output and input wrappers; it is read at each call, so
   * changing it affects only later reads and writes.
   */
  public static int bufferSize = 10240;

  private static final ExceptionListener createExceptionListener()
  {
    return new SerializationExceptionListener();
  }

  public static final synchronized void registerPersistenceDelegate(Class type, PersistenceDelegate delegate)
  {
    delegates.put(type, delegate);
  }

  protected static synchronized void applyPersistenceDelegates(Encoder encoder) {
    Iterator it = delegates.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry)it.next();
      encoder.setPersistenceDelegate((Class)entry.getKey(), (PersistenceDelegate)entry.getValue());
    }
  }

  public static void writeXml(Object object, OutputStream out)
    throws NullPointerException, XmlPersistenceException
  {
    if (out == null) {
      throw new NullPointerException();
    }
    try {
      OutputStream buffered = null;
      XMLEncoder encoder = null;
      try {
        buffered = new BufferedOutputStream(out, bufferSize);
        encoder = new XMLEncoder(buffered);
        applyPersistenceDelegates(encoder);
        encoder.setExceptionListener(new SerializationExceptionListener());
        if (object != null) {
          // Holding the object's monitor while encoding keeps code that synchronizes on the same
          // object from changing it mid-write.
          synchronized (object) {
            encoder.writeObject(object);
          }
        }
        else
          encoder.writeObject(object);
      } finally {
        // Closing the encoder flushes and closes the buffered stream and the caller's stream
        // beneath it; the other branches close the innermost stream that was opened when
        // construction or closing failed, so callers must treat out as consumed.
        if (encoder != null)
          try {
            encoder.close();
          } catch (Throwable e) {
            buffered.close();
            throw e; }
        else if (buffered != null) {
          buffered.close();
        }
        else {
          out.close();
        }
      }
    }
    catch (UndeclaredThrowableException e) {
      throw new XmlPersistenceException(e.getCause());
    } catch (Throwable e) {
      throw new XmlPersistenceException(e);
    }
  }

  public static void writeXmlFile(Object object, File file)
    throws NullPointerException, XmlPersistenceException
  {
    if (file == null) {
      throw new NullPointerException();
    }
    File backup = null;
    boolean renamed = false;
    try {
      // Example: for data.xml with data.xml~ already present, the backup becomes data.xml~~.
      backup = uniqueBackupFile(file);

      // Returns false, for example when the file does not exist yet; the later steps then skip
      // both backup deletion and restore.
      renamed = file.renameTo(backup);

      writeXml(object, new FileOutputStream(file));

      if (renamed) backup.delete(); 
    }
    catch (Throwable failure)
    {
      // Restore the original file from its backup when writing failed
      if (renamed) {
        try {
          // The partly written file has to go before the backup can be renamed back onto its path.
          file.delete();
        } catch (Throwable e) {
          // A failure while restoring replaces the write failure as the exception thrown.
          failure = e;
        } try {
          backup.renameTo(file);
        } catch (Throwable e) {
          failure = e;
        }
      }
      throw (failure instanceof XmlPersistenceException ? (XmlPersistenceException)failure : new XmlPersistenceException(failure));
    }
  }

  // Appends '~' to the path until it names a file that does not exist yet.
  private static File uniqueBackupFile(File file) {
    String path = file.getPath();
    File backup;
    do { path = new StringBuilder().append(path).append('~').toString();
      backup = new File(path); }
    while (backup.exists());

    return backup;
  }

  public static byte[] toXmlBytes(Object object)
    throws XmlPersistenceException
  {
    try {
      // An XmlPersistenceException from writeXml passes through unchanged; only other failures are
      // wrapped.
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      writeXml(object, bytes);
      return bytes.toByteArray(); } catch (XmlPersistenceException e) {
      throw e;
    } catch (Throwable e) {
      throw new XmlPersistenceException(e);
    }
  }

  public static String toXmlString(Object object) throws XmlPersistenceException
  {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      writeXml(object, bytes);
      // Decoded as UTF-8, the encoding XMLEncoder writes by default.
      return bytes.toString("UTF-8");
    }
    catch (UnsupportedEncodingException e) {
      // Every Java platform supports UTF-8, so this is not expected to occur.
      throw new AssertionError(e);
    } catch (XmlPersistenceException e) {
      throw e;
    }
    catch (Throwable e) {
      throw new XmlPersistenceException(e);
    }
  }

  public static Object readXml(InputStream in) throws NullPointerException, XmlPersistenceException
  {
    if (in == null)
      throw new NullPointerException();
    XMLDecoder decoder = null;
    try {
      // The decoder gets no owner and the same listener type used by writeXml; only the first
      // object in the stream is returned.
      decoder = new XMLDecoder(new BufferedInputStream(in, bufferSize), null, new SerializationExceptionListener());

      return decoder.readObject(); } catch (UndeclaredThrowableException e) {
      throw new XmlPersistenceException(e.getCause());
    } catch (Throwable e) {
      throw new XmlPersistenceException(e);
    }
    finally
    {
      if (decoder != null)
        try
        {
          decoder.close(); } catch (Throwable e) {
          /* close() re-parses after a failed load: keep that load's own cause */ }
    }
  }

  public static Object readXmlFile(File file) throws NullPointerException, XmlPersistenceException {
    if (file == null) {
      throw new NullPointerException();
    }
    try {
      // The stream is not closed here; readXml closes it when it closes the decoder.
      InputStream in = new FileInputStream(file);
      return readXml(in); } catch (XmlPersistenceException e) {
      throw e;
    } catch (Throwable e) {
      throw new XmlPersistenceException(e);
    }
  }

  public static Object readXmlBytes(byte[] bytes) throws NullPointerException, XmlPersistenceException
  {
    if (bytes == null) {
      throw new NullPointerException();
    }
    try {
      return readXml(new ByteArrayInputStream(bytes)); } catch (XmlPersistenceException e) {
      throw e;
    } catch (Throwable e) {
      throw new XmlPersistenceException(e);
    }
  }

  public static Object readXmlString(String xml) throws NullPointerException, XmlPersistenceException
  {
    if (xml == null) {
      throw new NullPointerException();
    }
    try {
      // Encoded as UTF-8 to match what toXmlString produces.
      byte[] bytes = xml.getBytes("UTF-8");
      return readXmlBytes(bytes); } catch (UnsupportedEncodingException e) {
      throw new AssertionError(e);
    }
    catch (XmlPersistenceException e) {
      throw e;
    } catch (Throwable e) {
      throw new XmlPersistenceException(e);
    }
  }

  /**
   * Every other member is static, so an instance carries no state.
   */
  protected XmlSerializer()
  {
  }
}
