/*
 * Rethrows every reported exception as an unchecked UndeclaredThrowableException, reusing one that
 * already is, so reported errors reach whoever called exceptionThrown.
 */
package cn.welnetor.jraf.impl;

import java.beans.ExceptionListener;
import java.lang.reflect.UndeclaredThrowableException;

final class SerializationExceptionListener implements ExceptionListener {

  public void exceptionThrown(Exception e) {
    throw (e instanceof UndeclaredThrowableException) ?
      (UndeclaredThrowableException)e :
          new UndeclaredThrowableException(e);
  }
}
