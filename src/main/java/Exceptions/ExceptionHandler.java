package Exceptions;

/**
 * The exception handler of the IVT: it reports each exception on standard
 * error, so that the server's log shows it, and never throws.
 */
public class ExceptionHandler
{
  /**
   * One shared instance; it holds no state, so every caller may use it.
   */
  private static final ExceptionHandler exceptionHandler = new ExceptionHandler();

  // ----------------------------------------------------------------------
  // Returns the handler to which the IVT passes every failure.
  // ----------------------------------------------------------------------
  public static ExceptionHandler getExceptionHandler()
  {
    return exceptionHandler;
  }

  // ----------------------------------------------------------------------
  // Reports the exception on standard error and returns normally.
  // ----------------------------------------------------------------------
  public void handleException(Exception e)
  {
    // Writes to System.err as set at call time, so tests that swap System.err capture the report.
    e.printStackTrace();
  }
}
