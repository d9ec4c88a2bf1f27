package Exceptions;

/**
 * The exception handler of the IVT: it reports each exception on standard
 * error, so that the server's log shows it, and never throws.
 */
public class Exceptions_2
{
  private static final Exceptions_2 exceptionHandler = new Exceptions_2();

  // ----------------------------------------------------------------------
  // Returns the handler to which the IVT passes every failure.
  // ----------------------------------------------------------------------
  public static Exceptions_2 getExceptionHandler()
  {
    return exceptionHandler;
  }

  // ----------------------------------------------------------------------
  // Reports the exception on standard error and returns normally.
  // ----------------------------------------------------------------------
  public void handleException(Exception e)
  {
    e.printStackTrace();
  }
}
