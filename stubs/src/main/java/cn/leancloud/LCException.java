package cn.leancloud;

/** Stand-in for the cloud platform's error: a code and a message. */
public class LCException extends Exception {
  public static final int INVALID_PARAMETER = 400;
  public static final int UNAUTHORIZED = 401;
  public static final int NOT_FOUND = 404;

  private final int code;

  public LCException(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
